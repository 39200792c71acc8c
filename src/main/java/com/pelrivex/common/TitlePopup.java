package com.pelrivex.common;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrivex.R;

/**
 * 标题弹出菜单：按加入的顺序列出ActionItem，点一项后关闭并通知监听者
 */
public class TitlePopup extends PopupWindow {

	private Context mContext;
	private LinearLayout mListLayout;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;
	/** 菜单项变化后，下次显示前重建列表 */
	private boolean mIsDirty = true;

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	public TitlePopup(Context context) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.title_popup, null);
		mListLayout = (LinearLayout) contentView.findViewById(R.id.title_popup_list);
		setContentView(contentView);
		setWidth(width);
		setHeight(height);
		// 点外面关闭
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addAction(ActionItem action) {
		if (action != null) {
			mActionItems.add(action);
			mIsDirty = true;
		}
	}

	public ActionItem getAction(int position) {
		if (position < 0 || position >= mActionItems.size()) {
			return null;
		}
		return mActionItems.get(position);
	}

	public List<ActionItem> getmActionItems() {
		return mActionItems;
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	/** 显示在控件下方，右边对齐 */
	public void show(View anchor) {
		populateActions();
		int width = popupWidth();
		showAsDropDown(anchor, anchor.getWidth() - width, 0);
	}

	/** 显示在控件上方，水平居中 */
	public void showAtTop(View anchor) {
		populateActions();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		getContentView().measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = popupWidth();
		int height = getHeight() > 0 ? getHeight() : getContentView().getMeasuredHeight();
		showAtLocation(anchor, Gravity.NO_GRAVITY,
				location[0] + (anchor.getWidth() - width) / 2, location[1] - height);
	}

	/** 显示在控件下方，左边对齐 */
	public void showAtBottom(View anchor) {
		populateActions();
		showAsDropDown(anchor, 0, 0);
	}

	private int popupWidth() {
		if (getWidth() > 0) {
			return getWidth();
		}
		getContentView().measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return getContentView().getMeasuredWidth();
	}

	/** 按菜单项生成每一行 */
	private void populateActions() {
		if (!mIsDirty) {
			return;
		}
		mIsDirty = false;
		mListLayout.removeAllViews();
		int padH = dip(16);
		int padV = dip(10);
		for (int i = 0; i < mActionItems.size(); i++) {
			final ActionItem item = mActionItems.get(i);
			final int position = i;
			TextView row = new TextView(mContext);
			row.setText(item.getmTitle());
			row.setTextColor(Color.WHITE);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			row.setGravity(Gravity.CENTER);
			row.setPadding(padH, padV, padH, padV);
			row.setSingleLine(true);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mItemOnClickListener != null) {
						mItemOnClickListener.onItemClick(item, position);
					}
				}
			});
			mListLayout.addView(row, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}
}
