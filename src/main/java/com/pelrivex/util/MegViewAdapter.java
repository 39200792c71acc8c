/*
 * Fills a ListView with FeedbackEntity messages, inflating one of two bubble layouts for each row
 * according to getMsgType, where true means received. Declaring two view types makes the list
 * recycle a row only into a row of the same kind, which getView relies on because it picks the
 * layout only when inflating. The click listener passed to the constructor is attached to the text
 * view of each bubble.
 */
package com.pelrivex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrivex.R;
import com.pelrivex.bean.FeedbackEntity;

import java.util.List;

/**
 * 聊天气泡列表：收到的消息在左，自己发送的在右
 */
public class MegViewAdapter extends BaseAdapter {

	private static final int TYPE_RECEIVED = 0;
	private static final int TYPE_SENT = 1;

	private List<FeedbackEntity> data;
	private LayoutInflater mInflater;
	/** 气泡的点击监听 */
	private View.OnClickListener onClickListener;

	public MegViewAdapter(List<FeedbackEntity> data, Context context, View.OnClickListener onClickListener) {
		this.data = data;
		this.mInflater = LayoutInflater.from(context);
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with the layout chosen in getView: true means received, type 0.
		return data.get(position).getMsgType() ? TYPE_RECEIVED : TYPE_SENT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackEntity entity = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// A recycled convertView already has the right layout because recycling is grouped by
			// getItemViewType.
			int layout = entity.getMsgType() ? R.layout.meg_view_adapter_received
					: R.layout.meg_view_adapter_sent;
			convertView = mInflater.inflate(layout, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.date = (TextView) convertView.findViewById(R.id.meg_view_adapter_date);
			viewHolder.name = (TextView) convertView.findViewById(R.id.meg_view_adapter_name);
			viewHolder.text = (TextView) convertView.findViewById(R.id.meg_view_adapter_text);
			// The same listener serves every row and gets the TextView as the clicked view; no
			// position is attached here.
			viewHolder.text.setOnClickListener(onClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.date.setText(entity.getDate());
		String name = entity.getName();
		viewHolder.name.setText(name);
		// Set on every bind, so a recycled row that had a name does not keep showing it; a null or
		// empty name hides the view.
		viewHolder.name.setVisibility(name == null || name.length() == 0 ? View.GONE : View.VISIBLE);
		viewHolder.text.setText(entity.getText());
		return convertView;
	}

	private static class ViewHolder {
		TextView date;
		TextView name;
		TextView text;
	}
}
