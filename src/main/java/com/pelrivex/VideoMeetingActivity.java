/*
 * Joins a multi-party meeting room on top of CommonMeetingChat, taking room id, display name and
 * password from the launching intent. The window setup and intent fields are read before the
 * superclass onCreate, and the join request follows. Login results, forced removal and connection
 * info arrive as Otto bus events: results become toasts, and connection info for this room is
 * shown in the title. Leaving the screen exits the room in onDestroy.
 */
package com.pelrivex;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.pelrivex.common.MyActivityManager;
import com.pelrivex.common.MyErrorMessage;
import com.pelrivex.view.VolumeSetting;

import hcvs.myhcvsa.MeetingForceQuit;
import hcvs.myhcvsa.MeetingLoginResult;
import hcvs.myhcvsa.MeetingLoginStatus;
import hcvs.myhcvsa.MyHCVSA;
import hcvs.myhcvsa.OnVTDUConnectInfo;

public class VideoMeetingActivity extends CommonMeetingChat{
	private int roomid;
	private String name;
	private Context context;
	private String password;
	
	private VolumeSetting volumeSetting;
	private MyErrorMessage errorMessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, because requestWindowFeature has to come before any content
		// view is set, and the fields read here are needed by init later.
		configInit();
		super.onCreate(savedInstanceState);
		findView();
		handlerInit();
		init();
	}
	
	@Override
    protected void onResume() {
    	MyActivityManager.getInstance().setCurrentActivity(this);
        super.onResume();
    }
	@Override
	protected void onDestroy() {
		// Leaving the room here covers every way out, including a forced quit and the back button.
		MyHCVSA.getHCVSA().getMeetingMoudle().ExitMeetingRoom();
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	private void configInit(){
		context=this;
		errorMessage=new MyErrorMessage(VideoMeetingActivity.this);
		Intent intent=this.getIntent();
		roomid=intent.getIntExtra("roomid", 0);
		name=intent.getStringExtra("name");
		password=intent.getStringExtra("password");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void init(){
		super.setTitle(name);
		volumeSetting=new VolumeSetting(this);
		// Sends the join with the intent's room id and password; if "roomid" is missing, room 0 is
		// requested.
		MyHCVSA.getHCVSA().getMeetingMoudle().JoinMeetingRoom(roomid, password);
		if (cameraSurface!=null) {
			cameraSurface.m_is_swap_uv=true;
		}
	}
	
	@Subscribe
	public void MeetingLoginResult(MeetingLoginResult result){
		
		int loginResult=result.getnLoginResult();
		// The numeric login result is turned into a user message by MyErrorMessage and shown as a
		// short toast.
		Toast.makeText(context,errorMessage.getLoginResult(loginResult), Toast.LENGTH_SHORT).show();
	}
	private void loginStatusChanged(int loginStatus){
	}
	
	@Subscribe
	public void MeetingLoginStatus(MeetingLoginStatus loginStatus){
		loginStatusChanged(loginStatus.getnLoginStatus());
	}
	@Override
	@Subscribe
	public void MeetingForceQuit(MeetingForceQuit forceQuit) {
		Toast.makeText(context, "您被请出了会议室！", Toast.LENGTH_SHORT).show();
		this.finish();
	}
	@Subscribe
	public void OnVTDUConnectInfo(OnVTDUConnectInfo vtduConnectInfo){
		
		String logString=vtduConnectInfo.getLogString();
		int channelid=vtduConnectInfo.getChannelid();
		// Connection info for other channels is dropped; only the channel whose id equals roomid
		// updates the title.
		if (channelid!=roomid) {
			return;
		}
		this.setTitle(name+"("+logString+")");
	}
	private Handler myHandler=null;
	private void handlerInit(){
		myHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
			}	
		};
	}
	private void findView(){
		
	}
	@Override
	public void onClick(View v) {
		// Opens the volume popup for its button, then passes every click, including this one, on
		// to the superclass handler.
		if (v.getId()==R.id.relBtnVolumeSetting) {
			volumeSetting.show(v);
			
		}
		super.onClick(v);
	}
}
