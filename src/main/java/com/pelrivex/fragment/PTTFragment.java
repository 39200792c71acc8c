/*
 * Drives a push-to-talk screen. Pressing the PTT button starts audio capture and asks the PTT
 * module to open a call to the configured user or group, and releasing the button ends the call.
 * Public callback methods report incoming calls, hang-ups and the result of outgoing calls. The
 * fields call_status and is_sender are the state that every path reads and resets, and the touch
 * listener starts a call only when they are 0 and true. Two java.util.Timer threads post to
 * MyHandler: one counts call seconds and ends the call at 30, and the other polls the relay login
 * status while the fragment is not hidden.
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
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.pelrivex.MainActivity;
import com.pelrivex.PTTGroupSettingActivity;
import com.pelrivex.R;
import com.pelrivex.bean.UserBean;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.Common;
import com.pelrivex.common.MySoundPool;
import com.pelrivex.common.StaticData;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.LogUnti;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.util.ToastUtil;
import com.pelrivex.util.VibratorUtil;
import com.pelrivex.view.TitleBarView;

import hcvs.audio.AudioCapture;
import hcvs.hcvsa.HCVSA;
import hcvs.hcvsa.PTTMoudle;
import hcvs.myhcvsa.MyHCVSA;
import hcvs.myhcvsa.OnCMSLoginEnd;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class PTTFragment extends Fragment implements View.OnClickListener {
    private View mBaseView;

    /**
     * Exists only between audioInit and audioUnit, which together hold at most one capture at a
     * time.
     */
    private AudioCapture audioCapture;

    private TitleBarView mTitleBarView;// 标题栏
    private TextView textTime;// 通话时间
    private TextView textCurrentTalkUser;// 当前正在对讲的用户名字
    private TextView textMyName;// 自己的名字
    private TextView textPTTStatus;// PTT状态
    private Button btnPTT;// PTT按钮
    private LinearLayout contentLin;// 内容主界面布局
    private LinearLayout noGroupLin;// 没有组的布局
    private LinearLayout ortherPTTUserLin;// 当前PTT对讲用户布局
    private LinearLayout myselfLin;// 名字布局（对讲状态时出现）
    private LinearLayout pttLin;// PTT箭头布局（对讲时出现）
    private RelativeLayout timeGroupRel;// 时间布局（对讲时出现）
    private ImageView pttImage;// 对讲时箭头图标
    private ImageView imgTaklUser;// 个人发言icon
    private ImageView imgTaklGroup;// 组发言icon

    private Context mContext;
    private PopupMenu popupMenu;
    private Menu menu;

    private PTTSettingOKReceiver pttSettingOKReceiver;// 接收组设置改变出广播
    private UserConfig userConfig;
    private MySoundPool mySoundPool;
    private MyHandler myHandler;
    private MainActivity mainActivity;
    /**
     * Both timers run on their own threads and only post Messages, so every view update happens in
     * MyHandler; the null checks in their start methods keep at most one of each running.
     */
    private Timer pttTimer;
    private Timer pTTStatusTimer;

    /**
     * Wall-clock time of the previous PTT press that checkTime saw; 0 means no press has been
     * checked yet.
     */
    private long lastTime = 0;// 按键时间间隔控制
    private String talkUserName;// 当前对讲用户名字

    /**
     * False only while receiving someone else's call, which makes the PTT button ignore both press
     * and release.
     */
    private boolean is_sender = true;// 是否是发送者
    private int call_status = 0;// 通话状态：0 空闲，1 呼叫中，2 通话中

    /**
     * Zero in currentPTTObjectId means no call target is set; the pair forms lookup keys such as
     * "12-5" for id 12 and type 5.
     */
    private int currentPTTGroupType;// 当前对讲组类型
    private int currentPTTObjectId;// 当前对讲组ID

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and released in onDestroyView, so Otto events such as OnCMSLoginEnd
        // arrive only while the view exists.
        BusProvider.getInstance().register(this);
        mContext = getActivity();
        mainActivity = (MainActivity) getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_ptt, null);

        findView();
        popupMenuInit();
        init();
        // init's normalUI ran before the target fields were loaded from UserConfig, so the
        // no-target layout was chosen from their zero defaults; this call applies the loaded
        // target.
        textGroupChanged();
        return mBaseView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            // The status poll is started only here, when a hidden fragment is shown again, and
            // stopped when it is hidden.
            stopPTTStatusTimer();
        } else {
            startPTTStatusTimer();
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver is registered in init() and the bus in onCreateView(). Both are released
        // only here, with the view; the timers that post to its views stop here too.
        mContext.unregisterReceiver(pttSettingOKReceiver);// 撤销广播
        BusProvider.getInstance().unregister(this);
        stopPTTStatusTimer();
        stopTimer();
        super.onDestroyView();
    }

    private void onLoginEnd() {
        textGroupChanged();
    }

    private void findView() {
        mTitleBarView = mBaseView.findViewById(R.id.title_bar);
        textTime = mBaseView.findViewById(R.id.textTime);
        textCurrentTalkUser = mBaseView.findViewById(R.id.textCurrentTalkUser);
        textMyName = mBaseView.findViewById(R.id.textMyName);
        textPTTStatus = mBaseView.findViewById(R.id.textPTTStatus);
        btnPTT = mBaseView.findViewById(R.id.btnPTT);
        contentLin = mBaseView.findViewById(R.id.contentLin);
        noGroupLin = mBaseView.findViewById(R.id.noGroupLin);
        ortherPTTUserLin = mBaseView.findViewById(R.id.ortherPTTUserLin);
        myselfLin = mBaseView.findViewById(R.id.myselfLin);
        pttLin = mBaseView.findViewById(R.id.pttLin);
        timeGroupRel = mBaseView.findViewById(R.id.timeGroupRel);
        pttImage = mBaseView.findViewById(R.id.pttImage);
        imgTaklUser = mBaseView.findViewById(R.id.imgTaklUser);
        imgTaklGroup = mBaseView.findViewById(R.id.imgTaklGroup);

        // performPTTDown and performPTTUp dispatch synthetic events to this same listener, so key
        // presses and finger touches share one code path.
        btnPTT.setOnTouchListener(onTouchListener);
        ortherPTTUserLin.setOnClickListener(this);
        pttLin.setOnClickListener(this);
    }

    private void popupMenuInit() {
        // The menu is anchored to the title bar's right-hand area and is opened by the right
        // button set up in init.
        popupMenu = new PopupMenu(mContext, mBaseView.findViewById(R.id.title_rel_right));
        menu = popupMenu.getMenu();
        mainActivity.getMenuInflater().inflate(R.menu.ptt_menu, menu);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.PTTSetting: {
                        Intent intent = new Intent(mContext, PTTGroupSettingActivity.class);
                        // Launches the settings screen without the "type" extra that
                        // showPTTSetting adds, using request code 0.
                        startActivityForResult(intent, 0);
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void init() {
        normalUI();
        returnMyName();

        // 注册组改变监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelrivex.action.PTTSettingOK");
        pttSettingOKReceiver = new PTTSettingOKReceiver();
        // Unregistered in onDestroyView; a new target chosen in settings arrives through this
        // receiver rather than by re-reading on resume.
        mContext.registerReceiver(pttSettingOKReceiver, intentFilter);

        userConfig = SharedPreUtil.getInstance().getUserConfig();

        mySoundPool = new MySoundPool(mContext);
        // Built with no Looper argument, so it binds to the thread running init, which is the
        // thread that creates the view; timer threads post to it instead of touching views.
        myHandler = new MyHandler();

        currentPTTGroupType = userConfig.getPTTGroupType();
        currentPTTObjectId = userConfig.getPTTObjectId();

        mTitleBarView.setCommonTitle(View.INVISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        mTitleBarView.setTitleText(R.string.ptt);
        mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 弹出我菜单的各项内容
                popupMenu.show();
            }
        });
    }

    public void returnMyName() {
        String machine_name = MyHCVSA.getHCVSA().getUserSessionMoudle().GetMyName();
        textMyName.setText(machine_name);
    }

    // 启动获取在线状态定时器
    private void startPTTStatusTimer() {
        // Starts polling after 1 s and repeats every 1 s; a second call while running does
        // nothing.
        if (pTTStatusTimer == null) {
            pTTStatusTimer = new Timer();
            pTTStatusTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the timer thread; only the integer status crosses to the main thread
                    // as arg1 of message 2.
                    int status = MyHCVSA.getHCVSA().getPTTMoudle().GetPTTLoginStatus();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = status;
                    myHandler.sendMessage(msg);
                }
            }, 1000, 1000);
        }
    }

    // 停止获取在线状态定时器
    private void stopPTTStatusTimer() {
        if (pTTStatusTimer != null) {
            pTTStatusTimer.cancel();
            pTTStatusTimer = null;
        }
    }

    // 改变显示布局
    private void textGroupChanged() {
        // An id of 0 means no target, so the placeholder layout replaces the call layout.
        if (currentPTTObjectId == 0) {
            noGroupLin.setVisibility(View.VISIBLE);
            contentLin.setVisibility(View.GONE);
        } else {
            noGroupLin.setVisibility(View.GONE);
            contentLin.setVisibility(View.VISIBLE);

            switchOtherImage();

            // Type 5 is looked up as a group and every other type as a user, both keyed by id and
            // type joined with "-"; when no bean is found the displayed name stays as it was.
            if (currentPTTGroupType == 5) {
                UserBean mPTTGroupBean = StaticData.getGroupBeanById(currentPTTObjectId + "-" + currentPTTGroupType);
                if (mPTTGroupBean != null) {
                    talkUserName = mPTTGroupBean.getName();
                    textCurrentTalkUser.setText(talkUserName);
                }
            } else {
                UserBean mPTTUserBean = StaticData.getUserBeanById(currentPTTObjectId + "-" + currentPTTGroupType);
                if (mPTTUserBean != null) {
                    talkUserName = mPTTUserBean.getName();
                    textCurrentTalkUser.setText(talkUserName);
                }
            }
        }
    }

    // 快捷键调用按下
    public void performPTTDown() {
        // Uses the same time for down and event time, and places the touch at the button's minimum
        // width and height as coordinates.
        long downTime = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN,
                btnPTT.getMinWidth(), btnPTT.getMinHeight(), 0);
        btnPTT.dispatchTouchEvent(event);
    }

    // 快捷键调用抬起
    public void performPTTUp() {
        long downTime = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, btnPTT.getMinWidth(),
                btnPTT.getMinHeight(), 0);
        btnPTT.dispatchTouchEvent(event);
    }

    // 录音
    private void audioInit() {
        // Stops and drops any earlier capture first, so the null check below always passes and
        // each call gets a fresh recorder.
        audioUnit();

        if (audioCapture == null) {
            audioCapture = new AudioCapture(new AudioCapture.MyAudioRecordLinstener() {

                @Override
                public void OnAudioRecord(byte[] buf) {

                }
            });
            audioCapture.start();
        }
    }

    private void audioUnit() {
        if (audioCapture != null) {
            audioCapture.stopRecord();
            audioCapture = null;
        }
    }

    // 开始对讲
    private void startTalk() {
        // Converts the stored group type into the PTT module's type, for example group type 5
        // becomes 2.
        int ptt_type = getPTTType(currentPTTGroupType);
        int object_id = currentPTTObjectId;

        // Capture starts before PTTStart and is torn down again if the module refuses the call.
        audioInit();
        if (!MyHCVSA.getHCVSA().getPTTMoudle().PTTStart(ptt_type, object_id, 1)) {
            audioUnit();
            ToastUtil.showToast(mContext, "未登录中继台，请通知管理员检查中继台是否在线!");
            return;
        } else {
            // Unmuting happens only after PTTStart succeeds.
            HCVSA.SetAudioCaptureMute(0);
            onMyTalkUI();
            startTimer();
            // 1 means the request has been sent; it becomes 2 only when PTTSendCallResult reports
            // result 0.
            call_status = 1;
            is_sender = true;
        }
    }

    //我在说话的状态
    private void onMyTalkUI() {
        btnPTT.setActivated(true);
        pttImage.setImageResource(R.drawable.skin_arrow_right);

        myselfLin.setVisibility(View.VISIBLE);
        pttImage.setVisibility(View.VISIBLE);

        // Falls back to a user lookup when no name is known yet; switchOtherImage below may still
        // replace the name from the same user lookup.
        if (talkUserName == null || talkUserName.equals("")) {
            UserBean mPTTUserBean = StaticData.getUserBeanById(currentPTTObjectId + "-" + currentPTTGroupType);
            if (mPTTUserBean != null) {
                talkUserName = mPTTUserBean.getName();
            }
        }
        switchOtherImage();
        textCurrentTalkUser.setText(talkUserName);
        timeGroupRel.setVisibility(View.VISIBLE);
        VibratorUtil.Vibrate(mainActivity, 100);
        // Sound 4 marks the start of a call here and in onUserCallUI; sound 5 marks its end.
        mySoundPool.playSound(4, false);
    }

    private void normalUI() {
        // Restores the idle layout, including the no-target placeholder when the id is 0, before
        // hiding the talking views.
        textGroupChanged();

        btnPTT.setActivated(false);
        pttImage.setVisibility(View.GONE);
        myselfLin.setVisibility(View.GONE);
        switchOtherImage();
        timeGroupRel.setVisibility(View.INVISIBLE);
    }

    //收发切换显示
    private void switchOtherImage() {
        // Group types 3 and 5 show the group icon, and type 4 and unknown types show the user
        // icon.
        if (currentPTTGroupType == 3 || currentPTTGroupType == 5) {
            imgTaklUser.setVisibility(View.GONE);
            imgTaklGroup.setVisibility(View.VISIBLE);
        } else {
            imgTaklUser.setVisibility(View.VISIBLE);
            imgTaklGroup.setVisibility(View.GONE);
        }
        // Always uses the user lookup, even for group type 5, so for groups talkUserName changes
        // only if a user bean exists under the same key.
        UserBean mPTTUserBean = StaticData.getUserBeanById(currentPTTObjectId + "-" + currentPTTGroupType);
        if (mPTTUserBean != null) {
            talkUserName = mPTTUserBean.getName();
        }
    }

    // 用户进入喊话界面
    private void onUserCallUI(int ptt_type, String user_name) {
        noGroupLin.setVisibility(View.GONE);
        contentLin.setVisibility(View.VISIBLE);
        timeGroupRel.setVisibility(View.VISIBLE);
        myselfLin.setVisibility(View.VISIBLE);
        // PTT types 1 and 2 are the group types that getPTTType produces from group types 3 and 5,
        // so this matches switchOtherImage for incoming calls.
        if (ptt_type == 1 || ptt_type == 2) {
            imgTaklUser.setVisibility(View.GONE);
            imgTaklGroup.setVisibility(View.VISIBLE);
        } else {
            imgTaklUser.setVisibility(View.VISIBLE);
            imgTaklGroup.setVisibility(View.GONE);
        }
        // The left arrow marks an incoming call; onMyTalkUI uses the right arrow for the user's
        // own call.
        pttImage.setImageResource(R.drawable.skin_arrow_left);
        pttImage.setVisibility(View.VISIBLE);

        mySoundPool.playSound(4, false);

        textCurrentTalkUser.setText(user_name);
    }

    // 通话挂机,发指令
    private void stopTalk(boolean is_local) {
        // Shared by button release, the 30-second cap and a failed call result; is_local decides
        // whether PTTStop is sent to the module.
        normalUI();

        mySoundPool.playSound(5, false);
        stopTimer();
        audioUnit();
        if (is_local) {
            MyHCVSA.getHCVSA().getPTTMoudle().PTTStop();
        }

        // Resets both flags so the next button press can start a call.
        call_status = 0;
        is_sender = true;
    }

    // 通话计时器
    private void startTimer() {
        // The first tick fires immediately with 0, then once per second.
        if (pttTimer == null) {
            pttTimer = new Timer();
            pttTimer.schedule(new TimerTask() {
                // The counter lives in this TimerTask, so each call started after stopTimer counts
                // again from 0.
                int time = 0;

                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = time;
                    myHandler.sendMessage(msg);

                    time++;
                }
            }, 0, 1000);
        }
    }

    private void stopTimer() {
        if (pttTimer != null) {
            pttTimer.cancel();
            pttTimer = null;
        }
    }

    //按键事件
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Starts only when idle and not receiving; a press during a call or an
                    // incoming call is ignored.
                    if (call_status == 0 && is_sender) {// 没有喊话状态
                        if (currentPTTObjectId == 0) {
                            ToastUtil.showToast(mContext, "您还未设置默认呼叫对象！请先设置！");
                            showPTTSetting();
                        } else {
                            // A refused press still updates lastTime inside checkTime, so repeated
                            // fast presses keep being refused.
                            if (checkTime()) {
                                startTalk();
                            } else {
                                ToastUtil.showToast(mContext, "您的操作过于频繁！");
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A receiver's release is ignored because is_sender is false; releasing while
                    // call_status is 1 or 2 ends the user's own call and sends PTTStop.
                    if (is_sender && call_status != 0) {
                        stopTalk(true);
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling,
            // including its pressed state, still runs.
            return false;
        }
    };

    // 时间差判断
    private boolean checkTime() {
        // Example: a press at 0 ms passes and sets lastTime, a press at 800 ms is refused and sets
        // lastTime to 800, a press at 1500 ms is refused because only 700 ms have passed since
        // 800, and a press at 2600 ms passes.
        boolean result = false;
        if (lastTime == 0) {
            lastTime = System.currentTimeMillis();
            result = true;
        } else {
            long nowTime = System.currentTimeMillis();
            long diffTime = nowTime - lastTime;
            if (diffTime > 1000) {
                result = true;
            }
            lastTime = nowTime;
        }
        return result;
    }

    // PTT 用户呼叫接口 回调
    public void OnPTTUserCall(int ptt_type, int object_id, int caller_session_id, String caller_name) {
        LogUnti.e("PPT测试：有人呼叫我！！！");
        // Arrays.binarySearch needs ARRAY_PTT_TYPE sorted in ascending order; a negative result
        // means the type is not handled here and the call is ignored.
        if (Arrays.binarySearch(PTTMoudle.ARRAY_PTT_TYPE, ptt_type) < 0) {
            return;
        }

        // 点亮屏幕
        Common.wakeUpAndUnlock(mContext, true);

        // 进入界面
        onUserCallUI(ptt_type, caller_name);
        startTimer();// 开启通话计时器

        // Goes straight to talking with is_sender false, which locks the PTT button until
        // OnPTTHandup or stopTalk resets it.
        call_status = 2;
        is_sender = false;
    }

    // 呼叫挂机时,接口 回调
    public void OnPTTHandup(int ptt_type, int object_id) {
        // Same type filter as OnPTTUserCall, so a hang-up is ignored for types that call would
        // have ignored.
        if (Arrays.binarySearch(PTTMoudle.ARRAY_PTT_TYPE, ptt_type) < 0) {
            return;
        }
        // 取消呼叫
        call_status = 0;
        is_sender = true;

        normalUI();
        stopTimer();
        audioUnit();

        mySoundPool.playSound(5, false);
    }

    //发送方，呼叫结果，成功/失败
    public void PTTSendCallResult(int ptt_type, int object_id, int session_id, final int result) {
        if (Arrays.binarySearch(PTTMoudle.ARRAY_PTT_TYPE, ptt_type) < 0) {
            return;
        }
        // Result 0 moves from calling to talking and keeps the capture running; every other code
        // shows a message and ends the call below.
        if (result == 0) {
            call_status = 2;
            is_sender = true;
            return;
        } else if (result == 1) {
            ToastUtil.showToast(mContext, "启动PTT失败：发送端忙！");
        } else if (result == 2) {
            ToastUtil.showToast(mContext, "启动PTT失败：接受端忙！");
        } else if (result == 3) {
            ToastUtil.showToast(mContext, "启动PTT失败，用户离线！");
        } else {
            ToastUtil.showToast(mContext, "启动PTT失败，错误码：" + result);
        }
        // Sends PTTStop even though the call failed, and returns the UI and flags to idle.
        stopTalk(true);
    }

    // Handler
    class MyHandler extends Handler {
        /**
         * The no-argument form binds to the creating thread's Looper, and init relies on it.
         */
        public MyHandler() {
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The counter reaches 30 about thirty seconds after the call starts, which
                    // ends the call with PTTStop, so the clock shows at most 29; this also applies
                    // to incoming calls, which start the same timer.
                    if (msg.arg1 == 30) {
                        stopTalk(true);
                    } else {
                        textTime.setText(Common.FormatMiss(msg.arg1));
                    }
                    break;
                }
                case 2: {
                    int status = msg.arg1;
                    // Only status 2 counts as online, and any other value shows offline.
                    if (status == 2) {
                        textPTTStatus.setText("在线");
                        textPTTStatus.setTextColor(mContext.getResources().getColor(R.color.green));
                    } else {
                        textPTTStatus.setText("离线");
                        textPTTStatus.setTextColor(mContext.getResources().getColor(R.color.red));
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    // 调整请求组
    private void showPTTSetting() {
        Intent intent = new Intent(mContext, PTTGroupSettingActivity.class);
        // The settings screen receives type 0 from this path, and the title-bar menu opens it
        // without that extra.
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ortherPTTUserLin: {
                showPTTSetting();
                break;
            }
            case R.id.pttLin: {
                // The arrow area opens settings only while the no-target placeholder is showing;
                // the other user's area always opens them.
                if (noGroupLin.getVisibility() == View.VISIBLE) {
                    showPTTSetting();
                }
                break;
            }

            default:
                break;
        }
    }

    // 获取PTT类型
    private int getPTTType(int ptt_group_type) {
        // Group type 3 gives PTT type 1, type 4 gives 0, type 5 gives 2, and any other value falls
        // back to 1, the same as type 3.
        switch (ptt_group_type) {
            case 3:
                return 1;
            case 4:
                return 0;
            case 5:
                return 2;
            default:
                return 1;
        }
    }

    // 切换当前PTT对讲组
    class PTTSettingOKReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the target from the userConfig object held since init and refreshes the
            // layout, but does not end a call in progress.
            currentPTTObjectId = userConfig.getPTTObjectId();
            currentPTTGroupType = userConfig.getPTTGroupType();
            textGroupChanged();
        }
    }

    // 登陆成功
    @Subscribe
    public void OnCMSLoginEnd(OnCMSLoginEnd cmsLoginEnd) {
        // Called through the Otto bus registered in onCreateView; it only refreshes the target
        // layout.
        onLoginEnd();
    }
}
