/*
 * Runs a push-to-talk broadcast screen: it loads the saved broadcast target (type plus object id)
 * from the user config, shows it, and starts or stops a PTT broadcast through the MyHCVSA PTT
 * module when the button is pressed. Two java.util.Timer tasks run off the main thread and post
 * Messages to MyHandler, which updates the views: one counts talk seconds and ends the talk at 30,
 * the other polls PTT login status every second while the fragment is shown. Outside callers
 * deliver incoming-call, hang-up and call-result events, which update call_status and is_sender;
 * onClick uses these two fields to allow or block presses.
 */
package com.pelrivex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivex.MainActivity;
import com.pelrivex.PTTGroupSettingActivity;
import com.pelrivex.R;
import com.pelrivex.bean.UserBean;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.Common;
import com.pelrivex.common.MySoundPool;
import com.pelrivex.common.StaticData;
import com.pelrivex.util.LogUnti;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.util.ToastUtil;
import com.pelrivex.util.VibratorUtil;
import com.pelrivex.view.BroadcastDialog;
import com.pelrivex.view.TitleBarView;

import hcvs.hcvsa.HCVSA;
import hcvs.hcvsa.PTTMoudle;
import hcvs.myhcvsa.MyHCVSA;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class BroadcastFragment extends Fragment implements View.OnClickListener {
	private View mBaseView;
	private UserConfig userConfig;
	private LinearLayout contentLin, noGroupLin, ortherPTTUserLin,
			myselfLin, pttLin;
	private RelativeLayout timeGroupRel;
	private TitleBarView mTitleBarView;
	private TextView textTime, textCurrentTalkUser, textMyName, textPTTStatus;
	private Button btnPTT;
	private ImageView pttImage;
	private ImageView imgTaklGroup, imgTaklUser;
	private Context mContext;
	private MainActivity mainActivity;
	/**
	 * Holds the time of the previous checkTime call in milliseconds; 0 means checkTime has not run
	 * yet.
	 */
	private long lastTime = 0;
	private int currentBroadcastObjectId;
	private int currentBroadcastGroupType;
	private MySoundPool mySoundPool;

	private MyHandler myHandler;
	private BroadcastDialog broadcastDialog;
	private PTTSettingOKReceiver pttSettingOKReceiver;
	private Menu menu;
	private PopupMenu popupMenu;

	private boolean is_sender = true;// 发送还是接收，FALSE是接收
	private int call_status = 0;// 呼叫状态 0:空闲，1呼叫中，2通话中
	private String talkUserName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mainActivity = (MainActivity) getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_broadcast, null);
		findView();
		popupMenuInit();
		// findView must run before init, because init's normalUI and returnMyName write into the
		// views found here.
		init();
		return mBaseView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			//隐藏，结束PTT状态检测timer
			stopPTTStatusTimer();
		} else {
			//显示，启动PTT状态检测timer
			startPTTStatusTimer();
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in init; it assumes init has already run for this
		// fragment.
		mContext.unregisterReceiver(pttSettingOKReceiver);
		stopPTTStatusTimer();
		stopTimer();
		super.onDestroy();
	}

	public void onLoginEnd() {
		textGroupChanged();
	}

	private void findView() {
		mTitleBarView = mBaseView.findViewById(R.id.title_bar);
		textTime = mBaseView.findViewById(R.id.textTime);
		textCurrentTalkUser = mBaseView
				.findViewById(R.id.textCurrentTalkUser);
		textMyName = mBaseView.findViewById(R.id.textMyName);
		textPTTStatus = mBaseView.findViewById(R.id.textPTTStatus);
		btnPTT = mBaseView.findViewById(R.id.btnPTT);
		contentLin = mBaseView.findViewById(R.id.contentLin);
		noGroupLin = mBaseView.findViewById(R.id.noGroupLin);
		ortherPTTUserLin = mBaseView
				.findViewById(R.id.ortherPTTUserLin);
		myselfLin = mBaseView.findViewById(R.id.myselfLin);
		pttLin = mBaseView.findViewById(R.id.pttLin);
		timeGroupRel = mBaseView
				.findViewById(R.id.timeGroupRel);
		pttImage = mBaseView.findViewById(R.id.pttImage);
		imgTaklUser = mBaseView.findViewById(R.id.imgTaklUser);
		imgTaklGroup = mBaseView.findViewById(R.id.imgTaklGroup);

		btnPTT.setOnClickListener(this);
		ortherPTTUserLin.setOnClickListener(this);
		pttLin.setOnClickListener(this);
	}
	private void popupMenuInit() {
		popupMenu = new PopupMenu(mContext,
				mBaseView.findViewById(R.id.title_rel_right));
		menu = popupMenu.getMenu();
		mainActivity.getMenuInflater().inflate(R.menu.broadcast_menu, menu);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.IPBroadcastSetting:
					showIPBroadcastSetting();
					break;
				default:
					break;
				}
				// Returning false reports the item click as not consumed.
				return false;
			}
		});
	}

	private void init() {
		// The receiver later reads from this same userConfig object rather than fetching it again.
		userConfig = SharedPreUtil.getInstance().getUserConfig();
		currentBroadcastGroupType = userConfig.getBroadcastType();
		currentBroadcastObjectId = userConfig.getBroadcastObjectId();
		// normalUI runs before the receiver, sound pool and handler are created; it only touches
		// views, so this order holds.
		normalUI();
		IntentFilter pttSettingOKFilter = new IntentFilter();
		pttSettingOKFilter.addAction("com.pelrivex.action.PTTSettingOK");
		pttSettingOKReceiver = new PTTSettingOKReceiver();
		mContext.registerReceiver(pttSettingOKReceiver, pttSettingOKFilter);
		mySoundPool = new MySoundPool(mContext);
		myHandler = new MyHandler();

		mTitleBarView.setCommonTitle(View.INVISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE);
		mTitleBarView.setTitleText(R.string.ip_broadcast);
		broadcastDialog = new BroadcastDialog(mContext);
		mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupMenu.show();
			}
		});
		returnMyName();
	}
	
	private void returnMyName() {
		String myName  = MyHCVSA.getHCVSA().getUserSessionMoudle().GetMyName();
		textMyName.setText(myName);
	}
	
	private  void startPTTStatusTimer() {
		// The null check keeps repeated show events from starting a second polling timer.
		if (pTTStatusTimer == null) {
			pTTStatusTimer = new Timer();
			// The task runs on the Timer's own thread, so it only posts a what=2 message and
			// leaves the views to MyHandler.
			pTTStatusTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					int pTTLoginStatus = MyHCVSA.getHCVSA().getPTTMoudle().GetPTTLoginStatus();
					Message message = new Message();
					message.what = 2;
					message.arg1 = pTTLoginStatus;
					myHandler.sendMessage(message);
				}
			}, 1000, 1000);
		}
	}
	
	private void stopPTTStatusTimer() {
		if (pTTStatusTimer != null) {
			pTTStatusTimer.cancel();
			// A cancelled Timer cannot be rescheduled, so clearing the field lets
			// startPTTStatusTimer build a new one.
			pTTStatusTimer = null;
		}
	}
	/**
	 * 生成对讲组、单呼、群呼等标签
	 */
	private void textGroupChanged() {
		// An object id of 0 means no target is set; the empty-state panel is shown, and a tap on
		// pttLin then opens the settings.
		if (currentBroadcastObjectId == 0) {
			noGroupLin.setVisibility(View.VISIBLE);
			contentLin.setVisibility(View.GONE);
		} else {
			noGroupLin.setVisibility(View.GONE);
			contentLin.setVisibility(View.VISIBLE);
			switchOtherImage();
			// Type 5 is looked up in the group table and every other type in the user table; the
			// key is "id-type", e.g. id 12 with type 4 gives "12-4". If the lookup fails,
			// talkUserName and the label keep their old values.
			if (currentBroadcastGroupType == 5) {
				// 基地广播组
				UserBean userBean = StaticData
						.getGroupBeanById(currentBroadcastObjectId + "-"
								+ currentBroadcastGroupType);
				if (userBean != null) {
					talkUserName = userBean.getName();
					textCurrentTalkUser.setText(talkUserName);
				}
			} else {
				// 个呼和组广播
				UserBean userBean = StaticData
						.getUserBeanById(currentBroadcastObjectId + "-"
								+ currentBroadcastGroupType);
				if (userBean != null) {
					talkUserName = userBean.getName();
					textCurrentTalkUser.setText(talkUserName);
				}
			}
		}
	}

	private int getPTTType(int broadcaseType) {
		// Maps the stored broadcast type to the PTTStart type: 3 gives 11, 4 gives 10, 5 gives 12,
		// and any other value falls back to 11.
		switch (broadcaseType) {
		case 3:
			return 11;
		case 4:
			return 10;
		case 5:
			return 12;
		default:
			return 11;
		}
	}

	/**
	 * 开始讲话
	 */
	private void startTalk() {
		int ptttype = getPTTType(currentBroadcastGroupType);
		boolean  isBegin = MyHCVSA
				.getHCVSA().getPTTMoudle()
				.PTTStart(ptttype,
						currentBroadcastObjectId, 1);
		LogUnti.i("PTT测试：开始对讲，type=" + ptttype);
		// On failure no state changes, so call_status stays 0 and a later press can try again.
		if (!isBegin) {
			ToastUtil.showToast(
					mContext, "未登录中继台，请通知管理员检查中继台是否在线!");
			return;
		}
		// Capture is unmuted only after PTTStart succeeds. call_status becomes 1 (calling) until
		// PTTSendCallResult reports the outcome.
		HCVSA.SetAudioCaptureMute(0);
		onMyTalkUI();
		startTimer();
		call_status = 1;
		is_sender = true;
	}

	/**
	 * 我主动通话时的UI
	 */
	private void onMyTalkUI() {
		btnPTT.setActivated(true);
		btnPTT.setText("松开\n取消");
		pttImage.setImageResource(R.drawable.skin_arrow_right);
		myselfLin.setVisibility(View.VISIBLE);
		pttImage.setVisibility(View.VISIBLE);
		// Falls back to the user table when no name has been resolved yet; switchOtherImage below
		// repeats the lookup and overwrites the name if it finds one.
		if (null == talkUserName || talkUserName.equals("")) {
			UserBean userBean = StaticData
					.getUserBeanById(currentBroadcastObjectId + "-"
							+ currentBroadcastGroupType);
			if (userBean != null) {
				talkUserName = userBean.getName();
			}
		}
		switchOtherImage();
		textCurrentTalkUser.setText(talkUserName);
		timeGroupRel.setVisibility(View.VISIBLE);
		VibratorUtil.Vibrate(mainActivity, 100); // 震动100ms
		mySoundPool.playSound(4, false);
	}

	/**
	 * 恢复本来的UI
	 */
	private void normalUI() {
		textGroupChanged();
		btnPTT.setActivated(false);
		btnPTT.setText("按下\n广播");
		pttImage.setVisibility(View.GONE);
		myselfLin.setVisibility(View.GONE);
		// textGroupChanged calls switchOtherImage only for a non-zero id, so this call also sets
		// the icons when no target is chosen.
		switchOtherImage();
		timeGroupRel.setVisibility(View.INVISIBLE);
	}

	/**
	 * 生成头像
	 */
	private void switchOtherImage() {
		// Types 3 and 5 show the group icon; every other type shows the single-user icon.
		if (currentBroadcastGroupType == 3
				|| currentBroadcastGroupType == 5) {
			imgTaklUser.setVisibility(View.GONE);
			imgTaklGroup.setVisibility(View.VISIBLE);
		} else {
			imgTaklUser.setVisibility(View.VISIBLE);
			imgTaklGroup.setVisibility(View.GONE);
		}
		// This lookup always uses the user table, so for type 5 it can return null and leave the
		// group name set by textGroupChanged untouched.
		UserBean userBean = StaticData
				.getUserBeanById(currentBroadcastObjectId + "-"
						+ currentBroadcastGroupType);
		if (userBean != null) {
			talkUserName = userBean.getName();
		}

	}

	/**
	 * 生成用户通话的界面
	 * 
	 * @param type
	 * @param fromName
	 */
	private void onUserCallUI(int type, String fromName) {
		String name = "正在接受“" + fromName + "”的广播...";
		broadcastDialog.showDialog(name);
		mySoundPool.playSound(4, false);
	}

	/**
	 * 停止通话
	 */
	private void stopTalk(boolean isSendHandup) {
		// Puts the button and panels back to idle before the state reset. Only a true argument
		// sends PTTStop to the module; both callers here pass true.
		normalUI();
		mySoundPool.playSound(5, false);
		stopTimer();
		if (isSendHandup)
			MyHCVSA.getHCVSA().getPTTMoudle().PTTStop();
		call_status = 0;
		is_sender = true;
	}

	/**
	 * 开始计时
	 */
	private void startTimer() {
		// The guard keeps a second press during an active talk from starting another counter.
		if (pttTimer == null) {
			pttTimer = new Timer();
			// The delay is 0, so arg1 starts at 0 and then rises by 1 each second. Seconds 0 to 29
			// are displayed, and the message with arg1 30 ends the talk about 30 seconds after it
			// started.
			pttTimer.schedule(new TimerTask() {
				int time = 0;

				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					message.arg1 = time;
					myHandler.sendMessage(message);
					time++;
				}
			}, 0, 1000);
		}
	}

	/**
	 * 结束计时
	 */
	private void stopTimer() {
		if (pttTimer != null) {
			pttTimer.cancel();
			pttTimer = null;
		}
	}

	/**
	 * Both timers are shared by their start and stop methods and by onDestroy; null means not
	 * running.
	 */
	private  Timer pttTimer, pTTStatusTimer;

	/**
	 * 距上次调用超过1s时返回true
	 */
	private boolean checkTime() {
		// Example: the first call returns true. A call 1500 ms later returns true, and one 800 ms
		// after that returns false. lastTime moves on every call, so a steady run of presses under
		// a second apart keeps returning false.
		boolean flag = false;
		if (lastTime == 0) {
			lastTime = System.currentTimeMillis();
			return true;
		}
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastTime > 1000) {
			flag = true;
		} else {
			flag = false;
		}
		lastTime = currentTime;
		return flag;
	}

	public void OnPTTUserCall(int objecttype, int objectid, int callid,
			String callerName) {
		// Arrays.binarySearch expects ARRAY_BROADCAST_TYPE sorted in ascending order; a negative
		// result means the type is not in it.
		if (Arrays.binarySearch(PTTMoudle.ARRAY_BROADCAST_TYPE, objecttype) < 0) {
			//若不为PTT广播类型则在此返回，不再执行
			return;
		}
		Common.wakeUpAndUnlock(mContext, true);// 点亮屏幕
		onUserCallUI(objecttype, callerName);
		call_status = 2;
		is_sender = false;
	}

	public void OnPTTHandup(int reason, int callid) {
		// The same broadcast-type filter is applied to the reason argument here.
		if (Arrays.binarySearch(PTTMoudle.ARRAY_BROADCAST_TYPE, reason) < 0) {
			//若不为PTT广播类型则在此返回，不再执行
			return;
		}
		// The remote side ended the call, so the state is reset locally without sending PTTStop,
		// and any receive dialog is closed.
		call_status = 0;
		is_sender = true;
		normalUI();
		stopTimer();
		mySoundPool.playSound(5, false);
		if (broadcastDialog != null) {
			broadcastDialog.dismiss();
		}
	}

	public void PTTSendCallResult(int objectType, int objectid, int callid,
			int errorcode) {
		if (Arrays.binarySearch(PTTMoudle.ARRAY_BROADCAST_TYPE, objectType) < 0) {
			//若不为PTT广播类型则在此返回，不再执行
			return;
		}
		// Error code 0 moves the call from calling (1) to talking (2). Codes 1, 2 and 3 get
		// specific toasts, any other code is shown as a number, and every error ends the local
		// talk.
		if (errorcode == 0) {
			// 呼叫成功
			call_status = 2; // 正在通话中；
			is_sender = true;
		} else {
			LogUnti.d("PTT返回错误信息:" + errorcode);
			if (errorcode == 1) {
				ToastUtil.showToast(mContext, "启动PTT失败：发送端忙！");
			} else if (errorcode == 2) {

				ToastUtil.showToast(mContext, "启动PTT失败：接受端忙！");
			} else if (errorcode == 3) {

				ToastUtil.showToast(mContext, "启动PTT失败，用户离线！");

			} else {
				ToastUtil.showToast(mContext, "启动PTT失败，错误码：" + errorcode);
			}
			stopTalk(true);
		}
	}

	/**
	 * IP广播设置
	 */
	private void showIPBroadcastSetting() {
		Intent intent = new Intent(mContext, PTTGroupSettingActivity.class);
		// The settings activity receives the extra "type" with value 1.
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	/**
	 * 计时及PTT状态的Handler，处理UI
	 */
	class MyHandler extends Handler {
		/**
		 * The no-argument constructor binds to the creating thread's Looper; init runs inside
		 * onCreateView, which puts the handler on the main thread.
		 */
		public MyHandler() {
			super();
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				// Message 1 carries elapsed talk seconds from startTimer. Message 2 carries the
				// login status from the polling timer, where only the value 2 is shown as online.
				if (message.arg1 == 30) {
					// 时间达到30秒
					stopTalk(true);
				} else {
					textTime.setText(Common.FormatMiss(message.arg1));
				}
				break;
			case 2:
				if (message.arg1 == 2) {
					// 返回2表示在线
					textPTTStatus.setText("在线");
					textPTTStatus.setTextColor(mContext.getResources().getColor(
							R.color.green));
				} else {
					// 离线
					textPTTStatus.setText("离线");
					textPTTStatus.setTextColor(mContext.getResources().getColor(
							R.color.red));
				}
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPTT:
			// Without a target, a press only prompts and opens the settings activity.
			if (currentBroadcastObjectId == 0) {
				ToastUtil.showToast(mContext, "您还未设置默认呼叫对象！请先设置！");
				showIPBroadcastSetting();
			} else {
				// An activated button means the talking UI is showing. A cancel is honoured only
				// while this device is the sender and the call is not idle.
				if (btnPTT.isActivated()) {
					// 正在接收或处于空闲时，不允许取消
					if (!is_sender || call_status == 0) {
						return;
					}
					stopTalk(true);
				} else {
					// A new talk starts only when idle and sending; during an incoming broadcast
					// is_sender is false, so presses are ignored.
					if(call_status == 0 && is_sender ) {
					startTalk();
					}
				}
			}
			break;
		case R.id.ortherPTTUserLin:
			showIPBroadcastSetting();
			break;
		case R.id.pttLin:
			// pttLin opens the settings only while the no-target panel is visible.
			if (noGroupLin.getVisibility() == View.VISIBLE) {
				showIPBroadcastSetting();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * ptt设置改变得广播
	 * 
	 */
	class PTTSettingOKReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 重新读取广播对象
			currentBroadcastObjectId = userConfig.getBroadcastObjectId();
			currentBroadcastGroupType = userConfig.getBroadcastType();
			textGroupChanged();
		}
	}

}
