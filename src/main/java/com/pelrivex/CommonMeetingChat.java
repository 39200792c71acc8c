/*
 * Runs the video meeting screen: the remote stream plays in one panel and the local camera preview
 * sits in another, with buttons for definition, layout, decoder, speaker and mic mute, and
 * push-to-talk. onCreate must call configInit, findView, init, handlerInit, timerInit and
 * pttReceiverInit in that order, because each step reads state the one before it set up. Mute and
 * talk state goes to the HCVSA native layer, and textInit then redraws the buttons from the
 * current* fields. A one-second timer feeds the clock through myHandler, and PTT broadcasts and
 * forced-quit bus events come in from outside the screen.
 */
package com.pelrivex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mingri.uvc.MrCamera;
import com.squareup.otto.Subscribe;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.ActionItem;
import com.pelrivex.common.CameraSurface;
import com.pelrivex.common.Common;
import com.pelrivex.common.CustomDialog;
import com.pelrivex.common.MyConstant;
import com.pelrivex.common.TitlePopup;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.view.CameraSettingView;

import hcvs.audio.AudioCapture;
import hcvs.hcvsa.HCVSA;
import hcvs.myhcvsa.MeetingForceQuit;
import hcvs.videorender.VideoPlay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频聊天界面
 */
public class CommonMeetingChat extends Activity implements
        View.OnClickListener, View.OnTouchListener {
    // 自己的摄像头显示
    protected CameraSurface cameraSurface;
    // 设置摄像头参数
    private CameraSettingView cameraSettingView;

    /**
     * Plays the remote stream inside videoPlayRel. onDestroy finalizes it.
     */
    protected VideoPlay videoPlay;

    /**
     * Used only to read the display size when a screen layout is computed.
     */
    private WindowManager wm;

    /**
     * Ticks once a second to refresh the clock. onDestroy cancels it and sets it to null.
     */
    private Timer timer;

    /**
     * One of the MyConstant.VIDEO_DEFINITION_* values. textInit picks its label from this value,
     * and the definition popup changes it.
     */
    private int currentDefinition;
    /**
     * Layout index: 0 shows only the remote video, 1 is picture-in-picture and 2 splits the
     * screen. The same indices are used by screenTypePopup and screenLayoutChanged.
     */
    private int currentScreenLayout;
    /**
     * Speaker mute flag as read from HCVSA: 1 means muted and 0 means audible. The button toggles
     * it between the two values.
     */
    private int currentVolume;
    /**
     * Microphone mute flag using the same 1 = muted convention as currentVolume.
     */
    private int currentMicVolume;
    /**
     * Either VideoPlay.VIDEO_HARDWARE_DECODE or VIDEO_SOFT_DECODE. It is seeded from userConfig
     * and flipped by the decode button.
     */
    protected int currentDecodeType;
    protected int currentEncodeType;

    // 导航栏
    private RelativeLayout relTopTitle;
    private LinearLayout linBottomMenu;

    // 导航栏组件
    private TextView textTitle;
    private TextView textTime;
    private TextView textYear;

    // 下方按钮
    private RelativeLayout relBtnCameraType;
    private RelativeLayout relBtnDefinition;
    private RelativeLayout relBtnScreenType;
    private RelativeLayout relBtnVoice;
    private RelativeLayout relBtnMic;
    private RelativeLayout relBtnBack;
    private RelativeLayout relBtnDecodeType;
    private RelativeLayout relButtonTalk;
    private RelativeLayout videoChatRel;

    // 文字显示
    private TextView textDefinition;
    private TextView textScreenType;
    private TextView textDecodeType;
    private TitlePopup definitionPopup;
    private TitlePopup screenTypePopup;

    protected RelativeLayout relBtnVolumeSetting;

    private RelativeLayout videoPlayRel;
    private RelativeLayout myVideoRel;

    private ImageView imageMicMute;
    private ImageView imageAudioMute;

    protected UserConfig userConfig;

    private Handler myHandler;
    private Context context;

    private SurfaceView mSurfaceView;
    private SurfaceView mSurfaceViewHDMI;
    private MrCamera mMrCamera;
    private MrCamera mMrCameraHDMI;
    private AudioCapture audioCapture;
	
    /**
     * Created and registered once by pttReceiverInit, and released by pttReceiverUnit in
     * onDestroy.
     */
    private PTTReceiver pttReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist when the init steps
        // below look them up.
        setContentView(R.layout.video_chat);
        super.onCreate(savedInstanceState);
        // Registers for Otto events so MeetingForceQuit can be delivered. onDestroy undoes this
        // with unregister.
        BusProvider.getInstance().register(this);
        configInit();
        findView();
        init();
        // handlerInit has to run before timerInit. The timer fires at delay 0 and calls
        // myHandler.sendMessage, which would fail if myHandler were still null.
        handlerInit();
        timerInit();
        pttReceiverInit();
    }

    @Override
    protected void onDestroy() {
    	Log.i("Test", "onDestroy...1");
        // Tears down the remote player first, then audio capture, then the local camera, so
        // nothing keeps producing frames or PCM data for a screen that is going away.
        videoPlay.finalize();
        audioUnit();
        if (cameraSurface != null) {
            cameraSurface.unInit();
        }
        if(mMrCamera != null){
        	mMrCamera.release();
        }
		pttReceiverUnit();
        if (timer != null) {
            // Cancelling stops further ticks from posting clock messages to a destroyed screen.
            // Clearing the field lets timerInit build a new timer if it is called again.
            timer.cancel();
            timer = null;
        }
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
    
    private void pttReceiverInit() {
		// The null check means the receiver is registered at most once. pttReceiverUnit clears the
		// field, which allows registering it again later.
		if (pttReceiver == null) {
			pttReceiver = new PTTReceiver();
			IntentFilter receiverFilter = new IntentFilter();
			receiverFilter.addAction("android.intent.action.PTT.down");
			receiverFilter.addAction("android.intent.action.PTT.up");
			registerReceiver(pttReceiver, receiverFilter);
		}
	}
	
	private void pttReceiverUnit() {
		if (pttReceiver != null) {
			unregisterReceiver(pttReceiver);
			pttReceiver = null;
		}
	}

    private void configInit() {
        context = this;
        wm = this.getWindowManager();

        // userConfig must be loaded here, because init and every talk-type check read it.
        userConfig = SharedPreUtil.getInstance().getUserConfig();

        // The button state starts from the native mute flags rather than from a default, so the UI
        // matches what HCVSA is actually doing.
        currentVolume = HCVSA.GetAudioPlayMute();
        currentMicVolume = HCVSA.GetAudioCaptureMute();
        // Definition always starts at HIGH here and ignores any value saved earlier.
        // currentScreenLayout 1 opens in picture-in-picture.
        currentDefinition = MyConstant.VIDEO_DEFINITION_HIGH;
        currentScreenLayout = 1;

        currentDecodeType = userConfig.getDecodeType();
        currentEncodeType = userConfig.getEncodeType();
    }

    private void findView() {
        // 摄像头
        mSurfaceView = (SurfaceView) findViewById(R.id.sv_camera);
        videoPlayRel = (RelativeLayout) findViewById(R.id.videoPlayRel);
        myVideoRel = (RelativeLayout) findViewById(R.id.myVideoRel);

        relBtnCameraType = (RelativeLayout) findViewById(R.id.relBtnCameraType);
        relBtnDefinition = (RelativeLayout) findViewById(R.id.relBtnDefinition);
        relBtnScreenType = (RelativeLayout) findViewById(R.id.relBtnScreenType);
        relBtnVoice = (RelativeLayout) findViewById(R.id.relBtnVoice);
        relBtnMic = (RelativeLayout) findViewById(R.id.relBtnMic);
        relButtonTalk = (RelativeLayout) findViewById(R.id.relButtonTalk);
        relBtnBack = (RelativeLayout) findViewById(R.id.relBtnBack);
        relBtnVolumeSetting = (RelativeLayout) findViewById(R.id.relBtnVolumeSetting);
        relBtnDecodeType = (RelativeLayout) findViewById(R.id.relBtnDecodeType);
        videoChatRel = (RelativeLayout) findViewById(R.id.videoChatRel);

        relTopTitle = (RelativeLayout) findViewById(R.id.relTopTitle);
        linBottomMenu = (LinearLayout) findViewById(R.id.linBottomMenu);

        textDefinition = (TextView) findViewById(R.id.textDefinition);
        textScreenType = (TextView) findViewById(R.id.textScreenType);
        textTitle = (TextView) findViewById(R.id.textTitle);
        textTime = (TextView) findViewById(R.id.textTime);
        textYear = (TextView) findViewById(R.id.textYear);
        textDecodeType = (TextView) findViewById(R.id.textDecodeType);

        imageMicMute = (ImageView) findViewById(R.id.imageMicMute);
        imageAudioMute = (ImageView) findViewById(R.id.imageAudioMute);

        // Every button uses click events except the talk button. The talk button needs press and
        // release, so it gets a touch listener instead.
        relBtnCameraType.setOnClickListener(this);
        relBtnDefinition.setOnClickListener(this);
        relBtnScreenType.setOnClickListener(this);
        relBtnVoice.setOnClickListener(this);
        relBtnMic.setOnClickListener(this);
        relBtnBack.setOnClickListener(this);
        videoChatRel.setOnClickListener(this);
        relBtnVolumeSetting.setOnClickListener(this);
        relBtnDecodeType.setOnClickListener(this);
        relButtonTalk.setOnTouchListener(this);
    }

    private void audioInit() {
        // Stops any running capture first. The null check below then always passes and a fresh
        // recorder is started.
        audioUnit();
        if (audioCapture == null) {
            audioCapture = new AudioCapture(new AudioCapture.MyAudioRecordLinstener() {
                @Override
                public void OnAudioRecord(byte[] pcmdata) {

                }
            });
            audioCapture.start();
        }
    }

    private void audioUnit() {
        // Stops recording and drops the reference, so a second call does nothing.
        if (audioCapture != null) {
            audioCapture.stopRecord();
            audioCapture = null;
        }
    }

    private void init() {
        // The decode type given here is only the starting choice. decodeTypeChanged at the end of
        // init actually starts the chosen decoder.
        videoPlay = new VideoPlay(context, videoPlayRel, userConfig.getDecodeType());
        cameraSettingView = (CameraSettingView) findViewById(R.id.cameraSettingView);
        cameraSurface = new CameraSurface(this,
                userConfig.getEncodeType(), userConfig.getCurrentCodeRate(),
                userConfig.getCurrentCameraDeflection(), userConfig.getCurrentCameraFacing(), userConfig.getCurrentCameraDefinition());
       // The local preview goes into myVideoRel, and screenLayoutChanged sizes that container.
       myVideoRel.addView(cameraSurface);
        audioInit();
        // paramInit needs the CameraSurface that was just created, so the settings panel has to be
        // set up after it.
        cameraSettingView.paramInit(cameraSurface);

        popupInit();
        textInit();
        screenLayoutChanged();
        // In duplex mode the mic button stays and the talk button is hidden. In any other talk
        // type the mic button is hidden and capture is muted (1), so audio only goes out while the
        // talk button is held.
        if (userConfig.getTalkTypePosition() == MyConstant.CONFIG_TALK_TYPE_DUPLEX) {
            relButtonTalk.setVisibility(View.GONE);
        } else {
            relBtnMic.setVisibility(View.GONE);
            HCVSA.SetAudioCaptureMute(1);
        }

        // configInit has just set currentDefinition to HIGH, so at startup this takes the
        // NotifyRecvVideo branch.
        if (currentDefinition == MyConstant.VIDEO_DEFINITION_NO_VIDEO) {
            // 服务器停止向client1发送自己的视频流
            HCVSA.NotifyStopRecvVideo();
        } else {
            //服务器开始向client1发送自己的视频流
            HCVSA.NotifyRecvVideo();
        }
        decodeTypeChanged();
    }

    /**
     * Otto calls this when a MeetingForceQuit event is posted on the bus. It shows a notice that
     * the user was removed from the meeting room, then closes the screen.
     */
    @Subscribe
    public void MeetingForceQuit(MeetingForceQuit meetingForceQuit) {
        Toast.makeText(context, "您被请出了会议室", Toast.LENGTH_LONG).show();
        finish();
    }

    private void handlerInit() {
        // The Handler is created on the UI thread in onCreate, so handleMessage runs there. This
        // lets the timer thread's clock strings be written into the TextViews.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 100 is the only message code the timer posts. Its Bundle carries the "year" and
                // "time" keys.
                if (msg.what == 100) {
                    Bundle data = msg.getData();
                    textYear.setText(data.getString("year"));
                    textTime.setText(data.getString("time"));
                }
            }

        };
    }

    private void timerInit() {
        if (timer == null) {
            timer = new Timer();
            // Runs immediately (delay 0) and then every 1000 ms on the Timer's background thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // New formatters are made on every tick instead of being shared.
                    // SimpleDateFormat is not thread-safe, and this code runs off the UI thread.
                    SimpleDateFormat yearFormat = new SimpleDateFormat(
                            "yyyy-MM-dd", Locale.getDefault());
                    SimpleDateFormat timeFormat = new SimpleDateFormat(
                            "HH:mm:ss", Locale.getDefault());
                    String year = yearFormat.format(new Date());
                    String time = timeFormat.format(new Date());
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("year", year);
                    data.putString("time", time);
                    msg.what = 100;
                    msg.setData(data);
                    // The strings are passed to the UI thread because views must not be touched
                    // from the timer thread.
                    myHandler.sendMessage(msg);
                }

            }, 0, 1000);
        }
    }

    private void popupInit() {
        // Both popups are 120 dp wide, converted to pixels with Common.dip2px, and their height
        // wraps the items.
        definitionPopup = new TitlePopup(this, Common.dip2px(context, 120),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        screenTypePopup = new TitlePopup(this, Common.dip2px(context, 120),
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Each item's index is the definition constant itself, so onItemClick can assign
        // item.getIndex() straight to currentDefinition. The popup offers only these three, though
        // textInit can also label SUPER and SPEED.
        definitionPopup.addAction(new ActionItem(MyConstant.VIDEO_DEFINITION_NO_VIDEO, "无视频"));
        definitionPopup.addAction(new ActionItem(MyConstant.VIDEO_DEFINITION_STANDARD, "标清"));
        definitionPopup.addAction(new ActionItem(MyConstant.VIDEO_DEFINITION_HIGH, "高清"));

        // Indices 0, 1 and 2 match the cases in screenLayoutChanged.
        screenTypePopup.addAction(new ActionItem(0, "单屏"));
        screenTypePopup.addAction(new ActionItem(1, "画中画"));
        screenTypePopup.addAction(new ActionItem(2, "双屏"));

        definitionPopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {
                // Choosing the definition already in use returns early, so the server is not
                // notified again and the config is not rewritten.
                if (currentDefinition == item.getIndex()) {
                    return;
                }
                currentDefinition = item.getIndex();
                userConfig.setCurrentCameraDefinition(currentDefinition);
                // The choice is saved into the stored UserConfig before the server is told whether
                // to send video.
                SharedPreUtil.getInstance().putUserConfig(userConfig);
                if (currentDefinition == MyConstant.VIDEO_DEFINITION_NO_VIDEO) {
                    // 服务器停止向client1发送自己的视频流
                    HCVSA.NotifyStopRecvVideo();
                } else {
                    //服务器开始向client1发送自己的视频流
                    HCVSA.NotifyRecvVideo();
                }
                textInit();
            }

        });

        screenTypePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {
                // There is no same-value check, so picking the current layout simply applies it
                // again.
                currentScreenLayout = item.getIndex();
                screenLayoutChanged();
            }

        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relBtnCameraType:
                // 打开摄像头设置
                if (cameraSettingView.getVisibility() == View.INVISIBLE) {
                    cameraSettingView.setVisibility(View.VISIBLE);
                } else {
                    cameraSettingView.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.relBtnDefinition:
                definitionPopup.showAtTop(v);
                break;
            case R.id.relBtnScreenType:
                screenTypePopup.show(v);
                break;
            case R.id.relBtnVoice:
                // Flips the mute flag, for example 0 to 1, which mutes the speaker. The buttons
                // are redrawn before the flag is sent to HCVSA.
                currentVolume = currentVolume == 0 ? 1 : 0;
                textInit();
                HCVSA.SetAudioPlayMute(currentVolume);
                break;
            case R.id.relBtnMic:
                currentMicVolume = currentMicVolume == 0 ? 1 : 0;
                textInit();
                HCVSA.SetAudioCaptureMute(currentMicVolume);
                break;
            case R.id.relBtnBack:
                exit();
                break;
            case R.id.videoChatRel:
                // A tap on the video area closes the camera settings panel if it is open.
                // Otherwise it shows or hides the top title bar and the bottom menu together.
                if (cameraSettingView.getVisibility() == View.INVISIBLE) {
                    if (relTopTitle.getVisibility() == View.GONE) {
                        relTopTitle.setVisibility(View.VISIBLE);
                        linBottomMenu.setVisibility(View.VISIBLE);
                    } else {
                        relTopTitle.setVisibility(View.GONE);
                        linBottomMenu.setVisibility(View.GONE);
                    }
                } else {
                    cameraSettingView.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.relBtnDecodeType:
                // Toggles between the two decoders, restarts decoding with the new one and then
                // updates the label.
                currentDecodeType = currentDecodeType == VideoPlay.VIDEO_HARDWARE_DECODE ? VideoPlay.VIDEO_SOFT_DECODE : VideoPlay.VIDEO_HARDWARE_DECODE;
                decodeTypeChanged();
                textInit();
                break;
            case R.id.relSelectCamera:
                // Switches the live camera, stores the opposite facing in userConfig and saves it,
                // so the next session opens with the same camera.
                cameraSurface.cameraFacingChanged();
                if (userConfig.getCurrentCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    userConfig.setCurrentCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
                } else {
                    userConfig.setCurrentCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
                }
                SharedPreUtil.getInstance().putUserConfig(userConfig);
                textInit();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.relButtonTalk) {
            // Pressing the talk button unmutes capture (0) and releasing it mutes it again (1).
            // The performPTT* methods send synthetic events through this same path.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                HCVSA.SetAudioCaptureMute(0);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                HCVSA.SetAudioCaptureMute(1);
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after this listener.
        return false;
    }

    private void textInit() {
        // Values not listed here leave the label and background unchanged. NO_VIDEO is the only
        // value that gets the red background.
        switch (currentDefinition) {
            case MyConstant.VIDEO_DEFINITION_SUPER:
                textDefinition.setText("超清");
                relBtnDefinition.setBackgroundResource(R.drawable.common_rel_button2);
                break;
            case MyConstant.VIDEO_DEFINITION_HIGH:
                textDefinition.setText("高清");
                relBtnDefinition.setBackgroundResource(R.drawable.common_rel_button2);
                break;
            case MyConstant.VIDEO_DEFINITION_STANDARD:
                textDefinition.setText("标清");
                relBtnDefinition.setBackgroundResource(R.drawable.common_rel_button2);
                break;
            case MyConstant.VIDEO_DEFINITION_SPEED:
                textDefinition.setText("极速");
                relBtnDefinition.setBackgroundResource(R.drawable.common_rel_button2);
                break;
            case MyConstant.VIDEO_DEFINITION_NO_VIDEO:
                textDefinition.setText("无视频");
                relBtnDefinition.setBackgroundResource(R.drawable.common_rel_button2_red);
                break;
        }

        // A flag of 1 (muted) shows a red button and the mute icon. A flag of 0 shows the normal
        // button and hides the icon.
        if (currentVolume == 1) {
            relBtnVoice
                    .setBackgroundResource(R.drawable.common_rel_button_round_red);
            imageAudioMute.setVisibility(View.VISIBLE);
        } else {
            relBtnVoice
                    .setBackgroundResource(R.drawable.common_rel_button_round);
            imageAudioMute.setVisibility(View.GONE);
        }

        if (currentMicVolume == 1) {
            relBtnMic
                    .setBackgroundResource(R.drawable.common_rel_button_round_red);
            // The mic mute icon is only toggled in duplex mode, where the mic button is visible.
            // In other talk types its visibility is left alone.
            if (userConfig.getTalkTypePosition() == MyConstant.CONFIG_TALK_TYPE_DUPLEX) {
                imageMicMute.setVisibility(View.VISIBLE);
            }
        } else {
            relBtnMic
                    .setBackgroundResource(R.drawable.common_rel_button_round);
            if (userConfig.getTalkTypePosition() == MyConstant.CONFIG_TALK_TYPE_DUPLEX) {
                imageMicMute.setVisibility(View.GONE);
            }
        }

        switch (currentDecodeType){
            case VideoPlay.VIDEO_HARDWARE_DECODE:
                textDecodeType.setText("硬解码");
                break;
            case VideoPlay.VIDEO_SOFT_DECODE:
                textDecodeType.setText("软解码");
                break;
        }
    }

    /**
     * Display.getWidth and getHeight are deprecated, which is why the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    private void screenLayoutChanged() {
        RelativeLayout.LayoutParams myVideolayoutParams = (RelativeLayout.LayoutParams) myVideoRel
                .getLayoutParams();
        RelativeLayout.LayoutParams videolayoutParams = (RelativeLayout.LayoutParams) videoPlayRel
                .getLayoutParams();
        // For example, on a 1280x720 display, layout 1 shrinks the local preview to 320x180 over
        // the full-screen remote video. Layout 2 gives each side 640 px of width, with the local
        // panel pushed right by a 640 px leftMargin. Layout 0 collapses the local panel to 0x0.
        switch (currentScreenLayout) {
            case 0:
                videolayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                videolayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                videoPlayRel.setLayoutParams(videolayoutParams);
                myVideolayoutParams.width = 0;
                myVideolayoutParams.height = 0;
                myVideolayoutParams.leftMargin = 0;
                myVideoRel.setLayoutParams(myVideolayoutParams);
                textScreenType.setText("单屏");
                break;
            case 1:
                videolayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                videolayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                videoPlayRel.setLayoutParams(videolayoutParams);
                myVideolayoutParams.width = wm.getDefaultDisplay().getWidth() / 4;
                myVideolayoutParams.height = wm.getDefaultDisplay().getHeight() / 4;
                myVideolayoutParams.leftMargin = 0;
                myVideoRel.setLayoutParams(myVideolayoutParams);
                textScreenType.setText("画中画");
                break;
            case 2:
                videolayoutParams.width = wm.getDefaultDisplay().getWidth() / 2;
                videolayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                videoPlayRel.setLayoutParams(videolayoutParams);
                myVideolayoutParams.width = wm.getDefaultDisplay().getWidth() / 2;
                myVideolayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                myVideolayoutParams.leftMargin = wm.getDefaultDisplay().getWidth() / 2;
                myVideoRel.setLayoutParams(myVideolayoutParams);
                textScreenType.setText("双屏");
                break;
        }
    }

    private void decodeTypeChanged() {
        // Any value other than VIDEO_SOFT_DECODE starts hardware decoding.
        if (currentDecodeType == VideoPlay.VIDEO_SOFT_DECODE) {
            videoPlay.StartSoftDecode(0);
        } else {
            videoPlay.StartHardDecode(0);
        }
    }

    protected void setTitle(String title) {
        textTitle.setText(title);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back opens the confirmation dialog and is consumed. Repeats from
        // a held key, and all other keys, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 退出
     */
    public void exit() {
        // finish happens only through the positive button. Cancel just closes the dialog and the
        // meeting continues.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("您真的要结束会话吗？");
        builder.setTitle(getResources().getString(R.string.finish_conversation));
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    public TitlePopup getDefinitionPopup() {
        return definitionPopup;
    }

    public void setDefinitionPopup(TitlePopup definitionPopup) {
        this.definitionPopup = definitionPopup;
    }
    
    /**
     * Turns the hardware PTT broadcasts into talk-button presses.
     */
    private class PTTReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only in simplex mode, where the talk button is shown. In every other talk type
			// the broadcasts are ignored.
			if (userConfig.getTalkTypePosition() != MyConstant.CONFIG_TALK_TYPE_SIMPLEX) {
				return;
			}
			String action = intent.getAction();
			if (action.equals("android.intent.action.PTT.down")) {
				performPTTDown();
			} else if(action.equals("android.intent.action.PTT.up")) {
				performPTTUp();
			}
		}

	}
	
	/**
	 * Builds an ACTION_DOWN event, with the same time for down and event, at the button's minimum
	 * width and height as coordinates. Dispatching it to relButtonTalk reaches onTouch, which
	 * unmutes capture.
	 */
	public void performPTTDown() {
		long downTime = SystemClock.uptimeMillis();
		MotionEvent motionEvent = 
			MotionEvent.obtain(downTime, downTime, 
				MotionEvent.ACTION_DOWN, relButtonTalk.getMinimumWidth(), relButtonTalk.getMinimumHeight(), 0);
		relButtonTalk.dispatchTouchEvent(motionEvent);
	}

	/**
	 * The matching ACTION_UP event goes through onTouch, which mutes capture again.
	 */
	public void performPTTUp() {
		long downTime = SystemClock.uptimeMillis();
		MotionEvent motionEvent = 
			MotionEvent.obtain(downTime, downTime, 
				MotionEvent.ACTION_UP, relButtonTalk.getMinimumWidth(), relButtonTalk.getMinimumHeight(), 0);
		relButtonTalk.dispatchTouchEvent(motionEvent);
	}
}
