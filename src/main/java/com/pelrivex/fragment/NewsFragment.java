/*
 * Shows the stored message history as a list, newest first, rebuilt from SharedPreUtil's user data
 * when the view is created and each time the fragment is shown again. Tapping a channel entry
 * (type 2) reopens the video page and saves the entry again with the current time. Tapping a
 * contact (type 4) opens a conversation using the user's session id. The title bar's right button
 * opens a popup menu whose delete-all item clears the stored messages and shows an empty adapter.
 */
package com.pelrivex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelrivex.MainActivity;
import com.pelrivex.R;
import com.pelrivex.UserConversationActivity;
import com.pelrivex.VideoMonitorActivity;
import com.pelrivex.bean.MessageBean;
import com.pelrivex.bean.UserData;
import com.pelrivex.common.Common;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.view.TitleBarView;

import hcvs.myhcvsa.MyHCVSA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @说明 消息界面
 */
public class NewsFragment extends Fragment {
	private UserData userData;
	private View mBaseView;
	private List<MessageBean> messageList;
	private ListView newsListView;
	private Context mContext;
	private MainActivity mainActivity;
	private TitleBarView mTitleBarView;
	private SimpleAdapter messageAdapter;
	private PopupMenu popupMenu;
	private Menu menu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mainActivity = (MainActivity) getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_news, null);
		findView();
		init();
		popupMenuInit();
		// 初始化用户数据
		userDataInit();
		return mBaseView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// hidden == false means the fragment was shown again, so entries saved meanwhile, such as
		// channels opened from the monitor tree, are reloaded.
		if (hidden == false) {
			userDataInit();
		}
		super.onHiddenChanged(hidden);
	}

	class newsListItemLongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returns false, so the long press is left unconsumed.
			return false;
		}
	}

	class newsListItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Items are the maps built in userDataInit; the "messageBean" key holds the source
			// bean.
			@SuppressWarnings("unchecked")
			Map<String, Object> item = (Map<String, Object>) messageAdapter
					.getItem(position);
			MessageBean messageBean = (MessageBean) item.get("messageBean");
			if (messageBean != null) {
				switch (messageBean.getType()) {
				case 2:// 普通通道
					Intent intent = new Intent();
					intent.setClass(NewsFragment.this.mContext,
							VideoMonitorActivity.class);
					intent.putExtra("channelid", messageBean.getObjId());
					intent.putExtra("name", messageBean.getNewsName());
					NewsFragment.this.startActivity(intent);

					// 保存到历史记录中
					String time = Common.getDataString();
					// The time is updated on the same bean before saving, but the list isn't
					// rebuilt here, so the shown time changes only on the next userDataInit.
					messageBean.setNewsTimeString(time);
					SharedPreUtil.getInstance().putMessage(messageBean);
					break;

				case 4:// 联系人
					int userId = messageBean.getObjId();
					// A session id of 0 means the user is offline: the conversation still opens,
					// and a toast says they can't receive messages.
					int sessionId = MyHCVSA.getHCVSA().getUserSessionMoudle()
							.GetSessionIdByUserID(userId);

					Intent intent2 = new Intent();
					intent2.setClass(mContext, UserConversationActivity.class);
					intent2.putExtra("type", 4);
					intent2.putExtra("sessionid", sessionId);
					intent2.putExtra("ortherUserName", messageBean.getNewsName());
					// The user id is passed as a String, not an int.
					intent2.putExtra("ortherUserId", Integer.toString(userId));
					NewsFragment.this.startActivity(intent2);
					if (sessionId == 0) {
						Toast.makeText(mContext, "该用户不在线，不能接受您的消息!", Toast.LENGTH_SHORT)
								.show();
					}
					break;

				default:
					break;
				}
			}
			messageAdapter.notifyDataSetChanged();
		}
	}

	private void findView() {
		mTitleBarView = mBaseView.findViewById(R.id.title_bar);
		newsListView = mBaseView.findViewById(R.id.newsListView);
	}

	private void init() {
		mTitleBarView.setCommonTitle(View.INVISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE);
		mTitleBarView.setTitleText(R.string.news);

		newsListView.setOnItemClickListener(new newsListItemClick());
		newsListView
				.setOnItemLongClickListener(new newsListItemLongClick());
	}

	private void popupMenuInit() {
		popupMenu = new PopupMenu(mContext,
				mBaseView.findViewById(R.id.title_rel_right));
		menu = popupMenu.getMenu();
		mainActivity.getMenuInflater().inflate(R.menu.message_more_popupmenu,
				menu);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.delAllNews) {
					// Clears the stored messages and binds a new empty adapter; messageAdapter
					// keeps the old data until userDataInit runs again.
					SharedPreUtil.getInstance().cleanMessage();
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					SimpleAdapter simpleAdapter = new SimpleAdapter(
							NewsFragment.this.mContext,
							data,
							R.layout.fragment_news_item,
							new String[] { "newsName", "newsDescription",
									"newsTimeString", "newsImageId" },
							new int[] { R.id.newsName, R.id.newsDescription,
									R.id.newsTimeString, R.id.newsImageId });
					NewsFragment.this.newsListView.setAdapter(simpleAdapter);
					simpleAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});
		mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.show();
			}
		});
	}

	/**
	 * Leaves the current adapter untouched when the stored list is null. Otherwise it walks the
	 * list backwards, so stored [A, B, C] shows as C, B, A.
	 */
	public void userDataInit() {
		userData = SharedPreUtil.getInstance().getUser();
		messageList = userData.getMessageList();
		if (messageList == null)
			return;
		// 初始化控件中的数据，最新的消息排在最前
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = messageList.size() - 1; i >= 0; i--) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("newsName", messageList.get(i).getNewsName());
			item.put("newsDescription", messageList.get(i)
					.getNewsDescription());
			// The stored time string is parsed with the "yyyy-MM-dd HH:mm:ss" pattern before being
			// formatted for display.
			item.put("newsTimeString", Common.formatDisplayTime(messageList
					.get(i).getNewsTimeString(), "yyyy-MM-dd HH:mm:ss"));
			// The icon depends on both the message type and the device type.
			item.put("newsImageId", Common.getImageIdByDeviceType(messageList
					.get(i).getType(), messageList.get(i).getDeviceType()));
			item.put("newsCount", messageList.get(i).getNewsCount());
			item.put("messageBean", messageList.get(i));
			data.add(item);
		}
		messageAdapter = new SimpleAdapter(
				mContext,
				data,
				R.layout.fragment_news_item,
				new String[] { "newsName", "newsDescription", "newsTimeString",
						"newsImageId", "newsCount" }, new int[] {
						R.id.newsName, R.id.newsDescription,
						R.id.newsTimeString, R.id.newsImageId, R.id.newsCount });
		newsListView.setAdapter(messageAdapter);
		messageAdapter.notifyDataSetChanged();
	}
}
