/*
 * Runs the phone as a device that streams its camera through the MyHCVSA phone module. A button
 * starts or stops the device, and a one-second poll of its login state updates the title and
 * button text. A screen-dim wake lock is taken when the view is created, released while the
 * fragment is hidden and released when the view is destroyed. The title bar's right button opens a
 * popup menu for camera settings, the device settings screen and hiding the start button.
 * startDevice opens the video channel before starting the device and adding the camera preview;
 * stopDevice undoes these steps in reverse order.
 */
package com.pelrivex.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.pelrivex.MainActivity;
import com.pelrivex.PhoneDBSetting;
import com.pelrivex.R;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.CameraSurface;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.util.ToastUtil;
import com.pelrivex.view.CameraSettingView;
import com.pelrivex.view.TitleBarView;

import hcvs.myhcvsa.MyHCVSA;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneDBFragment extends Fragment implements View.OnClickListener{
	protected static final String TAG = "MainActivity";
	private Context mContext;
	private MainActivity mainActivity;
	private UserConfig userConfig;
	private View mBaseView;
	private CameraSettingView cameraSettingView;
	private TitleBarView mTitleBarView;
	private RelativeLayout myVideoRel;
	private Button btnStart;
	/**
	 * 屏幕唤醒锁
	 */
	private PowerManager.WakeLock mWakeLock;
	private CameraSurface cameraSurface;
	private Menu menu;
	private PopupMenu popupMenu;
	/**
	 * Written by the timer thread from the module's login state and read on the UI thread to
	 * choose between start and stop.
	 */
	private boolean isOnline = false;//设备是否在线
	private Timer timer;//定时器实例
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mainActivity = (MainActivity) getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_phonedb, null);
		findView();
		init();
		handlerInit();
		popupMenuInit();
		return mBaseView;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Pairs each hide with a release and each show with an acquire, so the lock taken in init
		// is not held while the fragment is hidden.
		if(hidden){
			mWakeLock.release();
			
		}else{
			mWakeLock.acquire();	
		}
		super.onHiddenChanged(hidden);
	}
	
	/**
	 * 界面变化时，重新设置视频显示（宽高）
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The preview is restarted only when it exists and the device is online, so it is laid out
		// again at the new width and height.
		if(cameraSurface != null && isOnline){
			cameraSurface.StopCamera();
			cameraSurface.StartCamera();
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onResume() {
		// Polling runs only between onResume and onPause.
		timerInit();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		timerUnit();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The lock is taken with the view in init(); while hidden it is already released.
		if(mWakeLock.isHeld()){
			mWakeLock.release();
		}
		super.onDestroyView();
	}
	
	private void findView(){
		mTitleBarView = mBaseView.findViewById(R.id.title_bar);
		myVideoRel = mBaseView.findViewById(R.id.myVideoRel);
		btnStart = mBaseView.findViewById(R.id.btnStart);
		cameraSettingView = mBaseView.findViewById(R.id.cameraSettingView);
		myVideoRel.setOnClickListener(this);
		btnStart.setOnClickListener(this);
		
	}
	
	private void init(){
		mTitleBarView.setCommonTitle(View.INVISIBLE, View.VISIBLE, View.GONE , View.VISIBLE );
		mTitleBarView.setTitleText(R.string.phone_db);
		userConfig = SharedPreUtil.getInstance().getUserConfig();
		
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);  
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"My Tag");
        mWakeLock.acquire();
        
        // Without a device ID the settings screen is opened; the wake lock is already held at this
        // point.
        if(userConfig.getDbDeviceID() == 0){
        	ToastUtil.showToast(mContext, "还未配置设备ID，请设置设备ID");
        	startActivity(new Intent(mContext, PhoneDBSetting.class));
        	return;
        }
	}
	
	private void handlerInit(){
		// Created in onCreateView on the main thread, so handleMessage runs there and can update
		// the views, which the timer thread must not touch.
		handler = new Handler(){        	
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1){
                	if(isOnline){
                		mTitleBarView.setTitleText("单兵（在线）");
                		btnStart.setText("停止");
					}else {
						mTitleBarView.setTitleText("单兵（离线）");
						btnStart.setText("开始");
					}
                }
            }
        };
	}
	
	private void timerInit(){
		// The null check stops a second timer from being created when onResume runs again without
		// an onPause in between.
		if(timer ==null){
			timer=new Timer();
			TimerTask task=new TimerTask() {
				
				@Override
				public void run() {
					isOnline = MyHCVSA.getHCVSA().getPhoneDBMoudle().IsDeviceLogined();
					Message message=new Message();
		            message.what=1;
		            handler.sendMessage(message);//发送信息到主UI线程
				}
			};
			// First poll at once, then every 1000 ms on the Timer's own thread.
			timer.schedule(task, 0, 1000);
		}
	}
	private void timerUnit(){
		if(timer != null){
			// A cancelled Timer cannot schedule tasks again, so it is dropped and timerInit
			// creates a new one.
			timer.cancel();
			timer = null;
		}	
	}
	
	private void popupMenuInit(){
		popupMenu = new PopupMenu(mContext, mBaseView.findViewById(R.id.title_rel_right));
		menu = popupMenu.getMenu();
		mainActivity.getMenuInflater().inflate(R.menu.phone_dbsetting,menu);
	    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	        public boolean onMenuItemClick(MenuItem item) {
	        	switch(item.getItemId()){
	        	case R.id.video_setting:
	        		cameraSettingView.setVisibility(View.VISIBLE);
	        		break;
	        	case R.id.db_setting:
	        		Intent intent = new Intent(mContext, PhoneDBSetting.class);
					startActivity(intent);
	        		break;
	        	case R.id.db_hide:
	        		if(btnStart.getVisibility()==View.VISIBLE){
	        			btnStart.setVisibility(View.GONE);
	        			// Renames the third menu item, which this code treats as the db_hide
	        			// entry, so its title follows the button's visibility.
	        			popupMenu.getMenu().getItem(2).setTitle("显示按钮");
	        		}else {
	        			btnStart.setVisibility(View.VISIBLE);
	        			popupMenu.getMenu().getItem(2).setTitle("隐藏按钮");
					}
	        		break;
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
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.myVideoRel:
			if(cameraSettingView.getVisibility() == View.VISIBLE){
				cameraSettingView.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.btnStart:
			// Chooses start or stop from the last polled login state, not from the result of an
			// earlier tap.
			if(isOnline){
				stopDevice();
			}else {
				startDevice();
			}
			break;
		}
	}
	
	/**
	 * 开启单兵设备（服务）
	 */
	private boolean startDevice(){
		MyHCVSA.getHCVSA().OpenMyVideoChannel();
		boolean isOk = MyHCVSA.getHCVSA().getPhoneDBMoudle().StartDevice(userConfig.getDbDeviceID(),userConfig.getDbServerPort());
		// On failure the video channel opened just before is closed again and false is returned,
		// with no preview added.
		if(!isOk){
			MyHCVSA.getHCVSA().CloseMyVideoChannel();
			ToastUtil.showToast(mContext, "启动单兵设备失败！");
			return isOk;
		}
		// The surface is built once from the saved encode type, code rate, deflection, facing and
		// definition, then added to the video area and bound to the settings panel; later starts
		// reuse it.
		if(cameraSurface == null){
			cameraSurface = new CameraSurface(mainActivity, userConfig.getEncodeType(), 
					userConfig.getCurrentCodeRate(), userConfig.getCurrentCameraDeflection(), 
					userConfig.getCurrentCameraFacing(), userConfig.getCurrentCameraDefinition());
			myVideoRel.addView(cameraSurface);
			cameraSettingView.paramInit(cameraSurface);
		}	
		cameraSurface.StartCamera();
		
		ToastUtil.showToast(mContext, "启动单兵设备成功！");
		return isOk;
	}
	
	/**
	 * 停止单兵设备（服务）
	 */
	private void stopDevice(){
		MyHCVSA.getHCVSA().getPhoneDBMoudle().StopDevice();
		if(cameraSurface != null){
			cameraSurface.unInit();
			myVideoRel.removeView(cameraSurface);
			// Clearing the reference makes the next start build a fresh surface from the current
			// config.
			cameraSurface = null;
		}
		// The channel is closed last, after the device and camera stop, reversing the order in
		// startDevice.
		MyHCVSA.getHCVSA().CloseMyVideoChannel();
	}
}
