/*
 * Runs the app's main tabbed screen and relays events from the MyHCVSA engine, delivered on the
 * Otto bus, to its fragments, dialogs and other activities. onCreate reads the saved server and
 * account, registers the PTT-key and location receivers, binds MyService and clicks tabs so the
 * fragments are created. Login runs in checkLogin only after both ContactFragment and
 * MonitorFragment report their lists ready. Login results, calls, meeting invites, PTT and
 * broadcast events arrive as @Subscribe methods. When the server goes offline, a Timer ticks
 * mainHandler once a second to count down and reconnect. Location fixes are posted to the server's
 * web port over HTTP.
 */
package com.pelrivex;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.squareup.otto.Subscribe;
import com.pelrivex.bean.Bean;
import com.pelrivex.bean.MessageBean;
import com.pelrivex.bean.UserBean;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.Common;
import com.pelrivex.common.CustomDialog;
import com.pelrivex.common.MyActivityManager;
import com.pelrivex.common.MyConstant;
import com.pelrivex.common.MyDBHelper;
import com.pelrivex.common.MyErrorMessage;
import com.pelrivex.common.MySoundPool;
import com.pelrivex.common.StaticData;
import com.pelrivex.common.UpdateManager;
import com.pelrivex.fragment.BroadcastFragment;
import com.pelrivex.fragment.ContactFragment;
import com.pelrivex.fragment.MapFragment;
import com.pelrivex.fragment.MeetingFragment;
import com.pelrivex.fragment.MonitorFragment;
import com.pelrivex.fragment.NewsFragment;
import com.pelrivex.fragment.PTTFragment;
import com.pelrivex.fragment.PhoneDBFragment;
import com.pelrivex.fragment.SettingFragment;
import com.pelrivex.receiver.PTTReceiver;
import com.pelrivex.service.DanmakuService;
import com.pelrivex.service.LocationService;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.LogUnti;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.util.SystemMethod;
import com.pelrivex.util.ToastUtil;

import hcvs.audio.AudioPlay;
import hcvs.hcvca.bean.Group;
import hcvs.hcvca.bean.GroupMember;
import hcvs.hcvca.bean.User;
import hcvs.hcvsa.PTTMoudle;
import hcvs.myhcvsa.MyAcceptCall;
import hcvs.myhcvsa.MyHCVSA;
import hcvs.myhcvsa.MyService;
import hcvs.myhcvsa.OnCMSForceUserOffline;
import hcvs.myhcvsa.OnCMSLoginResult;
import hcvs.myhcvsa.OnCMSNewVersion;
import hcvs.myhcvsa.OnReturnWebPort;
import hcvs.myhcvsa.PTTHandUp;
import hcvs.myhcvsa.PTTSendCallResult;
import hcvs.myhcvsa.PTTUserCall;
import hcvs.myhcvsa.ReturnGroupInfo;
import hcvs.myhcvsa.ReturnGroupUserInfo;
import hcvs.myhcvsa.StartBroadcastAudio;
import hcvs.myhcvsa.StartBroadcastMessage;
import hcvs.myhcvsa.StopBroadcastMessage;
import hcvs.myhcvsa.UserCallInvite;
import hcvs.myhcvsa.UserInviteMyJoinMeeting;
import hcvs.myhcvsa.UserSendMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class MainActivity extends FragmentActivity
		implements View.OnClickListener, PTTReceiver.PTTListener, SettingFragment.OnSettingChangedListener,
		ContactFragment.UserListListener, MonitorFragment.DeviceListListener {
	/**
	 * Tab containers in the bottom bar; each is a click target whose id selects a fragment in
	 * onClick.
	 */
	private LinearLayout buttonPTT, buttonBroadcast, buttonNewsRel, buttonDeynaimicRel;
	private LinearLayout buttonMonitorRel, buttonPhoneDBRel;
	private LinearLayout buttonContactRel,buttonMap,buttonSettingRel;
	/**
	 * Icons inside the tab containers; setButton disables the icon of the selected tab and enables
	 * every other icon.
	 */
	private ImageButton mPTT, mBroadcast, mNews,mContact;
	private ImageButton mMeeting,mPhoneDB,mMonitor,mSetting,mMap;
	/**
	 * Last selected tab container, kept disabled so clicking the current tab again does nothing.
	 */
	private View currentButton;
	protected static final String TAG = "MainActivity";
	private NewsFragment newsFragment;
	private ContactFragment contactFragment;
	private MeetingFragment meetingFragment;
	private PhoneDBFragment phoneDBFragment;
	private SettingFragment settingFragment;
	private PTTFragment pttFragment;
	/**
	 * Stream id returned by mySoundPool for the ringtone; -1 until the first ring, and checked
	 * before calling stop.
	 */
	private int currentSound = -1;
	private SharedPreferences sharedPreferences;
	private BroadcastFragment broadcastFragment;
	private MonitorFragment monitorFragment;
	private MapFragment mapFragment;
	/**
	 * Non-null only while the offline countdown runs; onServerOffline creates it only when null,
	 * so repeated failures never start a second timer.
	 */
	private Timer timer;
	private Handler mainHandler = null;
	private String serverip;
	/**
	 * Last code from OnCMSLoginResult: 0 is success, 18 goes straight to the offline path, and any
	 * other value is turned into text by errorMessage during the countdown.
	 */
	private int port,loginResult=0;
	private String account, password;
	private Dialog currentDialog = null;
	private UpdateManager updateManager = null;

	/**
	 * Values 0 to 9 are the reconnect countdown; 10 to 15 are the phase that shows the login
	 * error; 16 resets to 0.
	 */
	private int timeFlag = 0;// 服务器离线重连计时
	/**
	 * Set to this activity in findView; static so the toasts and the SharedPreUtil setup can use
	 * it.
	 */
	private static Context context;
	private UserConfig userConfig;
	private List<Bean> mDatas = new ArrayList<>();
	/**
	 * Handed to contactFragment each time the contact tab is clicked.
	 */
	private List<UserBean> mUserDatas = new ArrayList<>();

	/**
	 * Set by the fragment callbacks; checkLogin runs once both flags are true.
	 */
	private boolean isDeviceListFragmentInit = false;
	private boolean isUserListFragmentInit = false;
	/**
	 * Binding with BIND_AUTO_CREATE creates MyService and keeps it running while this activity is
	 * bound; the callbacks are not needed for that.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
	private MySoundPool mySoundPool;
	/**
	 * web端口
	 */
	public static int webPort = 80;
	/**
	 * Support fragment manager used by showFragment for every tab switch.
	 */
	private FragmentManager fm;
	private MyErrorMessage errorMessage;
	/**
	 * Notice dialog for an incoming voice broadcast, separate from currentDialog so call and
	 * invite handling leave it alone.
	 */
	private CustomDialog dialog;
    /**
     * Receiver for the hardware PTT key; its non-null state also tells onDestroy that both
     * receivers were registered.
     */
    private PTTReceiver pttReceiver;
	/**
	 * The order of these steps matters. The bus is registered first so engine events are not
	 * missed. findView sets the static context before init uses it. init loads userConfig before
	 * the location service and the tabs read it. The user rights are read before showButton,
	 * because showTab hides the PTT tab without the voice-talk bit.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getInstance().register(this);
		MyDBHelper.initMyDBHelper(this);
		setContentView(R.layout.activity_main);
		findView();
		init();
		serviceInit();
		mainHandlerInit();
		locationServiceInit();
		StaticData.MY_USERRIGHT = MyHCVSA.getHCVSA().getUserSessionMoudle().GetUserSessionRight(0);
		showButton();
		// The permission callbacks are empty, so the screen continues whether or not the
		// permissions are granted.
		XXPermissions.with(this)
				.request(new OnPermission() {

					@Override
					public void hasPermission(List<String> granted, boolean all) {
					}

					@Override
					public void noPermission(List<String> denied, boolean never) {
					}
				});
	}

	/**
	 * Undoes what onCreate and init set up: the danmaku and MyService bindings, the bus
	 * registration, the countdown timer, pending handler messages, both receivers and the location
	 * service.
	 */
	@Override
	protected void onDestroy() {
		danmakuServiceUnit();
		unbindService(conn);
		BusProvider.getInstance().unregister(this);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if(mainHandler!=null){
			mainHandler.removeCallbacksAndMessages(null);
		}
		if(pttReceiver!=null){
			unregisterReceiver(pttReceiver);
			// locationReceiver is registered in init right after pttReceiver, so the pttReceiver
			// check also covers it.
			unregisterReceiver(locationReceiver);
		}
		// Setting the static result to -1 makes the next checkLogin take the full
		// destroy-and-create path instead of only reconnecting.
		MyHCVSA.loginResult = -1;
	    locationServiceUnit();
		super.onDestroy();
	}

	/**
	 * Called only from onDeviceListInitOK and onUserListInitOK, once both fragments are ready.
	 */
	private void checkLogin() {
		// 采样率设置在两条登录路径上都要生效
		MyHCVSA.getHCVSA().SetAudioEngineSamplesPerSec(
				Common.getEngineSamplesPerSec(userConfig.getEngineSamplesPerSecPosition()));
		// A static result of 0 means the engine already holds a session, so it only reconnects.
		// Any other value tears the engine down and recreates it with the server, port, account
		// and password saved in init, after applying the saved audio play mode (default 1).
		if (MyHCVSA.loginResult == 0) {

			MyHCVSA.getHCVSA().CMSConnectActivity();// 重新连接服务器
		} else {
			MyHCVSA.getHCVSA().OnCMSDestroy();
			AudioPlay.setM_audio_play_mode(
					sharedPreferences.getInt("audioPlayMode", 1));
			MyHCVSA.getHCVSA().OnCMSCreate(serverip, port, account, password);
			MyHCVSA.getHCVSA().CMSConnectActivity();// 重新连接服务器
		}
	}

	@Override
	protected void onResume() {
		MyActivityManager.getInstance().setCurrentActivity(MainActivity.this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}
	private void serviceInit() {
		bindService(new Intent(this, MyService.class), conn, Context.BIND_AUTO_CREATE);
	}
	/**
	 * Starts the location service only when the user config enables it; onDestroy stops it in
	 * either case.
	 */
	private void locationServiceInit(){
		if(userConfig.isLocationEnable()){
			startLocationService();
		}
	}
	private void startLocationService(){
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(this,LocationService.class);
		startService(serviceIntent);
	}
	private void locationServiceUnit(){
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(this,LocationService.class);
		stopService(serviceIntent);
	}
	/**
	 * 绑定控件
	 */
	private void findView() {
		context = this;
		errorMessage = new MyErrorMessage(this);
		fm = getSupportFragmentManager();

		mNews = (ImageButton) findViewById(R.id.buttom_news);
		mMonitor= (ImageButton) findViewById(R.id.buttom_monitor);
		mContact = (ImageButton) findViewById(R.id.buttom_contact);
		mMeeting = (ImageButton) findViewById(R.id.buttom_deynaimic);
		mSetting = (ImageButton) findViewById(R.id.buttom_setting);
		mPhoneDB = (ImageButton) findViewById(R.id.buttom_phoneDB);
		mPTT = (ImageButton) findViewById(R.id.buttom_ptt);
		mBroadcast = (ImageButton) findViewById(R.id.buttom_broadcast);
		mMap = (ImageButton) findViewById(R.id.buttom_map);

		buttonNewsRel = (LinearLayout) findViewById(R.id.buttonNewsRel);
		buttonMonitorRel= (LinearLayout) findViewById(R.id.buttonMonitorRel);
		buttonContactRel = (LinearLayout) findViewById(R.id.buttonContactRel);
		buttonDeynaimicRel = (LinearLayout) findViewById(R.id.buttonDeynaimicRel);
		buttonSettingRel = (LinearLayout) findViewById(R.id.buttonSettingRel);
		buttonPhoneDBRel = (LinearLayout) findViewById(R.id.buttonPhoneDBRel);
		buttonPTT = (LinearLayout) findViewById(R.id.buttonPTT);
		buttonBroadcast = (LinearLayout) findViewById(R.id.buttonBroadcast);
		buttonMap = (LinearLayout) findViewById(R.id.buttonMap);
	}

	/**
	 * 每次创建时进行初始化
	 */
	private void init() {
		StaticData.getUserBeans().clear();
		StaticData.getGroupBeans().clear();
        StaticData.getNodes().clear();
		StaticData.getDevices().clear();
		StaticData.getChannels().clear();
		mySoundPool = new MySoundPool(this);
		sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		serverip = sharedPreferences.getString("serverip", "");
		// Falls back to port 9901 when nothing was saved.
		port = sharedPreferences.getInt("port", 9901);
		account = sharedPreferences.getString("account", "");
		password = sharedPreferences.getString("password", "");
        SharedPreUtil.initSharedPreference(context,serverip+"-"+account);
        userConfig = SharedPreUtil.getInstance().getUserConfig();
		buttonNewsRel.setOnClickListener(this);
		buttonMonitorRel.setOnClickListener(this);
		buttonContactRel.setOnClickListener(this);
		buttonDeynaimicRel.setOnClickListener(this);
		buttonSettingRel.setOnClickListener(this);
		buttonPhoneDBRel.setOnClickListener(this);
		buttonPTT.setOnClickListener(this);
		buttonMap.setOnClickListener(this);
		buttonBroadcast.setOnClickListener(this);
        // The two PTT key actions drive onPTTDown and onPTTUp through the listener set below.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PTT.down");
        filter.addAction("android.intent.action.PTT.up");
        pttReceiver = new PTTReceiver();
        this.registerReceiver(pttReceiver, filter);
        pttReceiver.setListener(this);

		IntentFilter locationFilter = new IntentFilter();
		// The broadcasts carry lon and lat extras that locationReceiver posts to the server.
		locationFilter.addAction("com.pelrivex.location.onlocation");
		registerReceiver(locationReceiver, locationFilter);
	}
	@Subscribe
	public void UserSendMessage(UserSendMessage userSendMessage) {
		String date = Common.getDataString();
		int user_sessionid = userSendMessage.getUser_sessionid();
		int userid = userSendMessage.getUserid();
		String name = userSendMessage.getName();
		String messageString = userSendMessage.getMessageString();
		MessageBean messageBean = new MessageBean(userid, 4, name, date, messageString,
				user_sessionid);
		SharedPreUtil.getInstance().putMessage(messageBean);
		if (newsFragment != null) {
			newsFragment.userDataInit();
		}
		MyDBHelper.getMyDbHelper().insertChat(Integer.toString(userid), "0", Common.getDataString(),
				messageString);
	}

	@Subscribe
	public void OnCMSNewVersion(OnCMSNewVersion onCMSNewVersion) {
		if (updateManager == null) {
			updateManager = new UpdateManager(this);
		}
		updateManager.setNewVersion(onCMSNewVersion.getStrNewVersion());
		updateManager.checkUpdate(serverip);

	}

	@Subscribe
	public void OnReturnWebPort(OnReturnWebPort onReturnWebPort) {
		// The static webPort is also read by locationReceiver to build the position upload URL.
		webPort = onReturnWebPort.getPort();
		if (updateManager == null) {
			updateManager = new UpdateManager(this);
		}
		updateManager.setWebPort(onReturnWebPort.getPort());
		updateManager.checkUpdate(serverip);

	}

	@Subscribe
	public void OnCMSForceUserOffline(OnCMSForceUserOffline onCMSForceUserOffline) {
		Toast.makeText(context, "您被强制离线了", Toast.LENGTH_LONG).show();
		logout();
	}

	// 登录注册结果
	@Subscribe
	public void OnCMSLoginResult(OnCMSLoginResult loginResult) {
		// Code 18 goes to the offline path without a toast. Code 0 clears the contact tree, resets
		// and cancels the countdown, re-reads the rights and reruns showButton, so the PTT tab
		// follows the new rights. Any other code shows the error and sets timeFlag to 10, so the
		// countdown first repeats the error message before trying to reconnect.
		this.loginResult = loginResult.getLoginResult();
		if(this.loginResult==18){
			onServerOffline();
		}
		else if (this.loginResult == 0) {
			if (contactFragment != null) {
				contactFragment.cleanTreeNodes();
			}
			ToastUtil.showToast(context, "服务器已经连接成功！");
			timeFlag = 0;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			StaticData.MY_USERRIGHT = MyHCVSA.getHCVSA().getUserSessionMoudle().GetUserSessionRight(0);
			showButton();
		}  else {
			timeFlag = 10;
			Toast.makeText(this,
					String.format(context.getResources().getString(R.string.hcvs_login_error),
							errorMessage.getLoginResult(this.loginResult)),
					Toast.LENGTH_SHORT).show();
			onServerOffline();
		}

	}

	@Subscribe
	public void ReturnGroupInfo(ReturnGroupInfo returnGroupInfo) {
		Group group = returnGroupInfo.getGroup();
		StaticData.getGroupBeans().add(
				new UserBean(group.getId()+"-5", "0", group.getName(), 5));
	}

	@Subscribe
	public void ReturnGroupUserInfo(ReturnGroupUserInfo returnGroupUserInfo) {
		GroupMember groupMember = returnGroupUserInfo.getGroupMember();
		StaticData.getGroupBeans()
				.add(new UserBean(groupMember.getUserid()+"-4",
						groupMember.getGroupid()+"-5", groupMember.getRename(), 4));
		LogUnti.d("ffff返回了用户：" + groupMember.getRename()+",父id="+groupMember.getGroupid());
	}

	// 收到视频呼叫邀请
	@Subscribe
	public void UserCallInvite(UserCallInvite userCallInvite) {
		// The screen is woken before the invite type is checked, so an ignored type still wakes
		// it.
		Common.wakeUpAndUnlock(context, true);
		final int sessionid = userCallInvite.getSessionid();
		final int userid = userCallInvite.getUserid();
		final int invite_type = userCallInvite.getInvite_type();
		final String name = userCallInvite.getName();
		// Only invite types 1 and 2 open a video chat; every other type returns here.
		if (invite_type != 2 && invite_type != 1) {
			return;
		}
		final Intent intent = new Intent();
		intent.setClass(MainActivity.this, VideoChatActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("sessionid", sessionid);
		intent.putExtra("name", name);
		intent.putExtra("isMyInviteCall", false);
		intent.putExtra("invite_type", invite_type);
		// With automatic response configured, the flag is set now; the accept button sets it in
		// any case. The intent is only started from that button.
		if (userConfig.getResponsePosition()==MyConstant.CONFIG_RESPONSE_AUTO){
			intent.putExtra("response_auto",true);
		}
		currentSound =mySoundPool.playSound(MySoundPool.SOUND_RING);
		// The dialog attaches to whichever activity is current, so the invite shows over video or
		// meeting screens as well. It is kept in currentDialog so MyAcceptCall can close it.
		final CustomDialog.Builder builder = new CustomDialog.Builder(
				MyActivityManager.getInstance().getCurrentActivity());
		builder.setMessage("用户“" + name + "”正在呼叫您");
		builder.setTitle(getResources().getString(R.string.user_title_video_call));
		builder.setPositiveButton(getResources().getString(R.string.accept),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						intent.putExtra("response_auto",true);
						startActivity(intent);
						dialog.dismiss();
						if (currentSound != -1) {
							mySoundPool.stop(currentSound);
						}
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.reject),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rejecting tells the engine through OnMyRejectCall. Both buttons stop the
						// ringtone.
						MyHCVSA.getHCVSA().getUserSessionMoudle().OnMyRejectCall(sessionid,
								invite_type);
						dialog.dismiss();
						if (currentSound != -1) {
							mySoundPool.stop(currentSound);
						}
					}
				});
		currentDialog = builder.create();
		currentDialog.show();
		// Records the invite in the message list as a type-4 entry, whichever button is pressed
		// later.
		String date = Common.getDataString();
		MessageBean messageBean = new MessageBean(userid, 4, name, date,
				"视频呼叫了您", sessionid);
		SharedPreUtil.getInstance().putMessage(messageBean);
		if (newsFragment != null) {
			newsFragment.userDataInit();
		}
	}

	/**
	 * Closes the pending invite dialog, if any, and stops the ringtone; used when a call is
	 * accepted through MyAcceptCall.
	 */
	private void hideDialog() {
		if(currentDialog!=null){
			currentDialog.dismiss();
			currentDialog.cancel();
			currentDialog = null;
		}
		if (currentSound != -1) {
			mySoundPool.stop(currentSound);
		}
	}

	@Subscribe
	public void MyAcceptCall(MyAcceptCall myAcceptCall) {
		Common.wakeUpAndUnlock(context, true);
		final int sessionid = myAcceptCall.getSessionid();
		int userid = myAcceptCall.getUserid();
		int invite_type = myAcceptCall.getInvite_type();
		String name = myAcceptCall.getName();
		if (invite_type != 2 && invite_type != 1) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, VideoChatActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("sessionid", sessionid);
		intent.putExtra("name", name);
		intent.putExtra("isMyInviteCall", false);
		intent.putExtra("invite_type", invite_type);
		intent.putExtra("response_auto",true);
		if (MyActivityManager.getInstance()
				.getCurrentActivity() instanceof VideoChatActivity) {
			((VideoChatActivity) MyActivityManager.getInstance()
					.getCurrentActivity()).reBuild(userid, sessionid, invite_type, name, false,true);
		}else {
			startActivity(intent);
		}
		hideDialog();
		String date = Common.getDataString();
		MessageBean messageBean = new MessageBean(userid, 4, name, date,
				"视频呼叫了您", sessionid);
		SharedPreUtil.getInstance().putMessage(messageBean);
		if (newsFragment != null) {
			newsFragment.userDataInit();
		}
	}

	@Subscribe
	public void UserInviteMyJoinMeeting(UserInviteMyJoinMeeting userInviteMyJoinMeeting) {
		Common.wakeUpAndUnlock(context, true);
		final int roomid = userInviteMyJoinMeeting.getRoomid();
		final String room_name = userInviteMyJoinMeeting.getRoom_name();
		String user_name = userInviteMyJoinMeeting.getUser_name();
		final Intent intent = new Intent();
		intent.setClass(this, VideoMeetingActivity.class);
		intent.putExtra("roomid", roomid);
		intent.putExtra("name", room_name);
		intent.putExtra("password", "");
		currentSound =mySoundPool.playSound(MySoundPool.SOUND_RING);
		final CustomDialog.Builder builder = new CustomDialog.Builder(
				MyActivityManager.getInstance().getCurrentActivity());
		builder.setMessage("用户“" + user_name + "”邀请您参加会议" + room_name);
		builder.setTitle(getResources().getString(R.string.user_title_video_call));
		builder.setPositiveButton(getResources().getString(R.string.accept),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(intent);
						dialog.dismiss();
						if (currentSound != -1) {
							mySoundPool.stop(currentSound);
						}
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.reject),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (currentSound != -1) {
							mySoundPool.stop(currentSound);
						}
					}
				});
		currentDialog = builder.create();
		currentDialog.show();
	}


	@Subscribe
	public void PTTUserCall(PTTUserCall pttUserCall) {
		int type = pttUserCall.getType();
		int level = pttUserCall.getLevel();
		int sessionid = pttUserCall.getSend_sessionid();
		String name = pttUserCall.getSend_username();
		// binarySearch requires sorted arrays, so both shared type arrays are sorted in place on
		// every event.
		Arrays.sort(PTTMoudle.ARRAY_PTT_TYPE);
		Arrays.sort(PTTMoudle.ARRAY_BROADCAST_TYPE);
		// For PTT types, clicking the PTT tab makes sure pttFragment exists and is visible before
		// the call is forwarded. MainActivity is then brought to the front unless it, or a video
		// chat, meeting or monitor screen, is already on top. REORDER_TO_FRONT moves the existing
		// instance instead of creating a new one.
		if (Arrays.binarySearch(PTTMoudle.ARRAY_PTT_TYPE, type) >= 0) {// 表示为ptt类型的呼叫
			buttonPTT.performClick();
			pttFragment.OnPTTUserCall(type, level, sessionid, name);
			if (Common.isActivityTop(this, MainActivity.class.getName())) {
				return;
			}
			if (Common.isActivityTop(this, VideoMeetingActivity.class.getName())) {
				return;
			}
			if (Common.isActivityTop(this, VideoChatActivity.class.getName())) {
				return;
			}
			if (Common.isActivityTop(this, VideoMonitorActivity.class.getName())) {
				return;
			}
			Intent mainIntent = new Intent(context, MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(mainIntent);
		} else if (Arrays.binarySearch(PTTMoudle.ARRAY_BROADCAST_TYPE, type) >= 0) {
			broadcastFragment.OnPTTUserCall(type, level,sessionid, name);
		}
	}

	@Subscribe
	public void PTTHandUp(PTTHandUp pttHandUp) {
		Arrays.sort(PTTMoudle.ARRAY_PTT_TYPE);
		Arrays.sort(PTTMoudle.ARRAY_BROADCAST_TYPE);
		int type = pttHandUp.getType();
		int sessionid = pttHandUp.getSessionid();
		if (Arrays.binarySearch(PTTMoudle.ARRAY_PTT_TYPE, type) >= 0) {// 表示为ptt类型的呼叫
			buttonPTT.performClick();
			pttFragment.OnPTTHandup(type, sessionid);
		} else if (Arrays.binarySearch(PTTMoudle.ARRAY_BROADCAST_TYPE, type) >= 0) {
			broadcastFragment.OnPTTHandup(type, sessionid);
		}
	}

	@Subscribe
	public void PTTSendCallResult(PTTSendCallResult pttSendCallResult) {
		int type = pttSendCallResult.getType();
		int errorid = pttSendCallResult.getErrorid();
		int level = pttSendCallResult.getLevel();
		int id = pttSendCallResult.getId();
		Arrays.sort(PTTMoudle.ARRAY_PTT_TYPE);
		Arrays.sort(PTTMoudle.ARRAY_BROADCAST_TYPE);
		if (Arrays.binarySearch(PTTMoudle.ARRAY_PTT_TYPE, type) >= 0) {// 表示为ptt类型的呼叫
			buttonPTT.performClick();
			pttFragment.PTTSendCallResult(type, id, level, errorid);
		} else if (Arrays.binarySearch(PTTMoudle.ARRAY_BROADCAST_TYPE, type) >= 0) {
			broadcastFragment.PTTSendCallResult(type, id, level, errorid);
		}
	}


	// 主线程，服务器离线时每秒提示并倒计时重新登录
	private void mainHandlerInit() {
		// Created in onCreate, so it handles messages on the main thread; the timer thread posts
		// what=4 once a second. Trace from 0: ticks show "(10)" down to "(1)", and at 9 it calls
		// Reconnect and returns to 0, so a reconnect is attempted every 10 seconds. After a failed
		// login timeFlag starts at 10: ticks show the error with "(6)" to "(1)", the tick at 16
		// silently resets to 0, and the reconnect countdown follows.
		mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 4) {// 断开服务器
					if (timeFlag<=9) {

						ToastUtil.showToast(context, "服务器离线，正在重新登录...(" + (10 - timeFlag) + ")");
						if (timeFlag == 9) {
							MyHCVSA.getHCVSA().Reconnect();
							timeFlag = 0;
						} else {
							timeFlag++;
						}
					} else if(timeFlag>9 && timeFlag<16) {
						ToastUtil.showToast(context, errorMessage.getLoginResult(loginResult)+"...(" + (16 - timeFlag) + ")");
						timeFlag++;
					}else {
						timeFlag = 0;
					}
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonNewsRel:
				showFragment(MyConstant.FRAGMENT_NEWS);
				setButton(v);
				break;
			case R.id.buttonMonitorRel:
				showFragment(MyConstant.FRAGMENT_MONITOR);
				setButton(v);
				break;
			case R.id.buttonContactRel:
				showFragment(MyConstant.FRAGMENT_CONTACT);
				// contactFragment is non-null here, because showFragment assigns the field before
				// it returns.
				contactFragment.setmUserDatas(mUserDatas);
				setButton(v);
				break;
			case R.id.buttonDeynaimicRel:
				showFragment(MyConstant.FRAGMENT_MEETING);
				setButton(v);
				break;
			case R.id.buttonSettingRel:
				showFragment(MyConstant.FRAGMENT_SETTING);
				setButton(v);
				break;
			case R.id.buttonPhoneDBRel:
				showFragment(MyConstant.FRAGMENT_PHONE_DB);
				setButton(v);
				break;
			case R.id.buttonPTT:
				showFragment(MyConstant.FRAGMENT_PTT);
				setButton(v);
				break;
			case R.id.buttonMap:
				showFragment(MyConstant.FRAGMENT_MAP);
			    setButton(v);
				break;
			case R.id.buttonBroadcast:
				showFragment(MyConstant.FRAGMENT_BROADCAST);
                setButton(v);
				break;
			default:
				break;
		}
	}

	/**
	 * Hides every fragment created so far, so only the one shown next is visible.
	 */
	public void hideFragments(FragmentTransaction transaction) {
		if (monitorFragment != null) {
			transaction.hide(monitorFragment);
		}
		if (newsFragment != null) {
			transaction.hide(newsFragment);
		}
		if (contactFragment != null) {
			transaction.hide(contactFragment);
		}
		if (meetingFragment != null) {
			transaction.hide(meetingFragment);
		}
		if (settingFragment != null) {
			transaction.hide(settingFragment);
		}
		if (phoneDBFragment != null) {
			transaction.hide(phoneDBFragment);
		}
		if (pttFragment != null) {
			transaction.hide(pttFragment);
		}
		if (mapFragment != null) {
			transaction.hide(mapFragment);
		}
		if (broadcastFragment != null) {
			transaction.hide(broadcastFragment);
		}
	}

	/**
	 * Creates each fragment on its first use and only shows it afterwards, so fragments keep their
	 * state across tab switches. commitAllowingStateLoss lets the switch run even after the state
	 * has been saved, e.g. when a bus event arrives in the background; such a change can be lost
	 * if the activity is restored.
	 */
	public void showFragment(int type) {
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragments(transaction);
		switch (type) {
			case MyConstant.FRAGMENT_MONITOR:
				if (monitorFragment != null) {
					transaction.show(monitorFragment);
				} else {
					monitorFragment = new MonitorFragment();
					transaction.add(R.id.fl_content, monitorFragment, TAG);
				}
				break;
			case MyConstant.FRAGMENT_NEWS:
				if (newsFragment != null) {
					transaction.show(newsFragment);
				} else {
					newsFragment = new NewsFragment();
					transaction.add(R.id.fl_content, newsFragment, TAG);
				}
				break;
			case MyConstant.FRAGMENT_CONTACT:
				if (contactFragment != null) {
					transaction.show(contactFragment);
				} else {
					contactFragment = new ContactFragment();
					transaction.add(R.id.fl_content, contactFragment, TAG);
				}
				break;
			case MyConstant.FRAGMENT_MEETING:
				if (meetingFragment != null) {
					transaction.show(meetingFragment);
				} else {
					meetingFragment = new MeetingFragment();
					transaction.add(R.id.fl_content, meetingFragment, TAG);
				}
				break;
			case MyConstant.FRAGMENT_SETTING:
				if (settingFragment != null) {
					transaction.show(settingFragment);
				} else {
					settingFragment = new SettingFragment();
					transaction.add(R.id.fl_content, settingFragment, TAG);
				}
				break;
			case MyConstant.FRAGMENT_PHONE_DB:
				if (phoneDBFragment != null) {
					transaction.show(phoneDBFragment);
				} else {
					phoneDBFragment = new PhoneDBFragment();
					transaction.add(R.id.fl_content, phoneDBFragment, TAG);
				}
				break;
			case MyConstant.FRAGMENT_PTT:
				if (pttFragment != null) {
					transaction.show(pttFragment);
				} else {
					pttFragment = new PTTFragment();
					transaction.add(R.id.fl_content, pttFragment, TAG);
				}
				break;
			case MyConstant.FRAGMENT_MAP:
				if (mapFragment != null) {
					transaction.show(mapFragment);
				} else {
					mapFragment = new MapFragment();
					transaction.add(R.id.fl_content, mapFragment, TAG);
				}
				break;
			case MyConstant.FRAGMENT_BROADCAST:
				if (broadcastFragment != null) {
					transaction.show(broadcastFragment);
				} else {
					broadcastFragment = new BroadcastFragment();
					transaction.add(R.id.fl_content, broadcastFragment, TAG);
				}
				break;
			default:
				break;
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Re-enables the previous tab container and disables the selected one. Then all icons are
	 * enabled and only the selected tab's icon is disabled, so exactly one tab appears selected.
	 */
	private void setButton(View view) {
		if (currentButton != null && currentButton.getId() != view.getId()) {
			currentButton.setEnabled(true);
		}
		view.setEnabled(false);
		currentButton = view;
		mNews.setEnabled(true);
		mMonitor.setEnabled(true);
		mMap.setEnabled(true);
		mMeeting.setEnabled(true);
		mPhoneDB.setEnabled(true);
		mPTT.setEnabled(true);
		mSetting.setEnabled(true);
		mBroadcast.setEnabled(true);
		mContact.setEnabled(true);
		switch (view.getId()) {
			case R.id.buttonBroadcast:
				mBroadcast.setEnabled(false);
				break;
			case R.id.buttonContactRel:
				mContact.setEnabled(false);
				break;
			case R.id.buttonDeynaimicRel:
				mMeeting.setEnabled(false);
			    break;
			case R.id.buttonMap:
				mMap.setEnabled(false);
				break;
			case R.id.buttonMonitorRel:
				mMonitor.setEnabled(false);
				break;
			case R.id.buttonNewsRel:
				mNews.setEnabled(false);
				break;
			case R.id.buttonPTT:
				mPTT.setEnabled(false);
				break;
			case R.id.buttonPhoneDBRel:
				mPhoneDB.setEnabled(false);
				break;
			case R.id.buttonSettingRel:
				mSetting.setEnabled(false);
				break;
			default:
				break;
		}
	}
	/**
	 * Disconnects the engine, empties the user list and starts the one-second countdown timer if
	 * it is not already running. The timer only posts messages, so the toasts and the Reconnect
	 * call run on the main thread.
	 */
	private void onServerOffline(){
		MyHCVSA.getHCVSA().Disconnect();
		StaticData.getUserBeans().removeAll(StaticData.getUserBeans());
		if (timer == null) {
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 4;
					mainHandler.sendMessage(message);
				}
			};
			timer.schedule(task, 0, 1000);
		}
	}


	/**
	 * Shows the tabs. PTT appears only when the user rights contain the VOICE_TALK bit; e.g. with
	 * rights 0, (0 & VOICE_TALK) differs from VOICE_TALK, so the tab is gone. The broadcast tab's
	 * visibility is not changed here.
	 */
	private void showTab(){
		buttonSettingRel.setVisibility(View.VISIBLE);
		buttonMonitorRel.setVisibility(View.VISIBLE);
		buttonNewsRel.setVisibility(View.VISIBLE);
		buttonDeynaimicRel.setVisibility(View.VISIBLE);
		buttonContactRel.setVisibility(View.VISIBLE);
		buttonPhoneDBRel.setVisibility(View.VISIBLE);
		// 有PTT权限时才显示PTT按钮
		if((StaticData.MY_USERRIGHT&MyConstant.VOICE_TALK)==MyConstant.VOICE_TALK){
			buttonPTT.setVisibility(View.VISIBLE);
		}else{
			buttonPTT.setVisibility(View.GONE);
		}
		buttonMap.setVisibility(View.VISIBLE);
	}
	private void showButton() {
		// Clicking contact, monitor, broadcast and PTT creates those fragments. PTT and broadcast
		// events need them to exist, and the contact and monitor fragments report back to start
		// login. The last click picks the landing tab: monitor for user type 0, contact otherwise.
		// userTypeChanged then hides one tab.
		showTab();
		buttonContactRel.performClick();
		buttonMonitorRel.performClick();
		buttonBroadcast.performClick();
		buttonPTT.performClick();
		// 前端人员没有监控页，停在联系人页
		if (userConfig.getUserType() == 0) {
			buttonMonitorRel.performClick();
		} else {
			buttonContactRel.performClick();
		}
	    userTypeChanged();
	}
	/**
	 * Runs after showTab has made everything visible: user type 0 loses the phone book tab, and
	 * every other type loses the monitor tab.
	 */
	private void userTypeChanged(){
        if(userConfig.getUserType()==0){
        	buttonPhoneDBRel.setVisibility(View.GONE);
		}else{
        	buttonMonitorRel.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without key repeat opens the exit confirmation instead of finishing; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出
	 */
	public void exit() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.is_exit));
		builder.setTitle(getResources().getString(R.string.exit_app));
		builder.setPositiveButton(getResources().getString(R.string.exit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MyHCVSA.getHCVSA().OnCMSDestroy();
						finish();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	public void logout() {
		MyHCVSA.getHCVSA().OnCMSDestroy();
		startActivity(new Intent(this, LoginActivity.class));
		this.finish();
	}

	@Override
	public void onPTTDown() {
		// In simplex talk mode the hardware key is ignored while a conversation, video chat or
		// meeting activity is running; in the other modes it always goes to PTT. Otherwise the
		// screen is woken, the PTT tab is shown and the key press is forwarded.
		if(userConfig.getTalkTypePosition()==MyConstant.CONFIG_TALK_TYPE_SIMPLEX){
			if (SystemMethod.isActivityRunning(MainActivity.this, UserConversationActivity.class.getName())) {
				return;
			}
			if (SystemMethod.isActivityRunning(MainActivity.this, VideoChatActivity.class.getName())) {
				return;
			}
			if (SystemMethod.isActivityRunning(MainActivity.this, VideoMeetingActivity.class.getName())) {
				return;
			}
		}
		Common.wakeUpAndUnlock(context, true);
		buttonPTT.performClick();
		pttFragment.performPTTDown();
	}
	@Override
	public void onPTTUp() {
		// Applies the same simplex checks as onPTTDown, so a release is dropped in the same cases;
		// there is no wake-up on release.
		if(userConfig.getTalkTypePosition()==MyConstant.CONFIG_TALK_TYPE_SIMPLEX){
			if (SystemMethod.isActivityRunning(MainActivity.this, UserConversationActivity.class.getName())) {
				return;
			}
			if (SystemMethod.isActivityRunning(MainActivity.this, VideoChatActivity.class.getName())) {
				return;
			}
			if (SystemMethod.isActivityRunning(MainActivity.this, VideoMeetingActivity.class.getName())) {
				return;
			}
		}
		buttonPTT.performClick();
		pttFragment.performPTTUp();
	}

	@Override
	public void onUserTypeChanged(int type) {
		showTab();
		userTypeChanged();
		}

	@Override
	public void onDeviceListInitOK() {
		isDeviceListFragmentInit = true;
		if(isUserListFragmentInit){
			checkLogin();
		}
	}

	@Override
	public void onUserListInitOK() {
		isUserListFragmentInit = true;
		if(isDeviceListFragmentInit){
			checkLogin();
		}
	}

	// 广播弹幕服务
	private DanmakuService danmakuService;
	/**
	 * Result of the last bindService call, used so danmakuServiceUnit only unbinds after a
	 * successful bind.
	 */
	private boolean danmakuBound;
	@Subscribe
	public void StartBroadcastMessage(StartBroadcastMessage startBroadcastMessage) {
		LogUnti.d("StartBroadcastMessage ="+startBroadcastMessage.getMessageBroadcasts().length);
		Intent intent = new Intent(this, DanmakuService.class);//申请服务
		intent.putExtra("datas", startBroadcastMessage.getMessageBroadcasts());
		danmakuBound = bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
		if(danmakuService!=null){
			danmakuService.clearDanmaku();
			for (int i=0;i<startBroadcastMessage.getMessageBroadcasts().length;i++) {
				if (!DanmakuService.isOutOfTime(startBroadcastMessage.getMessageBroadcasts()[i])) {
					danmakuService.addDanmaku(false,startBroadcastMessage.getMessageBroadcasts()[i].getMessage());
				}
			}
		}

	}
	private void danmakuServiceUnit(){
		// unbindService throws when the connection is not bound, hence the flag check and the
		// catch.
		if(mServiceConnection!=null&&danmakuBound) {
			try {
				unbindService(mServiceConnection);
				danmakuBound = false;
				danmakuService = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Subscribe
	public void StartBroadcastAudio(StartBroadcastAudio startBroadcastAudio) {
		if(startBroadcastAudio.getType()==1){
			User user = MyHCVSA.getHCVSA().getUserSessionMoudle().FindUserSession(startBroadcastAudio.getUser_sessionid());
			if(user!=null) {
				CustomDialog.Builder builder = new CustomDialog.Builder(MyActivityManager.getInstance().getCurrentActivity());
				builder.setMessage("收到来自“"+user.getName()+"”的语音广播");
				builder.setTitle("语音广播");
				dialog = builder.create();
				dialog.show();
			}
		}else{
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
		}
	}
	@Subscribe
	public void StopBroadcastMessage(StopBroadcastMessage stopBroadcastMessage) {
		danmakuServiceUnit();
	}
	/**
	 * The only place danmakuService is set; it uses the local binder returned by DanmakuService.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// 由于没有进程间通信，所以只有强制转换
			DanmakuService.MyBinder myBinder = (DanmakuService.MyBinder) service;
			danmakuService = myBinder.getService();

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
	BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		// Posts each location fix to the server. A coordinate of 0, which is also the default when
		// an extra is missing, skips the upload.
		@Override
		public void onReceive(Context context, Intent intent) {
			double lon, lat;
			lon = intent.getDoubleExtra("lon", 0);
			lat = intent.getDoubleExtra("lat", 0);
			if (lon != 0 && lat != 0) {
				String url = String.format("http://%s:%d" + "/location/notifyPosition", serverip, webPort);
				OkHttpClient okHttpClient = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
						.add("userid", String.valueOf(MyHCVSA.getHCVSA().getUserSessionMoudle().GetMyUserid()))
						.add("lon", String.valueOf(lon))
						.add("lat", String.valueOf(lat)).build();
				final Request request = new Request.Builder().url(url).post(formBody).build();
				Call call = okHttpClient.newCall(request);
				// enqueue runs the request off the main thread; a failure is only logged and the
				// fix is not retried.
				call.enqueue(new okhttp3.Callback() {

					@Override
					public void onFailure(@NotNull Call call, @NotNull IOException e) {
						Log.d(TAG, "onFailure: ");
					}

					@Override
					public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
						// The response is closed to release the connection, since its body is not
						// read.
						response.close();
					}
				});
			}
		}
	};

}
