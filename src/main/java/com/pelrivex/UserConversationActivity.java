/*
 * A one-to-one chat screen with a peer taken from the intent extras ortherUserId, ortherUserName
 * and sessionid. onCreate registers on the Otto bus, reads the saved config, binds views and
 * listeners, registers a PTT key receiver, then applies talk-type rules. Text goes out through
 * sendMessage to the native session module, the local database and SharedPreUtil, and text comes
 * in through the UserSendMessage subscriber. mDataArrays backs the list: onStart reloads it from
 * the database and onStop empties it, so each visible period rebuilds the history once. The bus
 * and receiver registrations are undone in onDestroy.
 */
package com.pelrivex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.pelrivex.bean.FeedbackEntity;
import com.pelrivex.bean.MessageBean;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.Common;
import com.pelrivex.common.MyActivityManager;
import com.pelrivex.common.MyConstant;
import com.pelrivex.common.MyDBHelper;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.MediaManager;
import com.pelrivex.util.MegViewAdapter;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.view.AudioRecordButton;
import com.pelrivex.view.PTTTalkButton;
import com.pelrivex.view.TitleBarView;

import hcvs.hcvsa.HCVSA;
import hcvs.myhcvsa.MyHCVSA;
import hcvs.myhcvsa.UserOffline;
import hcvs.myhcvsa.UserSendMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 点对点会话窗口
 */
public class UserConversationActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Mode values must stay consecutive from 0 to 3, because onClick cycles them with (mode + 1) %
	 * 4 and chatModChanged switches on them.
	 */
	public static final int CHAT_MOD_TEXT = 0;
	public static final int CHAT_MOD_AUDIO = 1;
	public static final int CHAT_MOD_TALK = 2;
	public static final int CHAT_MOD_DG = 3;
	
	private LinearLayout moreLin;

	private Button btnDG;

	private Context context;

	// title bar
	private TitleBarView mTitleBarView;

	// title bar 组件
	private RelativeLayout relBtnMore;

	// title down bar 的更多
	private RelativeLayout relGroupPhone;
	private RelativeLayout relGroupVideo;
	private RelativeLayout relBtnPhone;
	private RelativeLayout relBtnVideo;
	private RelativeLayout relBtnChatMod;

	private ImageView imgChatMod;

	private AudioRecordButton btnRecord;

	private Button btnSend;

	// 输入消息EditText
	private TextView msgText;

	private MegViewAdapter mAdapter;

	private PTTTalkButton btnPTTTalk;

	// ListView
	private ListView mListView;

	// 聊天内容存储集合
	private List<FeedbackEntity> mDataArrays = new ArrayList<FeedbackEntity>();

	// 接受消息的存储集合
	private List<String> rev_list = new ArrayList<String>();

	// 发送的消息存储集合
	private List<String> send_list = new ArrayList<String>();

	// 自己消息记录id
	private String myUserId;

	// 对方消息记录id
	private String ortherUserId;

	// 对方用户名
	private String ortherUserName;
	
	/**
	 * Filters bus events to this conversation and is passed to the native send call and to the
	 * call screens.
	 */
	private int sessionid;

	private UserConfig userConfig;

	private PopupMenu popupMenu;
	private Menu menu;

	/**
	 * Null while no receiver is registered, so pttReceiverInit and pttReceiverUnit each act at
	 * most once per registration.
	 */
	private PTTReceiver pttReceiver;

	// onCreate函数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_conversation);

		// Bus registration lets UserSendMessage and UserOffline receive events; onDestroy
		// unregisters it.
		BusProvider.getInstance().register(this);

		configInit();

		findView();

		init();

		pttReceiverInit();
		
		// Runs after init, so in simplex talk type its switch to text mode overrides the mode
		// restored from the config.
		talkingStatusChanged();
	}

	@Override
	protected void onResume() {
		MyActivityManager.getInstance().setCurrentActivity(this);
		super.onResume();
		MediaManager.resume();
	}

	// 参数 初始化
	private void configInit() {

		context = this;

		Intent intent = getIntent();
		ortherUserId = intent.getStringExtra("ortherUserId");
		ortherUserName = intent.getStringExtra("ortherUserName");
		// Falls back to 0 when the extra is absent.
		sessionid = intent.getIntExtra("sessionid", 0);

		// Fixed own id, used both when saving sent text and when querying history.
		myUserId = "0";

		userConfig = SharedPreUtil.getInstance().getUserConfig();

	}

	// 控件的查找
	private void findView() {
		moreLin = (LinearLayout) findViewById(R.id.moreLin);
		btnDG = (Button) findViewById(R.id.btnDG);
		// title bar
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

		relBtnMore = (RelativeLayout) findViewById(R.id.relBtnMore);
		// title down bar
		relBtnPhone = (RelativeLayout) findViewById(R.id.relBtnPhone);
		relBtnVideo = (RelativeLayout) findViewById(R.id.relBtnVideo);
		relBtnChatMod = (RelativeLayout) findViewById(R.id.relBtnChatMod);
		relGroupPhone = (RelativeLayout) findViewById(R.id.relGroupPhone);
		relGroupVideo = (RelativeLayout) findViewById(R.id.relGroupVideo);

		btnSend = (Button) findViewById(R.id.btnSend);
		// 键盘录入消息
		msgText = (TextView) findViewById(R.id.msgText);

		imgChatMod = (ImageView) findViewById(R.id.imgChatMod);

		// 录音条
		btnRecord = (AudioRecordButton) findViewById(R.id.btnRecord);

		// PTT 模式
		btnPTTTalk = (PTTTalkButton) findViewById(R.id.btnPTTTalk);

		mListView = (ListView) findViewById(R.id.listview);
	}

	// init
	private void init() {

		// 设置聊天方式
		chatModChanged(userConfig.getChatMod());

		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE,
				View.GONE, View.VISIBLE);
		// 设置选项点击监听
		mTitleBarView
				.setBtnRightOnclickListener(new moreOnclickListener());
		// 设置返回按钮点击监听
		mTitleBarView.setBtnLeftOnclickListener(new backOnclickListener());

		// 更多方式
		relBtnMore.setOnClickListener(this);
		// 一键拨号
		relBtnPhone.setOnClickListener(this);
		// 视频通话
		relBtnVideo.setOnClickListener(this);
		// 一键呼叫按钮监听
		btnDG.setOnTouchListener(this);

		btnSend.setOnClickListener(this);

		// 设置语音录制完成监听接口
		btnRecord
				.setAudioRecordFinishListener(new MyAudioRecordFinishListener());

		// 设置菜单
		popupMenu = new PopupMenu(UserConversationActivity.this,
				findViewById(R.id.title_rel_right));
		// The menu is taken from popupMenu and filled from the resource so that the click listener
		// below can act on its items.
		menu = popupMenu.getMenu();
		this.getMenuInflater().inflate(R.menu.user_more_popupmenu, menu);
		// 菜单点击事件
		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Only the delMessage item acts, and only after an adapter exists, meaning
						// something has been shown; it clears the screen and the stored messages
						// for this peer.
						if (item.getItemId() == R.id.delMessage)
							if (mAdapter != null) {
								mDataArrays.removeAll(mDataArrays);
								mAdapter.notifyDataSetChanged();
								MyDBHelper.getMyDbHelper().delMessage(
										ortherUserId);
							}
						return false;
					}
				});
		// 文本输入框监听
		msgText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				// An empty field shows the more button and hides send, so send is visible only
				// while there is text to send.
				if (s.length() == 0) {
					// 显示按钮
					relBtnMore.setVisibility(View.VISIBLE);
					// 发送按钮隐藏
					btnSend.setVisibility(View.GONE);

				} else {
					// 隐藏更多按钮
					relBtnMore.setVisibility(View.GONE);
					// 显示发送按钮
					btnSend.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void pttReceiverInit() {
		if (pttReceiver == null) {
			pttReceiver = new PTTReceiver();

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.PTT.down");
			intentFilter.addAction("android.intent.action.PTT.up");

			// Listens for both PTT key actions; pttReceiverUnit in onDestroy unregisters it.
			registerReceiver(pttReceiver, intentFilter);
		}
	}

	private void pttReceiverUnit() {
		if (pttReceiver != null) {
			unregisterReceiver(pttReceiver);
			pttReceiver = null;
		}
	}

	private class PTTReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The hardware PTT key is ignored unless the talk type is simplex.
			if (userConfig.getTalkTypePosition() != MyConstant.CONFIG_TALK_TYPE_SIMPLEX)
				return;

			String action = intent.getAction();
			if (action.equals("android.intent.action.PTT.down")) {
				// Key presses become synthetic touches on btnDG so they follow the same mute path
				// as a finger press.
				performPTTDown();
			} else if (action.equals("android.intent.action.PTT.up")) {
				performPTTUp();
			}
		}

	}

	@Subscribe
	public void UserSendMessage(UserSendMessage userSendMessage) {
		// Messages for other sessions are dropped here.
		if (userSendMessage.getUser_sessionid() != this.sessionid)
			return;
		
		receive(userSendMessage.getMessageString());
	}

	@Subscribe
	public void UserOffline(UserOffline userOffline) {
		// Finishes only when the offline user matches this session, then shows the toast using
		// this activity as context.
		if (userOffline.getUser().getSessionid() == this.sessionid) {
			UserConversationActivity.this.finish();

			Toast.makeText(this, "用户离线了", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.relBtnChatMod:
			// 修改聊天模式
			int chatMod = (userConfig.getChatMod() + 1) % 4;
			userConfig.setChatMod(chatMod);
			SharedPreUtil.getInstance().putUserConfig(userConfig);
			chatModChanged(chatMod);
			break;
		case R.id.relBtnMore:
			showMore();
			break;
		case R.id.relBtnPhone:
			// invite_type 1 marks a voice call and 2 a video call; parseInt throws
			// NumberFormatException if ortherUserId is not numeric.
			Intent it = new Intent(this, VideoChatActivity.class);
			it.putExtra("userid", Integer.parseInt(ortherUserId));
			it.putExtra("sessionid", sessionid);
			it.putExtra("name", ortherUserName);
			it.putExtra("invite_type", 1);
			it.putExtra("isMyInviteCall", true);
			startActivity(it);
			break;
		case R.id.relBtnVideo:
			Intent videoIntent = new Intent();
			videoIntent.setClass(this, VideoChatActivity.class);
			videoIntent.putExtra("userid", Integer.parseInt(ortherUserId));
			videoIntent.putExtra("sessionid", sessionid);
			videoIntent.putExtra("name", ortherUserName);
			videoIntent.putExtra("invite_type", 2);
			videoIntent.putExtra("isMyInviteCall", true);
			startActivity(videoIntent);
			break;

		// 发送按钮点击事件
		case R.id.btnSend:
			this.sendMessage();
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("test", "2222222");
		switch (v.getId()) {
		case R.id.relBtnTalk:
		case R.id.btnDG:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 按下时取消采集静音
				HCVSA.SetAudioCaptureMute(0);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 抬起时恢复采集静音
				HCVSA.SetAudioCaptureMute(1);
			}
			break;

		}
		// Returning false leaves the event unconsumed, so the button still handles the touch
		// itself.
		return false;
	}

	public void popupmenu(View source) {
		popupMenu.show();

	}

	/**
	 * 根据不同的模式，改变UI
	 */
	private void chatModChanged(int chatMod) {
		// btnDG is hidden first because only the CHAT_MOD_DG case shows it again; that case leaves
		// imgChatMod with its previous icon.
		btnDG.setVisibility(View.GONE);
		switch (chatMod) {
			case CHAT_MOD_TEXT:
				// 输入方式
				imgChatMod.setImageResource(R.drawable.skin_voice);
				// 隐藏录音按钮
				btnRecord.setVisibility(View.GONE);
				// PTT
				btnPTTTalk.setVisibility(View.GONE);
				// 显示文本框
				msgText.setVisibility(View.VISIBLE);
	
	
				break;
			case CHAT_MOD_AUDIO:
				// 录音
				imgChatMod.setImageResource(R.drawable.skin_user_db);
				// 显示录音按钮
				btnRecord.setVisibility(View.VISIBLE);
				// PTT
				btnPTTTalk.setVisibility(View.GONE);
				// 隐藏文本框
				msgText.setVisibility(View.GONE);
	
				break;
			case CHAT_MOD_TALK:
				imgChatMod.setImageResource(R.drawable.skin_text);
				// 隐藏录音按钮
				btnRecord.setVisibility(View.GONE);
				// 隐藏文本框
				msgText.setVisibility(View.GONE);
	
				// PTT
				btnPTTTalk.setVisibility(View.VISIBLE);
	
				break;
			case CHAT_MOD_DG:
				// 一键拨号
				msgText.setVisibility(View.GONE);
				btnRecord.setVisibility(View.GONE);
				btnPTTTalk.setVisibility(View.GONE);
				btnDG.setVisibility(View.VISIBLE);
				break;
		}
	}

	private void showMore() {
		// Each click flips moreLin between shown and gone.
		if(moreLin.getVisibility()==View.GONE){
			moreLin.setVisibility(View.VISIBLE);
		}else{
			moreLin.setVisibility(View.GONE);
		}

	}

	private void talkingStatusChanged() {
		relGroupPhone.setVisibility(View.VISIBLE);

		relGroupVideo.setVisibility(View.VISIBLE);

		mTitleBarView.setTitleText("与“" + ortherUserName + "”会话");
		
		// 频道修改
		if (userConfig.getTalkTypePosition() == MyConstant.CONFIG_TALK_TYPE_SIMPLEX) {
			// PTT 频道
			this.chatModChanged(CHAT_MOD_TEXT);
		}
	}

	// send函数实现
	private void sendMessage() {

		String content = msgText.getText().toString();
		// Only the exact empty string is skipped, so whitespace-only text is still sent.
		if (!content.equals("")) {
			// C++
			MyHCVSA.getHCVSA().getUserSessionMoudle()
					.SendMessageToUser(sessionid, 0, content, 0, 0);

			// 实例化实体对象
			FeedbackEntity entity = new FeedbackEntity();

			// 设置当前系统时间
			entity.setDate(getDate());

			// An empty name with msgType false selects the outgoing row layout.
			entity.setName("");
			// 设置发送布局方式
			entity.setMsgType(false);

			entity.setText(content);
			// 添加数据到实体中
			mDataArrays.add(entity);
			// 初始化适配器
			mAdapter = new MegViewAdapter(mDataArrays, this, this);
			// 通知数据适配器，数据加载完毕
			mAdapter.notifyDataSetChanged();
			mListView.setAdapter(mAdapter);
			// 设置选择器
			mListView.setSelection(mListView.getCount() - 1);
			// 存入到List集合中
			send_list.add(content);
			// 插入数据库表中一条数据
			MyDBHelper.getMyDbHelper().insertChat(myUserId, ortherUserId,
					getDate(), content);

			// 清空输入框
			msgText.setText("");


			String dateTi = Common.getDataString();
			// 设置坚挺消息
			MessageBean mb = new MessageBean(
					Integer.parseInt(ortherUserId),
					4, ortherUserName,
					dateTi, content,
					sessionid);
			SharedPreUtil.getInstance().putMessage(mb);
		} else {
			return;
		}
	}

	// receive函数实现--进行显示
	private void receive(String textStr) {

		// 实例化实体对象
		FeedbackEntity entity = new FeedbackEntity();
		// 设置接收布局方式
		entity.setMsgType(true);
		// 设置当前系统时间
		entity.setDate(getDate());

		entity.setText(textStr);

		// 添加数据到实体中
		mDataArrays.add(entity);
		// 初始化适配器
		mAdapter = new MegViewAdapter(mDataArrays, this, this);
		// 通知数据适配器，数据加载完毕
		mAdapter.notifyDataSetChanged();
		mListView.setAdapter(mAdapter);
		// 设置选择器
		mListView.setSelection(mListView.getCount() - 1);
		// 数据库由MainActivity.UserSendMessage写入
	}

	// 查询我们的历史消息
	public void chatRecords() {

		// History rows are read as column 0 sender id, 2 date and 3 text.
		Cursor cursor = MyDBHelper.getMyDbHelper().getMyChat(myUserId,
				ortherUserId);

		while (cursor.moveToNext()) {

			String user_id = cursor.getString(0);

			String chatDate = cursor.getString(2);

			// 封装到实体中
			String content = cursor.getString(3);

			FeedbackEntity entity = new FeedbackEntity();

			// Rows whose sender is the peer show as incoming, and all others, including myUserId
			// "0", show as outgoing.
			if (user_id.equals(ortherUserId)) {
				// 用户id==消息发送id
				entity.setMsgType(true);
			} else {
				entity.setMsgType(false);
			}

			// 设置发送时间
			entity.setDate(chatDate);

			entity.setText(content);

			// 添加数据到实体中
			mDataArrays.add(entity);
			// 初始化适配器
			mAdapter = new MegViewAdapter(mDataArrays, this, this);
			// 通知数据适配器，数据加载完毕
			mAdapter.notifyDataSetChanged();
			mListView.setAdapter(mAdapter);
			// 设置选择器
			mListView.setSelection(mListView.getCount() - 1);
		}
		// The cursor is closed after the loop.
		cursor.close();

	}

	// 获取系统时间函数
	private String getDate() {
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		// Calendar months start at 0, hence the + 1.
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));
		String second = String.valueOf(c.get(Calendar.SECOND));

		// Fields are not zero-padded; for example 9 h 5 min 7 s gives "9:5:7".
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":"
				+ mins + ":" + second);
		return sbBuffer.toString();
	}

	// 录音完成后的回调
	class MyAudioRecordFinishListener implements
			AudioRecordButton.AudioRecordFinishListener {

		@Override
		public void onFinish(float seconds, String FilePath) {

			// Finishing a recording only shows a long toast.
			Toast.makeText(context, "发送成功！", Toast.LENGTH_LONG).show();

		}

	}

	// 点击返回按钮
	class backOnclickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			UserConversationActivity.this.finish();

		}

	}

	// TitleBarView 更多 点击事件
	class moreOnclickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Shows the popup menu anchored to title_rel_right.
			UserConversationActivity.this.popupmenu(v);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the clear in onStop, so returning to the screen reloads history without
		// duplicating it.
		chatRecords();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 清空集合
		if (mDataArrays.size() > 0) {
			mDataArrays.removeAll(mDataArrays);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// MediaManager is paused here, resumed in onResume and released in onDestroy.
		MediaManager.pause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		MediaManager.release();

		// Undoes the receiver and bus registrations made in onCreate.
		pttReceiverUnit();
		BusProvider.getInstance().unregister(this);

	}

	/**
	 * PTT对讲发键按下
	 */
	public void performPTTDown() {
		long now = SystemClock.uptimeMillis();
		// The synthetic down is placed at btnDG's minimum width and height and dispatched to it,
		// so onTouch unmutes audio capture.
		MotionEvent event = MotionEvent.obtain(now, now,
				MotionEvent.ACTION_DOWN, btnDG
						.getMinWidth(), btnDG.getMinHeight(), 0);
		btnDG.dispatchTouchEvent(event);
	}

	/**
	 * PTT对讲发键释放
	 */
	public void performPTTUp() {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
				btnDG.getMinWidth(), btnDG
						.getMinHeight(), 0);
		// The matching up event makes onTouch mute audio capture again.
		btnDG.dispatchTouchEvent(event);
	}

}
