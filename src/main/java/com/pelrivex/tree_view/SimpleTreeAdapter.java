/*
 * Binds one visible tree Node to a list row showing an icon chosen from its type and device type,
 * its name, and a checkbox that only checkable nodes show. Checkbox changes and clicks are passed,
 * with the row position, to the listener set through setOnTreeCheckBoxListener, and are ignored
 * when none is set. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.pelrivex.tree_view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivex.R;
import com.pelrivex.common.Common;
import com.pelrivex.tree.bean.Node;
import com.pelrivex.tree.bean.TreeListViewAdapter;

import java.util.List;

/**
 * 树的条目：图标、名称，可勾选的节点显示复选框
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	/** 复选框的回调接口，position为可见条目的位置 */
	public interface OnTreeCheckBoxListener {
		public void onTreeCheckBoxChanged(int position, CompoundButton compoundButton, boolean isChecked);

		public void onTreeCheckBoxClick(int position, CompoundButton compoundButton);
	}

	private OnTreeCheckBoxListener onTreeCheckBoxListener;

	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	public void setOnTreeCheckBoxListener(OnTreeCheckBoxListener onTreeCheckBoxListener) {
		this.onTreeCheckBoxListener = onTreeCheckBoxListener;
	}

	@Override
	public View getConvertView(Node node, final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.simple_tree_adapter, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.simple_tree_adapter_icon);
			viewHolder.label = (TextView) convertView.findViewById(R.id.simple_tree_adapter_label);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The icon depends on both type and deviceType.
		viewHolder.icon.setImageResource(Common.getImageIdByDeviceType(node.getType(), node.getDeviceType()));
		viewHolder.label.setText(node.getName());

		// 先去掉监听再设置状态，复用的条目不会误报
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		// GONE rather than INVISIBLE, so a node that cannot be checked gives up the checkbox's
		// space in the row.
		viewHolder.checkBox.setVisibility(node.isCheckAble() ? View.VISIBLE : View.GONE);
		viewHolder.checkBox.setChecked(node.isChecked());
		// This listener captures the current position and is replaced on every bind, so a recycled
		// row reports the position it shows now, not the one it first showed.
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (onTreeCheckBoxListener != null) {
					onTreeCheckBoxListener.onTreeCheckBoxChanged(position, buttonView, isChecked);
				}
			}
		});
		// A tap toggles the box first, firing onTreeCheckBoxChanged, and then reaches this click
		// listener; setChecked from code fires only the change callback.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTreeCheckBoxListener != null) {
					onTreeCheckBoxListener.onTreeCheckBoxClick(position, (CompoundButton) v);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView label;
		CheckBox checkBox;
	}
}
