/*
 * Shows live video from one channel and lets the user switch stream quality, fit mode, mute, talk
 * and decoder, capture a frame, and steer a pan-tilt camera with buttons, swipes and pinches.
 * onCreate reads intent extras and the saved UserConfig, binds the views, and creates the
 * VideoPlay renderer. It then starts a one-second Timer whose messages reach the UI thread through
 * myHandler, and opens the channel. onDestroy stops the timer, stops any talk, closes the channel
 * and leaves the event bus. Bus events and toggles write the status line or the current* fields,
 * and toggles save those fields back through SharedPreUtil; the renderer's resize callback and
 * orientation changes both recompute the video box in displayTypeChanged.
 */
package com.pelrivex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.Common;
import com.pelrivex.common.CustomDialog;
import com.pelrivex.common.MyActivityManager;
import com.pelrivex.common.MyConstant;
import com.pelrivex.common.StaticData;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.util.ToastUtil;
import com.pelrivex.view.WhiteBoardPopupwindow;

import hcvs.hcvsa.HCVSA;
import hcvs.myhcvsa.MyHCVSA;
import hcvs.myhcvsa.OnVTDUConnectInfo;
import hcvs.myhcvsa.StartTalkFailed;
import hcvs.myhcvsa.StartTalkSucceed;
import hcvs.videorender.VideoPlay;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放类
 */
public class VideoMonitorActivity extends Activity implements View.OnClickListener, View.OnTouchListener, VideoPlay.VideoPlayEvent

{


	
	/**
	 * Holds HCVSA.TB_STREAM_TYPE_MAIN or TB_STREAM_TYPE_SUB. It is passed to
	 * RequestCMSOpenChannel, flipped by the definition button and saved back to UserConfig.
	 */
	private int currentStreamType;  //码流类型  1:标清码流 0：高清码流  
	/**
	 * Only 0 and 1 get a label in textInit; displayTypeChanged fills the parent for 0 and uses the
	 * aspect-fit branch for any other value.
	 */
	private int currentDisplayType;  //显示类型 0：全屏 1：按比例
	/**
	 * Compared with VideoPlay.VIDEO_SOFT_DECODE in decodeTypeChanged; every other value starts
	 * hardware decoding.
	 */
	private int currentDecodeType;   // 解码类型 
	/**
	 * Created in init on videoPlayRel; displayTypeChanged reads its m_width/m_height, and
	 * closeChannel finalizes it.
	 */
	private VideoPlay videoPlay;

	private TextView textTitle;
	private TextView textTime;
	private TextView textYear;
	private TextView textDefinition;
	private TextView textMessage;
	private TextView textIsMute;
	private TextView textDisplayType;
	private TextView textDecodeType;


	private RelativeLayout videoMonitorRel;
	private RelativeLayout videoPlayRel;
	private RelativeLayout relBtnPTZ;
	private RelativeLayout relBtnDefinition;
	private RelativeLayout relBtnDisplayType;
	private RelativeLayout relBtnTalk;
	private RelativeLayout relTopTitle;
	private RelativeLayout relPtz;
	private RelativeLayout relBtnBack;
	private RelativeLayout relBtnMute;
	private RelativeLayout relBtnDecodeType;
	private RelativeLayout relBtnSavePic;

	private ImageButton ptzUpButton;
	private ImageButton ptzDownButton;
	private ImageButton ptzLeftButton;
	private ImageButton ptzRightButton;
	private ImageButton ptzAutoButton;
	private ImageButton videoFSButton;
	private ImageButton videoFBButton;
	private ImageButton videoHSButton;
	private ImageButton videoHBButton;
	private ImageButton videoDNButton;
	private ImageButton videoDFButton;
	private ImageButton videoWiperButton;
	private ImageButton videoSpotlightButton;
	private ImageButton setPrepointButton;
	private ImageButton doPrepointButton;



	private LinearLayout linBottomMenu;

	/**
	 * Built once in popupWindowInit and reused by both prepoint buttons.
	 */
	private PopupWindow popupWindow;

	private SeekBar ptzSeekBar;

	/**
	 * Null while no timer runs: timerInit creates one only when null, and timerUnit cancels it and
	 * sets it back to null.
	 */
	private Timer timer;

	private int channelid; // 通道ID
	private int deviceid; //逻辑id，用于对讲
	private Context context;
	/**
	 * Ticks since the status text was last set; setNetInfoText resets it to 0 and the timer task
	 * clears the text when it reads exactly 5.
	 */
	private int iTime = 0;

	private String name;

	/**
	 * Stays null until the runnable posted in onCreate runs; the save-picture button shows it.
	 */
	private WhiteBoardPopupwindow whiteBoardPopupwindow;

	/**
	 * Built on the UI thread in handlerInit so messages sent from the Timer thread update views on
	 * the UI thread.
	 */
	private Handler myHandler = null; // 创建一个Handler对象

	/**
	 * Holds the PTZ command sent by the preset buttons; the prepoint buttons set it before showing
	 * the popup, and it is 0 until one of them is pressed.
	 */
	private int prepointType = 0;// 1为设置预置点，2为调用预置点
	/**
	 * Range 0..100 to match the seek bar; sent as the last argument of every SendPTZCommand.
	 */
	private int ptzSpeed;
	/**
	 * 1 means muted. textInit treats any other value as unmuted, and the mute toggle turns 1 into
	 * 0 and anything else into 1.
	 */
	private int isMute;
	/**
	 * Always starts false; closeChannel reads it to stop a talk that is still running.
	 */
	private boolean isTalk;
	
	/**
	 * Loaded once in configInit; each toggle mutates it and writes the whole object back with
	 * putUserConfig.
	 */
	private UserConfig userConfig;
	/**
	 * The intent value is overwritten: openChannel sets it true and closeChannel sets it false.
	 */
	private boolean channeLIsOpen;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// configInit calls requestWindowFeature, which Android only accepts before content is set,
		// so it must run before setContentView.
		configInit();
		setContentView(R.layout.video_monitor);
		super.onCreate(savedInstanceState);
		// Registration lets the event bus deliver to the @Subscribe methods below; onDestroy
		// unregisters.
		BusProvider.getInstance().register(this);
		// Order matters: init needs the bound views, openChannel needs the videoPlay made by init,
		// and handlerInit must come before timerInit because the timer's first run is immediate
		// and posts to myHandler.
		findView();
		init();
		handlerInit();
		timerInit();
		openChannel();
		// Deferred to the UI queue, so the white board popup is built after onCreate returns.
		videoMonitorRel.post(new Runnable() {  

			@Override
			public void run() {
				whiteBoardPopupwindow = new WhiteBoardPopupwindow(
						VideoMonitorActivity.this);   
			}
		});
	
	}

	@Override
	protected void onResume() {
		
		MyActivityManager.getInstance().setCurrentActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The timer is stopped first so no clock messages arrive after the channel and renderer
		// are torn down.
		timerUnit();
		closeChannel();
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes the video box for the new screen size from the last known video size; in
		// aspect mode nothing changes while that size is still 0.
		displayTypeChanged(videoPlay.m_width,videoPlay.m_height);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first back press opens the close confirmation instead of finishing directly.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void findView() {
		textTitle = (TextView) findViewById(R.id.textTitle);
		textTime = (TextView) findViewById(R.id.textTime);
		textYear = (TextView) findViewById(R.id.textYear);
		textDefinition = (TextView) findViewById(R.id.textDefinition);
		textMessage = (TextView) findViewById(R.id.textMessage);
		textIsMute = (TextView) findViewById(R.id.textIsMute);
		textDisplayType = (TextView) findViewById(R.id.textDisplayType);
		textDecodeType = (TextView) findViewById(R.id.textDecodeType);
		videoMonitorRel = (RelativeLayout) findViewById(R.id.videoMonitorRel);
		videoPlayRel = (RelativeLayout) findViewById(R.id.videoPlayRel);
		relBtnPTZ = (RelativeLayout) findViewById(R.id.relBtnPTZ);
		relBtnDefinition = (RelativeLayout) findViewById(R.id.relBtnDefinition);
		relBtnDisplayType = (RelativeLayout) findViewById(R.id.relBtnDisplayType);
		relBtnTalk = (RelativeLayout) findViewById(R.id.relBtnTalk);
		relTopTitle = (RelativeLayout) findViewById(R.id.relTopTitle);
		relPtz = (RelativeLayout) findViewById(R.id.relPtz);
		relBtnBack = (RelativeLayout) findViewById(R.id.relBtnBack);
		relBtnDecodeType = (RelativeLayout) findViewById(R.id.relBtnDecodeType);
		relBtnMute = (RelativeLayout) findViewById(R.id.relBtnMute);
		relBtnSavePic = (RelativeLayout) findViewById(R.id.relBtnSavePic);
		
		
		ptzUpButton = (ImageButton) findViewById(R.id.ptzUpButton);
		ptzDownButton = (ImageButton) findViewById(R.id.ptzDownButton);
		ptzLeftButton = (ImageButton) findViewById(R.id.ptzLeftButton);
		ptzRightButton = (ImageButton) findViewById(R.id.ptzRightButton);
		ptzAutoButton = (ImageButton) findViewById(R.id.ptzAutoButton);
		videoFSButton = (ImageButton) findViewById(R.id.videoFSButton);
		videoFBButton = (ImageButton) findViewById(R.id.videoFBButton);
		videoHSButton = (ImageButton) findViewById(R.id.videoHSButton);
		videoHBButton = (ImageButton) findViewById(R.id.videoHBButton);
		videoDNButton = (ImageButton) findViewById(R.id.videoDNButton);
		videoDFButton = (ImageButton) findViewById(R.id.videoDFButton);
		videoWiperButton = (ImageButton) findViewById(R.id.videoWiperButton);
		videoSpotlightButton = (ImageButton) findViewById(R.id.videoSpotlightButton);
		setPrepointButton = (ImageButton) findViewById(R.id.setPrepointButton);
		doPrepointButton = (ImageButton) findViewById(R.id.doPrepointButton);
		
		ptzSeekBar = (SeekBar) findViewById(R.id.ptzSeekBar);
		linBottomMenu = (LinearLayout) findViewById(R.id.linBottomMenu);

		// 将监听函数和对应的按钮绑定
		relBtnPTZ.setOnClickListener(this);
		relBtnDefinition.setOnClickListener(this);
		relBtnDisplayType.setOnClickListener(this);
		relBtnTalk.setOnClickListener(this);
		relBtnBack.setOnClickListener(this);
		relPtz.setOnClickListener(this);
		relBtnMute.setOnClickListener(this);
		relBtnDecodeType.setOnClickListener(this);
		relBtnSavePic.setOnClickListener(this);

		// The video area gets its own gesture listener for swipe pan-tilt, pinch zoom and
		// tap-to-toggle menus.
		videoMonitorRel.setOnTouchListener(new videoPlayRelOnTouchListener());

		// Pan-tilt and lens buttons use touch rather than click so that press sends a start
		// command and release sends the matching stop.
		ptzUpButton.setOnTouchListener(this);
		ptzDownButton.setOnTouchListener(this);
		ptzLeftButton.setOnTouchListener(this);
		ptzRightButton.setOnTouchListener(this);
		ptzAutoButton.setOnTouchListener(this);
		videoFSButton.setOnTouchListener(this);
		videoFBButton.setOnTouchListener(this);
		videoHSButton.setOnTouchListener(this);
		videoHBButton.setOnTouchListener(this);
		videoDNButton.setOnTouchListener(this);
		videoDFButton.setOnTouchListener(this);
		videoWiperButton.setOnClickListener(this);
		videoSpotlightButton.setOnClickListener(this);
		setPrepointButton.setOnClickListener(this);
		doPrepointButton.setOnClickListener(this);


		// The range of 0..100 matches ptzSpeed, and the initial position is the saved speed.
		ptzSeekBar.setMax(100);
		ptzSeekBar.setProgress(ptzSpeed);
		ptzSeekBar.setOnSeekBarChangeListener(new ptzSeekBarChangeListener());

	}


	private void configInit() {
		context = this;

		Intent intent = getIntent();
		// A missing extra yields 0, which is then used as the channel id.
		channelid = intent.getIntExtra("channelid", 0); // 获取前一个列表中视频通道的ID,用于下面的“openChannel()”函数中打开视频
		deviceid = intent.getIntExtra("deviceid", 0); // 获取设备的逻辑ID,用于对讲
		name = intent.getStringExtra("name"); // 获取前一个列表中视频设备的名字,用于显示视频窗口的标题名称
		// Defaults to false when the extra is absent.
		channeLIsOpen=intent.getBooleanExtra("channeLIsOpen", false);
		userConfig=SharedPreUtil.getInstance().getUserConfig();
		
		currentStreamType = userConfig.getMonitorStreamType();
		currentDisplayType = userConfig.getMonitorDisplayType();
		currentDecodeType = userConfig.getDecodeType();
		
		ptzSpeed=userConfig.getMonitorPtzSpeed();
		
		isMute=userConfig.getMonitorIsMute();
		isTalk=false;
		
		// Must precede setContentView, which onCreate guarantees by calling configInit first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉窗口标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	private void init() {
		// The decoder is chosen from the saved config, which equals currentDecodeType at this
		// point.
		videoPlay = new VideoPlay(context,videoPlayRel,userConfig.getDecodeType());
		videoPlay.setVideoPlayEvent(this);//设置回调
		textTitle.setText(name);
		// The mute state is set through a static call on HCVSA.
		HCVSA.SetAudioPlayMute(isMute);//音频播放是否需要静音，0：不需要；1：需要
		textInit();
		popupWindowInit();
		
		// 没有云台控制权限时隐藏云台按钮
		if ( (StaticData.MY_USERRIGHT & MyConstant.PTZ_CTRL) != MyConstant.PTZ_CTRL) {
			relBtnPTZ.setVisibility(View.GONE);
		}

	}
	
	
	/**
	 * 设置值
	 */
	private void textInit(){

		// Refreshes every label and button background from the current fields; it is called after
		// each toggle, and a value outside the known cases leaves that label as it was.
		switch (currentDisplayType) {
		case 0:
			textDisplayType.setText("全屏");
			break;
		case 1:
			textDisplayType.setText("按比例");
			break;
		default:
			break;
		}


		switch (currentStreamType) {
		case HCVSA.TB_STREAM_TYPE_MAIN:
			textDefinition.setText("高清");

			break;
		case HCVSA.TB_STREAM_TYPE_SUB:
			textDefinition.setText("标清");

			break;
		default:
			break;
		}
		
		switch (currentDecodeType) {
		case VideoPlay.VIDEO_SOFT_DECODE:
			textDecodeType.setText("软解码");

			break;
		case VideoPlay.VIDEO_HARDWARE_DECODE:
			textDecodeType.setText("硬解码");

			break;
		default:
			break;
		}
		
		if(isMute==1){
			textIsMute.setText("静音");
			relBtnMute.setBackgroundResource(R.drawable.shape_rel_button_red);
		}else{
			textIsMute.setText("开音");
			relBtnMute.setBackgroundResource(R.drawable.shape_rel_button_normal);
		}

		if(isTalk){
			relBtnTalk.setBackgroundResource(R.drawable.shape_rel_button_green);
		}else{
			relBtnTalk.setBackgroundResource(R.drawable.shape_rel_button_normal);
		}
	}
	
	// 接收来自Moudle的网络消息,并在界面上显示相关信息
		@Subscribe
		public void OnVTDUConnectInfo(OnVTDUConnectInfo onVTDUConnectInfo) {
			    String Info=onVTDUConnectInfo.getLogString();
				int iChannelID=onVTDUConnectInfo.getChannelid();
	
				// Only type-2 info for this activity's channel reaches the status line; everything
				// else is dropped.
				if(onVTDUConnectInfo.getType() == 2 &&iChannelID==channelid)
				{
				setNetInfoText(Info);
				}
		}
		@Subscribe
		public void StartTalkSucceed(StartTalkSucceed startTalkSucceed) {
			// Shown through setNetInfoText, so the text clears about five ticks later like any
			// other status.
			setNetInfoText("对讲成功！");
		}
		@Subscribe
		public void StartTalkFailed(StartTalkFailed startTalkFailed) {
			setNetInfoText("对讲失败！该设备可能不支持对讲！");
		}	
		
	private void handlerInit() {
		// 创建一个Handler对象，更新日期时间显示，并清除过期的提示信息

		myHandler = new Handler() {
			// what 100 carries the "year" and "time" strings from the timer task; what 200 empties
			// the status text.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					Bundle data = msg.getData();
					textYear.setText(data.getString("year"));
					textTime.setText(data.getString("time"));
					break;
				case 200:

					textMessage.setText("");
					break;
				

				default:
					break;
				}

			}
		};
	}
	
	private void timerInit() {
		if (timer == null) {
			timer = new Timer(); // java里面的定时器，可以设定定时任务
			// Runs at once and then every 1000 ms on the Timer's background thread, so it touches
			// no views itself and only sends messages.
			timer.schedule(new TimerTask() {

				public void run() { // 新定时任务线程
					SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd",
							Locale.getDefault());
					SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss",
							Locale.getDefault());
					String year = yearFormat.format(new Date());
					String time = timeFormat.format(new Date());

					Message msg = new Message(); // 实例化一个消息对象
					Bundle data = new Bundle(); // 消息附加携带的参数
					data.putString("year", year);
					data.putString("time", time);
					msg.what = 100;// 消息what属性值，为每个消息增加一个特定的编码便于识别
					msg.setData(data);

					myHandler.sendMessage(msg); // handler对象发送消息

					// 提示信息显示5秒后清除
					if (iTime == 5) {

						Message clearMsg = new Message(); // 实例化一个消息对象
						clearMsg.what = 200;// 消息what属性值，为每个消息增加一个特定的编码便于识别
						myHandler.sendMessage(clearMsg); // handler对象发送消息

					}

					// The counter keeps growing past 5, so no further clear is sent until
					// setNetInfoText resets it.
					iTime++;

				}
			}, 0, 1000);
		}
	}
	
	private void timerUnit(){
		if (timer != null) {
			// cancel stops future runs, purge drops the cancelled task, and the null lets
			// timerInit start a fresh timer.
			timer.cancel();// 结束计时器线程
			timer.purge(); // 从计时器队列中移除所有已取消的任务。
			timer = null;
		}
	}
	private void popupWindowInit(){
		if (popupWindow == null) {
			View popupWindowContentView = LayoutInflater.from(this).inflate(
					R.layout.video_popupwindow, null);
			LinearLayout popupLin1 = (LinearLayout) popupWindowContentView
					.findViewById(R.id.popupLin1);
			LinearLayout popupLin2 = (LinearLayout) popupWindowContentView
					.findViewById(R.id.popupLin2);
			LinearLayout popupLin3 = (LinearLayout) popupWindowContentView
					.findViewById(R.id.popupLin3);

			// Creates preset buttons 1 to 15, labelled with their own number.
			for (int i = 1; i <= 15; i++) {
				Button presetButton = new Button(context);
				presetButton.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				presetButton.setText(String.valueOf(i));

				presetButton.setTextAppearance(context, R.style.MyButtonStyle);
				presetButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The preset number is read back from the button label, so the label must
						// stay plain digits.
						int preset = Integer
								.parseInt((String) ((Button) v).getText());

						// Sends whichever prepoint command was chosen last, together with the
						// tapped preset number and the current speed.
						MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, prepointType, preset, ptzSpeed);
					}
				});
				// Five buttons per row: 1 to 5 go in popupLin1, 6 to 10 in popupLin2 and 11 to 15
				// in popupLin3, so button 7 lands in the second row.
				if (i <= 5) {
					popupLin1.addView(presetButton);
				} else if (i <= 10) {
					popupLin2.addView(presetButton);
				} else {
					popupLin3.addView(presetButton);
				}
			}

			popupWindow = new PopupWindow(context);

			popupWindow.setFocusable(true);

			popupWindow.setContentView(popupWindowContentView);

			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			// Touching the content outside a button closes the popup; returning false lets the
			// event continue.
			popupWindowContentView.setOnTouchListener(new View.OnTouchListener() {  

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					return false;
				}
			});
		}
	}
	private void showPopupWindow(View v){
		
		// Pressing either prepoint button while the popup is open closes it instead of reopening
		// it.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			
		}else{
			 // The view only supplies the window; the popup is placed at the bottom of that
			 // window.
			 popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0); 
		}
	}
	
	private void openChannel(){
		
		// Opens with the current stream type, then decodeTypeChanged starts the renderer with the
		// current decode mode.
		MyHCVSA.getHCVSA().getMonitorMoudle().RequestCMSOpenChannel(0,0, channelid, currentStreamType, false);			
		channeLIsOpen=true;	
		decodeTypeChanged();
	}
	private void closeChannel(){
		// A running talk is stopped before the channel is closed, and the renderer is finalized
		// last.
		if(isTalk){
			MyHCVSA.getHCVSA().getMonitorMoudle().RequestStopTalk(deviceid);
		}
		MyHCVSA.getHCVSA().getMonitorMoudle().RequestCloseChannel(channelid);					
		channeLIsOpen=false;
		videoPlay.finalize();
		 
	}
	
	/**
	 * The null check covers bus events delivered before findView runs, because onCreate registers
	 * on the bus first.
	 */
	protected void setNetInfoText(String netInfo){
		if (textMessage != null) {
			// Resetting the counter restarts the five-tick display window for the new text.
			iTime = 0;
			textMessage.setText(Common.ToDBC(netInfo));
		}
	
	}

	/**
	 * Asks for confirmation; OK calls finish, which leads to onDestroy closing the channel.
	 */
	public void exit() {

		String str = "您真的要关闭“" + name + "”?";
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle(getResources().getString(R.string.close_video));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();						
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
		

	}

	/**
	 * Gestures on the video area: mode counts fingers (1 on down, +1 per extra pointer, -1 per
	 * pointer up, 0 on the last up). A 50-pixel swipe from the down point moves the camera,
	 * lifting the finger stops it, a pinch zooms, and a plain tap toggles the menus.
	 */
	class videoPlayRelOnTouchListener implements View.OnTouchListener {

		 private int mode = 0;//初始状态
	     /**
	      * Set once a swipe has sent a move command, so the release sends stop commands instead of
	      * counting as a tap.
	      */
	     boolean isPTZ=false;
	     /**
	      * x1/y1 are the finger-down origin; x2/y2 are the latest move position.
	      */
	     float x1=0;
    	 float x2=0;	       	      	    	 
    	 float y1=0;
    	 float y2=0;	  
    	 
    	 boolean isZoom=false;
	     /**
	      * Baseline finger spacing, updated after each counted pinch step.
	      */
	     float oldDist;	     

		@Override
		
		public boolean onTouch(View v, MotionEvent event) {
			
			// Masking removes the pointer index, so the POINTER_DOWN and POINTER_UP cases match
			// for any finger.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:	
				mode = 1;
				x1=event.getX();
				y1=event.getY();
				break;
			case MotionEvent.ACTION_UP:
				  
				// After a swipe, all four stop commands are sent because the direction of movement
				// is not recorded.
				if(isPTZ){
					if( (StaticData.MY_USERRIGHT & MyConstant.PTZ_CTRL) != MyConstant.PTZ_CTRL){
						break;
					}
					// 停止下、左、右、上方向的转动
					MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_DOWN, 0, ptzSpeed);
					MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_LEFT, 0, ptzSpeed);
					MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_RIGHT, 0, ptzSpeed);
					MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_UP, 0, ptzSpeed);
					
					isPTZ=false;
					
				}else{					
					// When the PTZ panel is hidden, a tap shows or hides the title, bottom menu
					// and decode button together; when the panel is shown, a tap hides it and
					// resets its button background.
					if(relPtz.getVisibility()==View.GONE){
						if(relTopTitle.getVisibility()==View.GONE){
							relTopTitle.setVisibility(View.VISIBLE);
							linBottomMenu.setVisibility(View.VISIBLE);
							relBtnDecodeType.setVisibility(View.VISIBLE);
						}else{
							
							relTopTitle.setVisibility(View.GONE);
							linBottomMenu.setVisibility(View.GONE);
							relBtnDecodeType.setVisibility(View.GONE);
						}

					}else{
						relPtz.setVisibility(View.GONE);
						relBtnPTZ.setBackgroundResource(R.drawable.shape_rel_button_normal);
					}
				}
				
				mode = 0;
				break;
				
	        case MotionEvent.ACTION_POINTER_DOWN:	        	
	        	// Without the PTZ right, extra fingers are not counted, so mode never reaches 2
	        	// and no pinch zoom happens.
	        	if( (StaticData.MY_USERRIGHT & MyConstant.PTZ_CTRL) != MyConstant.PTZ_CTRL){
					break;
				}
	            // The spacing when the second finger lands becomes the pinch baseline.
	            oldDist = spacing(event);

	            mode += 1;
	            break;
	        case MotionEvent.ACTION_POINTER_UP:
	        	if( (StaticData.MY_USERRIGHT & MyConstant.PTZ_CTRL) != MyConstant.PTZ_CTRL){
					break;
				}
	        	// Lifting any finger ends a zoom, and both stop commands are sent because the
	        	// direction is not recorded.
	        	if(isZoom){
	        		// 停止变倍
	        		MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_DN, 0, ptzSpeed);
					MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_DF, 0, ptzSpeed);
					isZoom=false;
	        	}
	        
	            mode -= 1;
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	
	        	if( (StaticData.MY_USERRIGHT & MyConstant.PTZ_CTRL) != MyConstant.PTZ_CTRL){
					break;
				}
	            // Screen y grows downward, so y1-y2 > 50 means an upward swipe. The tests run in
	            // the order up, down, left, right and the first match wins, so 60 px up and 80 px
	            // right sends UP. The command repeats on every move event past the threshold.
	            if (mode == 1) { //单指操作	                	                
	                x2=event.getX();
	        		y2=event.getY();
	        		if(y1-y2>50){	
	        			isPTZ=true;
	        			MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_UP, 0, ptzSpeed);
	        		}else if(y2-y1>50){
	        			isPTZ=true;
		        		MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_DOWN, 0, ptzSpeed);
	        		}else if(x1-x2>50){
	        			isPTZ=true;
		        		MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_LEFT, 0, ptzSpeed);
	        		}else if(x2-x1>50){
	        			isPTZ=true;
		        		MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_RIGHT, 0, ptzSpeed);
	        		}
	            } 
	            //双指操作	            
	        	if (mode >= 2) {	        		
	        		float newDist = spacing(event);	        		
                    if ( newDist > oldDist+1) {
                        zoom(newDist/oldDist);
                        oldDist=newDist;
                        // isZoom makes only the first zoom direction of a gesture send a command,
                        // 105 when spreading and 106 when pinching, until a finger is lifted.
                        if (!isZoom) {
                        	MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_DN, 0, ptzSpeed);
						}
                        isZoom=true;
                        
                    } 
                    // Because the previous branch already set oldDist to newDist, at most one of
                    // the two branches runs per move event.
                    if (newDist < oldDist-1) {
                        zoom(newDist/oldDist);
                        oldDist=newDist;
                        if (!isZoom) {
                        	MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_DF, 0, ptzSpeed);
						}
                        isZoom=true;
                    }
	            }
	            	
	            break;

			}
			return false;
		}

	}
	
	
	//计算两指间距
	private float spacing(MotionEvent event) {
        // Uses pointers 0 and 1 only, so the event must hold at least two pointers; the result is
        // their straight-line distance.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    //伸缩时操作
    private void zoom(float size){
    	// Only logs the spacing ratio.
    	Log.i("fff", size+"");
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.relBtnPTZ:
			
			// Toggles the pan-tilt panel and marks the button gray while the panel is open.
			if(relPtz.getVisibility()==View.GONE){
				relPtz.setVisibility(View.VISIBLE);
				relBtnPTZ.setBackgroundResource(R.drawable.shape_rel_button_gray);
			}else{
				relPtz.setVisibility(View.GONE);
				relBtnPTZ.setBackgroundResource(R.drawable.shape_rel_button_normal);
			}
			
			break;
		case R.id.relBtnSavePic:{
						
			// A fixed file on external storage; deleting it first keeps decodeFile from reading an
			// older capture.
			String saveUrl=Environment.getExternalStorageDirectory().getAbsolutePath()+"/temp_print.jpg";
			
			File file=new File(saveUrl);
			if(file.exists()){
				file.delete();
			}
			
			MyHCVSA.getHCVSA().getMonitorMoudle().SaveToBitmap(1, channelid, 0, saveUrl);
			// Decoded right after SaveToBitmap returns; if no file was written, decodeFile returns
			// null and the failure toast is shown.
			Bitmap bitmap=BitmapFactory.decodeFile(saveUrl);
			
			if(bitmap!=null){

				// Relies on the popup created by the runnable posted in onCreate.
				whiteBoardPopupwindow.show(videoMonitorRel, bitmap);
				
				ToastUtil.showToast(this, "成功！");
			}else{
				ToastUtil.showToast(this, "失败！");
			}
			break;
			}
			
		case R.id.relBtnDefinition:
			
			// Any value other than MAIN becomes MAIN. The channel is closed and reopened so the
			// new stream type takes effect.
			if (currentStreamType == HCVSA.TB_STREAM_TYPE_MAIN) {
				currentStreamType = HCVSA.TB_STREAM_TYPE_SUB;
			} else {
				currentStreamType = HCVSA.TB_STREAM_TYPE_MAIN;
			}

			MyHCVSA.getHCVSA().getMonitorMoudle().RequestCloseChannel(channelid);							
			MyHCVSA.getHCVSA().getMonitorMoudle().RequestCMSOpenChannel(0,0, channelid, currentStreamType, false);			

			textInit();
			// Saved so the next time the activity opens it uses this stream.
			userConfig.setMonitorStreamType(currentStreamType);
			SharedPreUtil.getInstance().putUserConfig(userConfig);
			break;
		case R.id.relBtnDisplayType:
			
			// Any non-zero value becomes 0.
			if (currentDisplayType == 0) {
				currentDisplayType = 1;
			} else {
				currentDisplayType = 0;
			}
			
			// Uses the renderer's current video size; in aspect mode nothing changes until that
			// size is known.
			displayTypeChanged(videoPlay.m_width,  videoPlay.m_height); 
			textInit();
			userConfig.setMonitorDisplayType(currentDisplayType);
			SharedPreUtil.getInstance().putUserConfig(userConfig);
			break;
			
		case R.id.relBtnMute:
			
			// 1 becomes 0, and any other value becomes 1.
			if (isMute == 1) {
				isMute = 0;
			} else {
				isMute = 1;
			}
			HCVSA.SetAudioPlayMute(isMute);//音频播放是否需要静音，0：不需要；1：需要
			textInit();
			userConfig.setMonitorIsMute(isMute);
			SharedPreUtil.getInstance().putUserConfig(userConfig);
			break;
			
		case R.id.relBtnBack:
			exit();
			break;
			
		case R.id.relBtnTalk:				
			// The flag and the green background change at once; the talk bus events only report
			// the outcome in the status line.
			isTalk=!isTalk;
			if(isTalk){
				MyHCVSA.getHCVSA().getMonitorMoudle().RequestStartTalk(deviceid, 0);
			}else{
				MyHCVSA.getHCVSA().getMonitorMoudle().RequestStopTalk(deviceid);
			}
			textInit();
			break;
		case R.id.relBtnDecodeType:
						
			// Any value other than hardware becomes hardware, and the renderer restarts in the new
			// mode.
			if (currentDecodeType == VideoPlay.VIDEO_HARDWARE_DECODE) {
				currentDecodeType = VideoPlay.VIDEO_SOFT_DECODE;
			} else {
				currentDecodeType = VideoPlay.VIDEO_HARDWARE_DECODE;
			}
			
			decodeTypeChanged();	
			textInit();
			
			break;
			
		case R.id.doPrepointButton:
				// Chooses which command the preset buttons send, then opens the popup above this
				// button.
				prepointType=HCVSA.TB_CMD_DO_PREPOINT;
				showPopupWindow(doPrepointButton);
			
			break;
		case R.id.setPrepointButton:	
				prepointType=HCVSA.TB_CMD_SET_PREPOINT;
				showPopupWindow(setPrepointButton);
			
			break;

		default:
			break;
		}

	}

	// 按下时发送1xx开始命令，抬起时发送对应的2xx停止命令
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		switch (id) {
		case R.id.ptzUpButton:
			// 向上
			if(event.getAction() == MotionEvent.ACTION_DOWN){ 
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_UP, 0, ptzSpeed);			
			}  
			if(event.getAction() == MotionEvent.ACTION_UP){
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_UP, 0, ptzSpeed);										
			}
			break;
		case R.id.ptzDownButton:
			// 向下
			if(event.getAction() == MotionEvent.ACTION_DOWN){ 
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_DOWN, 0, ptzSpeed);							
			}  
			if(event.getAction() == MotionEvent.ACTION_UP){
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_DOWN, 0, ptzSpeed);										
			}
			break;
		case R.id.ptzLeftButton:
			// 向左
			if(event.getAction() == MotionEvent.ACTION_DOWN){ 
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_LEFT, 0, ptzSpeed);							
			}  
			if(event.getAction() == MotionEvent.ACTION_UP){
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_LEFT, 0, ptzSpeed);										
			}
			break;
		case R.id.ptzRightButton:
			// 向右
			if(event.getAction() == MotionEvent.ACTION_DOWN){ 
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_RIGHT, 0, ptzSpeed);							
			}  
			if(event.getAction() == MotionEvent.ACTION_UP){
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_RIGHT, 0, ptzSpeed);										
			}
			break;
		case R.id.ptzAutoButton:
			// 自动
			if(event.getAction() == MotionEvent.ACTION_DOWN){ 
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_AUTO, 0, ptzSpeed);							
			}  
			if(event.getAction() == MotionEvent.ACTION_UP){
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_AUTO, 0, ptzSpeed);										
			}
			break;
		case R.id.videoFSButton:
			if(event.getAction() == MotionEvent.ACTION_DOWN){ 
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_FS, 0, ptzSpeed);							
			}  
			if(event.getAction() == MotionEvent.ACTION_UP){
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_FS, 0, ptzSpeed);										
			}
			break;
		case R.id.videoFBButton:
			if(event.getAction() == MotionEvent.ACTION_DOWN){ 
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_FB, 0, ptzSpeed);							
			}  
			if(event.getAction() == MotionEvent.ACTION_UP){
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_FB, 0, ptzSpeed);										
			}
			break;
		case R.id.videoHSButton:
			if(event.getAction() == MotionEvent.ACTION_DOWN){ 
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_HS, 0, ptzSpeed);							
			}  
			if(event.getAction() == MotionEvent.ACTION_UP){
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_HS, 0, ptzSpeed);										
			}
			break;
		case R.id.videoHBButton:
			if(event.getAction() == MotionEvent.ACTION_DOWN){ 
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_HB, 0, ptzSpeed);							
			}  
			if(event.getAction() == MotionEvent.ACTION_UP){
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_HB, 0, ptzSpeed);										
			}
			
			break;	
			
		case R.id.videoDNButton:
			// 放大
			if(event.getAction() == MotionEvent.ACTION_DOWN){ 
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_DN, 0, ptzSpeed);							
			}  
			if(event.getAction() == MotionEvent.ACTION_UP){
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_DN, 0, ptzSpeed);										
			}
			break;
		case R.id.videoDFButton:
			// 缩小
			if(event.getAction() == MotionEvent.ACTION_DOWN){ 
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_DF, 0, ptzSpeed);							
			}  
			if(event.getAction() == MotionEvent.ACTION_UP){
				MyHCVSA.getHCVSA().getMonitorMoudle().SendPTZCommand(channelid, HCVSA.TB_CMD_STOP_DF, 0, ptzSpeed);										
			}
			
			break;

		default:
			break;
		}
		return false;

	}

	@Override
	public void onWindowResize(int width, int height) {
		
		displayTypeChanged(width, height);

	}

	

	/**
	 * Only the end of a drag changes the speed, so the new value applies to the next PTZ command
	 * and is saved to UserConfig.
	 */
	class ptzSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			ptzSpeed=seekBar.getProgress();
			userConfig.setMonitorPtzSpeed(ptzSpeed);
			SharedPreUtil.getInstance().putUserConfig(userConfig);
		}

	}
	private void decodeTypeChanged(){
		// Both decoder start calls get the same argument 0.
		if(currentDecodeType==VideoPlay.VIDEO_SOFT_DECODE){
			videoPlay.StartSoftDecode(0);
		}else{
			videoPlay.StartHardDecode(0);
		}
		
	}
	/**
	 * 显示类型变化
	 */
	private void displayTypeChanged(int videoWidth,int videoHeight){
		
		// Display width and height are the current screen size in pixels for the current
		// orientation.
		Display display = getWindowManager().getDefaultDisplay();
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) videoPlayRel.getLayoutParams();
		
		
		int windowWidth=display.getWidth();
		int windowHeight=display.getHeight();

		
		
		// Fill mode matches the parent in both orientations, so the video stretches to the whole
		// area.
		if(currentDisplayType==0){

			if(windowWidth>windowHeight){  
				params.width=RelativeLayout.LayoutParams.MATCH_PARENT;	
				params.height=RelativeLayout.LayoutParams.MATCH_PARENT;
			  }else{
				params.width=RelativeLayout.LayoutParams.MATCH_PARENT;	
				params.height=RelativeLayout.LayoutParams.MATCH_PARENT;
			  }
	    }else {
	    	

	    	// Aspect mode needs a known video size; returning early leaves the layout unchanged
	    	// and avoids dividing by zero.
	    	if(videoWidth==0||videoHeight==0){
	    		return;
	    	}
        	// Both sides are smaller than the window, so the video scales up by the side with the
        	// smaller gap. Example: window 1920x1080, video 704x576, gaps 1216 and 504; the else
        	// branch gives width 704*1080/576 = 1320 and height 1080, using integer division.
        	if (videoWidth<windowWidth&&videoHeight<windowHeight) {
        		
        		if (windowWidth-videoWidth<=windowHeight-videoHeight) {					 
					 //(真实宽度/真实高度)=(适配宽度/适配高度)					
					 params.width=windowWidth;	
					 params.height=windowWidth*videoHeight/videoWidth;	
					 
				 }else{
					 //(真实高度/真实宽度)=(适配高度/适配宽度)					
					params.width=videoWidth*windowHeight/videoHeight;
					params.height=windowHeight;	
						
				}
			}else if(videoWidth>=windowWidth&&videoHeight>=windowHeight){
				// Both sides are larger than the window. Example: video 2560x1440 in 1920x1080,
				// excesses 640 and 360; the else branch gives width 1920 and height 1920*1440/2560
				// = 1080.
				if (videoWidth-windowWidth<=videoHeight-windowHeight) {					
					//(适配宽度/真实宽度)=(适配高度/真实高度)					
					params.width=videoWidth*windowHeight/videoHeight;
					params.height=windowHeight;								
					
					
				}else{
					//(适配高度/真实高度)=(适配宽度/真实宽度)					
					params.width=windowWidth;
					params.height=windowWidth*videoHeight/videoWidth;		
					
				}										
			}else if(videoWidth>=windowWidth&&videoHeight<windowHeight){
				// Only the width overflows, so width fits the window. Example: video 2000x500 in
				// 1920x1080 gives height 1920*500/2000 = 480.
				params.width=windowWidth;
				params.height=windowWidth*videoHeight/videoWidth;			
				
			}else if (videoWidth<windowWidth&&videoHeight>=windowHeight) {
				

				// Only the height overflows, so height fits the window and the width follows the
				// video ratio.
				params.width=videoWidth*windowHeight/videoHeight;
				params.height=windowHeight;														
			}else {
				params.width=windowWidth;
				params.height=windowHeight;	
			}			
		}
		// Applying the params triggers a relayout of the video container at the new size.
		videoPlayRel.setLayoutParams(params);
	}

}
