/*
 * Builds a centred, cancellable dialog listing text rows, one per added item. builder() creates
 * the dialog and its content layout and must run before show(); addSheetItem only collects items.
 * show() turns the collected list into rows each time it is called. Clicking a row closes the
 * dialog and then calls that row's listener with its zero-based index.
 */
package com.pelrivex.view;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivex.R;

/**
 * 屏幕中间的选项对话框：new ActionSheetCenterDialog(ctx).builder().addSheetItem(...).show()，
 * 点一项后关闭并回调该项的监听（which 为该项的序号，从0开始）
 */
public class ActionSheetCenterDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout lLayoutContent;
	/**
	 * Items are kept in the order added; a row's index in this list is the value passed to its
	 * listener.
	 */
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public enum SheetItemColor {
		GRAY("#5A5A5A");

		private String color;

		SheetItemColor(String color) {
			this.color = color;
		}

		String getColor() {
			return color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public ActionSheetCenterDialog(Context context) {
		this.context = context;
	}

	public ActionSheetCenterDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.action_sheet_center_dialog, null);
		lLayoutContent = (LinearLayout) view.findViewById(R.id.action_sheet_center_dialog_content);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		if (window != null) {
			// The dialog is 80% of the screen width, so a 1080 px wide screen gives 864 px; the
			// height follows the rows.
			int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
			window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
		return this;
	}

	public ActionSheetCenterDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}

	private void setSheetItems() {
		// Cleared first so that calling show() again does not duplicate rows.
		lLayoutContent.removeAllViews();
		int height = dip(48);
		for (int i = 0; i < sheetItemList.size(); i++) {
			final int index = i;
			final SheetItem item = sheetItemList.get(i);
			// A 1 px grey divider goes before every row except the first, so 3 items give 3 rows
			// and 2 dividers.
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(Color.parseColor("#DDDDDD"));
				lLayoutContent.addView(line, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView textView = new TextView(context);
			textView.setText(item.name);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.parseColor(
					(item.color == null ? SheetItemColor.GRAY : item.color).getColor()));
			textView.setBackgroundResource(R.drawable.action_sheet_center_dialog_item);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the listener runs; a row with a null listener only
					// closes it.
					dialog.dismiss();
					if (item.itemClickListener != null) {
						item.itemClickListener.onClick(index);
					}
				}
			});
			lLayoutContent.addView(textView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
	}

	/**
	 * Converts dp to whole pixels with the screen density; 48 dp at density 2.0 is 96 px, and the
	 * cast drops any fraction.
	 */
	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}
}
