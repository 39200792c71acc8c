/*
 * Runs one-to-one voice or video call screens on top of the MyHCVSA session module. It covers
 * outgoing invites, incoming calls that ring, and incoming calls that are answered automatically.
 * Call parameters come from the launching intent, or from reBuild, and setup runs 500 ms after
 * onCreate. The integer talkingStatus is the single piece of call state: the session calls, the
 * Otto bus events from the remote side, and the buttons all move it. talkingStatusChanged then
 * turns each status into a title and a sound. Leaving the screen always goes through onDestroy,
 * which hangs up any call still in progress.
 */
package com.pelrivex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.CameraSurface;
import com.pelrivex.common.CustomDialog;
import com.pelrivex.common.MyActivityManager;
import com.pelrivex.common.MySoundPool;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.util.ToastUtil;
import com.pelrivex.view.CameraSettingView;
import com.pelrivex.view.MyVideoPlayRel;
import com.pelrivex.view.VolumeSetting;
import com.pelrivex.view.WhiteBoardPopupwindow;

import hcvs.hcvsa.HCVSA;
import hcvs.myhcvsa.MyHCVSA;
import hcvs.myhcvsa.UserAcceptCall;
import hcvs.myhcvsa.UserBusyCall;
import hcvs.myhcvsa.UserHandUpCall;
import hcvs.myhcvsa.UserRejectCall;
import hcvs.videorender.VideoPlay;

/**
 * Serves as the click listener for every control, and receives renderer resize, camera bitmap,
 * camera-open and surface-tap callbacks from the video views.
 */
public class VideoChatActivity extends Activity implements View.OnClickListener, VideoPlay.VideoPlayEvent,CameraSurface.OnGetBitmap, 
	MyVideoPlayRel.MyVideoPlayLinstener{
	private CameraSettingView  	cameraSettingView;
	private VolumeSetting 		volumeSetting;
	private TextView 			textTitle;
	private MyVideoPlayRel 		myVideoRel;
	private RelativeLayout 		videoPlayRel;
	private RelativeLayout 		btnReject;
	private RelativeLayout 		btnAccept;
	private RelativeLayout 		acceptRel;
	private RelativeLayout      relBtnCameraType;
	private RelativeLayout 		relBtnVolumeSetting;
	private RelativeLayout 		relBtnMic;
	private RelativeLayout 		relBtnVoice;
	private RelativeLayout 		videoChatRel;
	private Button              btnPrintScreen;
	private LinearLayout 		chatSettingMenuLin;
	
	private WhiteBoardPopupwindow whiteBoardPopupwindow;
	
	/**
	 * Session id of this call; bus events carrying any other session id are ignored.
	 */
	private int 				sessionid;
	private int					userid;
	/**
	 * Value 2 selects a video call, which sets status 2 and shows the camera settings button; any
	 * other value is a voice call, and the intent default is 1.
	 */
	private int 				invite_type;
	private String 				name;
	/**
	 * True when this side sent the invite; the intent default is true, so an intent without the
	 * extra is treated as an outgoing call.
	 */
	private boolean 			isMyInviteCall;
	private boolean 			response_auto;
	
	private int 				talkingStatus = 0;//0未通话，1语音通话中，2视频通话中，3语音来电，4视频来电，5、6正在呼叫对方
	
	/**
	 * Stream id returned by playSound, kept so the next status change can stop it; -1 means
	 * nothing has played yet.
	 */
	private  int 				currentSound=-1;
	private  MySoundPool 		mySoundPool;
	
	/**
	 * Engine mute flags toggled between 0 and 1; UIInit paints a button red only when its flag is
	 * exactly 1.
	 */
	private int 				currentVolume;
	private int 				currentMicVolume;
	protected int 				currentDecodeType;
	protected UserConfig userConfig;
	private MyHandler myHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features are set before setContentView, because requestWindowFeature fails once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Registered before any call is started, so no accept, reject or busy event for this
		// session is missed.
		BusProvider.getInstance().register(this);
		
		setContentView(R.layout.activity_user_video);
		findView();
	    init();
	    // myHandler already exists here because init() creates it, and onDestroy cancels this
	    // delayed start.
	    myHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				videoInit();
				
			}
		}, 500);
	}
	
	@Override
    protected void onResume() {
    	MyActivityManager.getInstance().setCurrentActivity(this);
        super.onResume();
    }
	@Override
	protected void onDestroy() {
		// Dropping pending callbacks stops a videoInit that is still queued from sending an invite
		// after the screen has closed.
		myHandler.removeCallbacksAndMessages(null);
		if (myVideoRel != null) {
			// Errors from release are swallowed so that the hang-up, bus unregistration and
			// channel close below still run.
			try {
				myVideoRel.release(); 
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// Every nonzero status sends a hang-up, including ringing (4) and calling (6); for
		// example, a caller who taps reject while calling finishes at status 6 and is hung up
		// here.
		if (talkingStatus!=0) {
			myHangUp();
		}
		BusProvider.getInstance().unregister(this);
		MyHCVSA.getHCVSA().CloseMyVideoChannel();
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This callback runs instead of a restart when the activity handles the change itself, so
		// the camera is restarted and the video view refreshed by hand.
		CameraSurface camerasurface=this.myVideoRel.getCameraSurface();
		if (camerasurface!=null) {
			camerasurface.StopCamera();
			camerasurface.StartCamera();
		}
		this.myVideoRel.updateUI();
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Overwrites the call parameters on the running instance and starts the call flow again only
	 * when idle; during an active call the fields change but the status does not.
	 */
	public void reBuild(int userid,int sessionid,int invite_type,String name,boolean isMyInviteCall,boolean response_auto){
		this.userid=userid;
		this.sessionid=sessionid;
		this.invite_type=invite_type;
		this.name=name;
		this.isMyInviteCall=isMyInviteCall;
		this.response_auto=response_auto;
		if (talkingStatus==0) {
			videoInit();
		}
	}
	private void findView() {
		textTitle=(TextView)this.findViewById(R.id.textTitle);
		videoPlayRel=(RelativeLayout)this.findViewById(R.id.videoPlayRel);
		myVideoRel=(MyVideoPlayRel)this.findViewById(R.id.myVideoRel);
		btnReject=(RelativeLayout)this.findViewById(R.id.btnReject);
		btnAccept=(RelativeLayout)this.findViewById(R.id.btnAccept);
		acceptRel=(RelativeLayout)this.findViewById(R.id.acceptRel);
		relBtnCameraType=(RelativeLayout)this.findViewById(R.id.relBtnCameraType);
		relBtnVolumeSetting=(RelativeLayout)this.findViewById(R.id.relBtnVolumeSetting);
		relBtnMic=(RelativeLayout)this.findViewById(R.id.relBtnMic);
		relBtnVoice=(RelativeLayout)this.findViewById(R.id.relBtnVoice);
		videoChatRel=(RelativeLayout)this.findViewById(R.id.videoChatRel);
		chatSettingMenuLin=(LinearLayout)this.findViewById(R.id.chatSettingMenuLin);
		btnPrintScreen=(Button)this.findViewById(R.id.btnPrintScreen);
		
		videoChatRel.setOnClickListener(this);
		btnReject.setOnClickListener(this);
		btnAccept.setOnClickListener(this);
		relBtnCameraType.setOnClickListener(this);
		relBtnVolumeSetting.setOnClickListener(this);
		relBtnMic.setOnClickListener(this);
		relBtnVoice.setOnClickListener(this);
		chatSettingMenuLin.setOnClickListener(this);
		btnPrintScreen.setOnClickListener(this);
		
		// Lets the video view report camera-open and surface taps back to this activity.
		myVideoRel.setMyVideoPlayLinstener(this);
	}
	private void init() {
		// The handler must be created here, because onCreate calls postDelayed on it right after
		// init returns.
		userConfig=SharedPreUtil.getInstance().getUserConfig();
		mySoundPool=new MySoundPool(this);
		myHandler=new MyHandler();
		Intent intent=this.getIntent();
		userid=intent.getIntExtra("userid", 0);
		sessionid=intent.getIntExtra("sessionid", 0);
		invite_type=intent.getIntExtra("invite_type", 1);
		name=intent.getStringExtra("name");
		isMyInviteCall=intent.getBooleanExtra("isMyInviteCall", true);
		response_auto=intent.getBooleanExtra("response_auto", false);
		// Reading the current engine mute state keeps the buttons in line with audio settings left
		// over from earlier calls; UIInit below depends on these two values.
		currentVolume=HCVSA.GetAudioPlayMute();
		currentMicVolume=HCVSA.GetAudioCaptureMute();
		UIInit();
		currentDecodeType=userConfig.getDecodeType();
		if (isMyInviteCall) {
			acceptRel.setVisibility(View.GONE);
		}
		if (this.invite_type!=2) {
			//非视频呼叫没有分辨率等设置
			relBtnCameraType.setVisibility(View.GONE);
		}
		cameraSettingView=(CameraSettingView)this.findViewById(R.id.cameraSettingView);
	    volumeSetting=new VolumeSetting(this);
	    // Runs later on the UI thread, once layout has measured videoChatRel; during onCreate its
	    // measured size is still 0, and the whiteboard popup is sized from it.
	    this.videoChatRel.post(new Runnable() {
			@Override
			public void run() {
				MyHCVSA.getHCVSA().OpenMyVideoChannel();
				whiteBoardPopupwindow=new WhiteBoardPopupwindow(VideoChatActivity.this,videoChatRel.getMeasuredWidth(),videoChatRel.getMeasuredHeight());
			}
		});
	    // Auto-answer opens camera 0 and starts audio at once, while the accept message itself is
	    // sent later by videoInit.
	    if (this.response_auto) {
	    	acceptRel.setVisibility(View.GONE);
			myVideoRel.openMyCarmera(0);
			myVideoRel.audioInit();
		}
	}
	/**
	 * Starts the call according to direction: an outgoing call sends the invite and moves to
	 * status 6; an auto-answered call accepts at once; any other incoming call waits at status 4
	 * with the ring playing.
	 */
	private void videoInit(){
		if (isMyInviteCall) {
			MyHCVSA.getHCVSA().getUserSessionMoudle().SendCallInviteToUser(sessionid, invite_type);
			talkingStatus=6;
			talkingStatusChanged();
		}
		else {
			if (response_auto) {
				talkingStatus=2;
				// myAcceptCall sets the status again from invite_type, so a voice auto-answer ends
				// at 1, not at the 2 set just above.
				myAcceptCall();
			}
			else {
				talkingStatus=4;
			}
			talkingStatusChanged();
		}
	}
	/**
	 * The previous sound is stopped first, and statuses 0, 1 and 2 start nothing new, so accepting
	 * or ending a call silences the ring or call tone.
	 */
	private void talkingStatusChanged(){
		if (currentSound!=-1) {
			mySoundPool.stop(currentSound);
		}
		switch (talkingStatus) {
		case 1:
			textTitle.setText("正在与"+name+"语音通话");
			acceptRel.setVisibility(View.GONE);
			break;
		case 2:
			textTitle.setText("正在与"+name+"视频通话");
			acceptRel.setVisibility(View.GONE);
			break;
		case 3:
			textTitle.setText(name+"正在语音呼叫您");
			// Incoming statuses 3 and 4 play the ring, while outgoing statuses 5 and 6 play the call
			// sound.
			currentSound=mySoundPool.playSound(MySoundPool.SOUND_RING);
			break;
		case 4:
			textTitle.setText(name+"正在视频呼叫您");
			currentSound=mySoundPool.playSound(MySoundPool.SOUND_RING);
			break;
		case 5:
		case 6:
			textTitle.setText("正在呼叫"+name);
			currentSound=mySoundPool.playSound(MySoundPool.SOUND_CALL);
			break;

		default:
			break;
		}
	} 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReject:
			// The caller only closes the screen here; onDestroy sends the hang-up because the
			// status is still nonzero.
			if (isMyInviteCall) {
				this.finish();
			}
			else {
				// A callee who is already in a call hangs up; otherwise the incoming call is
				// rejected.
				if (talkingStatus==2||talkingStatus==1) {
					MyHCVSA.getHCVSA().getUserSessionMoudle().OnMyCallHandUp(sessionid, invite_type);
				}
				else {
					MyHCVSA.getHCVSA().getUserSessionMoudle().OnMyRejectCall(sessionid, invite_type);

				}
				// The status is reset before finish, so onDestroy does not send a second hang-up
				// after the reject or hang-up above.
				talkingStatus=0;
				this.finish();
			}
			break;
		case R.id.btnAccept:
			myAcceptCall();
			break;
		case R.id.relBtnVolumeSetting:
			volumeSetting.show(v);
			break;
		case R.id.relBtnCameraType:
			// Only reachable for video calls, because init hides this button for any other
			// invite_type.
			if (cameraSettingView.getVisibility()==View.INVISIBLE) {
				cameraSettingView.setVisibility(View.VISIBLE);
			}
			else {
				cameraSettingView.setVisibility(View.INVISIBLE);

			}
			break;
		case R.id.relBtnVoice:
			// Flips the flag (0 becomes 1 and back), repaints the buttons, then passes the new
			// value to the engine.
			currentVolume=currentVolume!=0?0:1;
			UIInit();
		    HCVSA.SetAudioPlayMute(currentVolume);
			break;
		case R.id.relBtnMic:
			currentMicVolume=currentMicVolume!=0?0:1;
			UIInit();
			HCVSA.SetAudioCaptureMute(currentMicVolume);
			break;
			
		// A tap first closes the camera settings if they are open; otherwise it shows or hides the
		// settings menu.
		case R.id.videoChatRel:
			if (cameraSettingView.getVisibility()==View.VISIBLE) {
				cameraSettingView.setVisibility(View.INVISIBLE);
			}
			else if(chatSettingMenuLin.getVisibility()==View.VISIBLE) {
				chatSettingMenuLin.setVisibility(View.GONE);
			}
			else {
				chatSettingMenuLin.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.btnPrintScreen://截屏
			// The capture is asynchronous: the bitmap comes back through onReturnBitmap, because
			// OnOpenMyCamera registered this activity on the surface.
			if (myVideoRel.getCameraSurface()!=null) {
				myVideoRel.getCameraSurface().getBitmap();
			}
			break;
		default:
			break;
		}
	}
	private void UIInit(){
		if (currentVolume==1) {
			relBtnVoice.setBackgroundResource(R.drawable.common_rel_button_round_red);
		}
		else {
			relBtnVoice.setBackgroundResource(R.drawable.common_rel_button_round);
		}
		if (currentMicVolume==1) {
			relBtnMic.setBackgroundResource(R.drawable.common_rel_button_round_red);
		}
		else {
			relBtnMic.setBackgroundResource(R.drawable.common_rel_button_round);
		}
	}
	@Subscribe
	public void UserHandUpCall(UserHandUpCall userHandUpCall){
		// Hang-ups for other sessions are ignored, as are the rejects, accepts and busy replies
		// below.
		if(userHandUpCall.getSessionid()!=this.sessionid) return;
		ToastUtil.showToast(VideoChatActivity.this, "用户结束了与您的会话！");
		talkingStatus=0;
		talkingStatusChanged();
		this.finish();

	}
	@Subscribe
	public void UserRejectCall(UserRejectCall userRejectCall){
		if(userRejectCall.getSessionid()!=this.sessionid) return;
		ToastUtil.showToast(VideoChatActivity.this, "用户拒绝了与您的会话！");
		talkingStatus=0;
		talkingStatusChanged();
		this.finish();

	}
	@Subscribe
	public void UserAcceptCall(UserAcceptCall userAcceptCall){
		if(userAcceptCall.getSessionid()!=this.sessionid) return;
		ToastUtil.showToast(VideoChatActivity.this, "用户接受了您的会话请求！");
		if (invite_type==2) {
			talkingStatus=2;
		}
		else {
			talkingStatus=1;
		}
		talkingStatusChanged();
	}
	@Subscribe
	public void UserBusyCall(UserBusyCall userBusyCall){
		if(userBusyCall.getSessionid()!=this.sessionid) return;
		this.talkingStatus=0;
		talkingStatusChanged();
		ToastUtil.showToast(VideoChatActivity.this, "用户正忙！");
		this.finish();

	}
	/**
	 * Tells the session module the call was accepted, then derives the status from invite_type (2
	 * becomes 2, anything else becomes 1).
	 */
	private void	myAcceptCall() {
		MyHCVSA.getHCVSA().getUserSessionMoudle().OnMyAcceptCall(sessionid, invite_type);
		talkingStatus=invite_type==2?2:1;
		talkingStatusChanged();
	}
	/**
	 * Also used by onDestroy; setting status 0 stops whatever tone is playing.
	 */
	private void myHangUp(){
		MyHCVSA.getHCVSA().getUserSessionMoudle().OnMyCallHandUp(sessionid, invite_type);
		this.talkingStatus=0;
		talkingStatusChanged();
	}
	/**
	 * Asks for confirmation; OK only calls finish, and onDestroy then hangs up if a call is
	 * active.
	 */
	private void exit(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);  
        builder.setMessage("您真的要结束会话吗？");  
        builder.setTitle(this.getResources().getString(R.string.finish_conversation));  
        builder.setPositiveButton(this.getResources().getString(R.string.ok),  
                new android.content.DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {  
                    	VideoChatActivity.this.finish();
                        dialog.dismiss();  
                    }  
                });  
          
        builder.setNegativeButton(this.getResources().getString(R.string.cancel),  
                new android.content.DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {  
                        dialog.dismiss();  
                    }  
                }); 
        builder.create().show();
    }
	/**
	 * Sizes the video container to the decoded frame's aspect ratio within the display. For
	 * example, on a 1080x1920 window a 640x480 frame fits in both directions, the width gap (440)
	 * is at most the height gap (1440), so the container becomes 1080 wide and 1080*480/640 = 810
	 * high.
	 */
	private void displayTypeChanged(int decWidth,int decHeight){
		 Display   display   =   getWindowManager().getDefaultDisplay(); 
		 RelativeLayout.LayoutParams layoutParamsVideo=(RelativeLayout.LayoutParams) videoPlayRel.getLayoutParams();
		 int winWidth=display.getWidth();
		 int winHeight=display.getHeight();

			// A zero frame dimension returns early, before either division by decWidth or
			// decHeight below.
			if (decWidth==0||decHeight==0) {
				return;
			}
			// When the frame is smaller in both directions, it is scaled to fill the side with the
			// smaller gap and the other side keeps the ratio, using integer division that rounds
			// down.
			if (decWidth<winWidth&&decHeight<winHeight) {
				if ((winWidth-decWidth)<=(winHeight-decHeight)) {
					layoutParamsVideo.width=winWidth;
					layoutParamsVideo.height=(winWidth*decHeight)/decWidth;
				}
				else
				{
					layoutParamsVideo.width=(winHeight*decWidth)/decHeight;
					layoutParamsVideo.height=winHeight;
				}
			}
			else if(decWidth>=winWidth&&decHeight>=winHeight)
			{
				if((decWidth-winWidth)<=(decHeight-winHeight))
				{
					layoutParamsVideo.width=(winHeight*decWidth)/decHeight;
					layoutParamsVideo.height=winHeight;
				}
				else
				{
					layoutParamsVideo.width=winWidth;
					layoutParamsVideo.height=(winWidth*decHeight)/decWidth;
				}
				
			}
			else if(decWidth>=winWidth&&decHeight<winHeight)
			{
				layoutParamsVideo.width=winWidth;
				layoutParamsVideo.height=(winWidth*decHeight)/decWidth;
			}
			else if(decWidth<winWidth&&decHeight>=winHeight)
			{
				layoutParamsVideo.width=(winHeight*decWidth)/decHeight;
				layoutParamsVideo.height=winHeight;
			}
			else
			{
				layoutParamsVideo.width=winWidth;
				layoutParamsVideo.height=winHeight;
			}
			videoPlayRel.setLayoutParams(layoutParamsVideo);
	}
	/**
	 * Handles no messages itself; it only schedules the delayed videoInit and lets onDestroy
	 * remove it.
	 */
	class MyHandler extends Handler{
		MyHandler(){
			
		}
		MyHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	}

	@Override
	public void onWindowResize(int width, int height) {
		displayTypeChanged(width, height);
	}

	@Override
	public void onReturnBitmap(Bitmap bitmap) {
		this.whiteBoardPopupwindow.show(myVideoRel,bitmap);
	}

	@Override
	public void OnOpenMyCamera(CameraSurface camerasurface) {
		camerasurface.setOnGetBitmap(this);
		this.cameraSettingView.paramInit(myVideoRel.getCameraSurface());
	}

	@Override
	public void OnViewClick(SurfaceView surfaceview) {
		this.videoChatRel.performClick();
	}
}
