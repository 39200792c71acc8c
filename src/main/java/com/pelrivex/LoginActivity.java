/*
 * Collects a server address, account and password, saves them with the checkbox choices in the
 * "userInfo" preferences, and starts a login through the MyHCVSA singleton. Results come back
 * asynchronously as Otto bus events. OnCMSLoginStatus records the session status that the progress
 * dialog's cancel handler reads. OnCMSLoginResult either opens MainActivity or shows a formatted
 * error that a timer clears five seconds later. MyService stays bound and the bus subscription
 * stays registered from onCreate to onDestroy, and the back key opens an exit confirmation dialog.
 */
package com.pelrivex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.pelrivex.common.Common;
import com.pelrivex.common.CustomDialog;
import com.pelrivex.common.MyActivityManager;
import com.pelrivex.common.MyErrorMessage;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.ToastUtil;
import com.pelrivex.view.ProgressDialogView;

import hcvs.audio.AudioPlay;
import hcvs.myhcvsa.MyHCVSA;
import hcvs.myhcvsa.MyService;
import hcvs.myhcvsa.OnCMSLoginResult;
import hcvs.myhcvsa.OnCMSLoginStatus;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity {

    private EditText accountEdittext; // 用户名
    private EditText pwdEdittext; // 密码
    private RelativeLayout loginInRel; // 登录按钮
    private CheckBox autoSaveCheckBox; // 自动保存密码
    private CheckBox autoLoginCheckBox; // 自动登陆
    private CheckBox md5LoginCheckBox; // MD5登录
    private TextView textErrorLog; // 错误日志输出

    private ProgressDialogView loginProgressdDialog = null;
    private MyErrorMessage errorMessage;

    private MyHandler myHandler;
    private EditText serveripEdittext; // 服务器ip地址

    private SharedPreferences sharedPreferences;
    private String account;
    private String password;
    private int port;
    private String serverip;
    private Timer logTimer;
    private Context context;
    /**
     * Becomes true on the first edit of the password field after init(). The watcher is attached
     * only after the stored password is filled in, so a preloaded password leaves this false and
     * is not hashed a second time on login.
     */
    private boolean passwordChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;

        errorMessage = new MyErrorMessage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registering here and unregistering in onDestroy means the @Subscribe handlers below
        // receive login events only while this activity exists.
        BusProvider.getInstance().register(this);
        // findView must run before init, which sets listeners and text on these views.
        findView();
        init();
        serviceInit();
    }

    @Override
    protected void onResume() {
        MyActivityManager.getInstance().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call made from onCreate through serviceInit.
        unbindService(conn);
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void OnCMSLoginResult(OnCMSLoginResult event) {
        int result = event.getLoginResult();
        // Kept in a static field of MyHCVSA, which outlives this activity.
        MyHCVSA.loginResult = event.getLoginResult();
        // Zero is the only success code: the main screen opens and this activity finishes. Any
        // other code is turned into text by MyErrorMessage.getLoginResult and inserted into the
        // hcvs_login_error format string.
        if (result == 0) {
            startActivity(new Intent(context, MainActivity.class));
            finish();
            loginProgressdDialog.closeLoadingDialog();
        } else {
            textErrorLog.setText(String.format(
                    context.getResources().getString(R.string.hcvs_login_error),
                    errorMessage.getLoginResult(result)));
            loginProgressdDialog.closeLoadingDialog();
            // The error text stays for five seconds; see startClearLogTimer.
            startClearLogTimer();
        }
    }
    
    @Subscribe
    public void OnCMSLoginStatus(OnCMSLoginStatus event) {
    	// Only records the status; the cancel handler built in dialogInit reads it.
    	MyHCVSA.loginStatus=event.getLoginStatus();
    }

    // 点击弹出框取消，可能会取消此次登录
    private void dialogInit() {
        loginProgressdDialog = new ProgressDialogView(context, true,
                new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
		                // Cancelling the progress dialog tears down the session only when the last
		                // status reported through OnCMSLoginStatus equals 1; with any other status
		                // nothing is destroyed.
		                if (MyHCVSA.loginStatus == 1) {
		                    MyHCVSA.getHCVSA().OnCMSDestroy();
		                }
					}
                });
    }

    private void serviceInit() {
        bindService(new Intent(LoginActivity.this, MyService.class), conn,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Both callbacks are empty; the binding with BIND_AUTO_CREATE keeps MyService created while
     * this activity is bound.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void findView() {
        serveripEdittext = (EditText) findViewById(R.id.serveripEdittext);
        accountEdittext = (EditText) findViewById(R.id.accountEdittext);
        pwdEdittext = (EditText) findViewById(R.id.pwdEdittext);
        autoSaveCheckBox = (CheckBox) findViewById(R.id.autoSaveCheckBox);
        autoLoginCheckBox = (CheckBox) findViewById(R.id.autoLoginCheckBox);
        md5LoginCheckBox = (CheckBox) findViewById(R.id.md5LoginCheckBox);
        loginInRel = (RelativeLayout) findViewById(R.id.loginInRel);
        textErrorLog = (TextView) findViewById(R.id.textErrorLog);
    }

    // 初始化
    private void init() {
        myHandler = new MyHandler();
        dialogInit();
        loginInRel.setOnClickListener(new loginOnClickListener());
        autoSaveCheckBox
                .setOnCheckedChangeListener(new autoSaveCheckedChangeListener());
        autoLoginCheckBox
                .setOnCheckedChangeListener(new autoLoginCheckedChangeListener());
        // Defaults when nothing is stored: autoSave true, autoLogin and md5login false, port 9901,
        // and empty server, account and password.
        sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // The checkbox listeners are already attached, so these loads go through them. With stored
        // autoSave=false and autoLogin=true, the first line leaves autoLogin unchecked, then
        // checking autoLogin forces autoSave back to checked.
        autoSaveCheckBox.setChecked(sharedPreferences.getBoolean("autoSave",
                true));
        autoLoginCheckBox.setChecked(sharedPreferences.getBoolean("autoLogin",
                false));
        md5LoginCheckBox.setChecked(sharedPreferences.getBoolean("md5login",
                false));
        serverip = sharedPreferences.getString("serverip", "");
        port = sharedPreferences.getInt("port", 9901);
        account = sharedPreferences.getString("account", "");
        password = sharedPreferences.getString("password", "");
        if (port == 9901) {
            serveripEdittext.setText(serverip);
        } else {
            serveripEdittext.setText(serverip + ":" + port);
        }
        accountEdittext.setText(account);
        pwdEdittext.setText(password);
        // Added after the setText calls above, so filling in the stored password does not mark it
        // as changed.
        pwdEdittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				passwordChanged = true;
			}
		});
    }

    // 登陆
    public class loginOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SharedPreferences sharedPreferences = getSharedPreferences("userInfo",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String serverAddress = serveripEdittext.getText().toString().trim();
            account = accountEdittext.getText().toString().trim();
            password = pwdEdittext.getText().toString().trim();
            if (serverAddress != null && serverAddress.length() > 0) {
                if (account == null || account.length() <= 0
                        || password == null || password.length() <= 0) {
                    ToastUtil.showToast(context, "账号密码不能为空");
                } else {
                    String[] ips = serverAddress.split(":");
                    serverip = ips[0];
                    if (ips.length > 1) {
                        try {
                            port = Integer.parseInt(ips[1]);
                        } catch (NumberFormatException e) {
                            ToastUtil.showToast(context, "请输入正确的端口号");
                            return;
                        }
                    } else {
                        port = 9901;
                    }
                    // Hashes only a newly typed password, keeping characters 8 to 23 of the MD5
                    // string. A password loaded from preferences is the value saved by an earlier
                    // login, after any hashing done then, and is sent unchanged.
                    if (md5LoginCheckBox.isChecked() && passwordChanged) {
                        password = Common.md5(password).substring(8, 24);
                    }
                    editor.putBoolean("autoSave",
                            autoSaveCheckBox.isChecked());
                    editor.putBoolean("autoLogin",
                            autoLoginCheckBox.isChecked());
                    editor.putBoolean("md5login",
                            md5LoginCheckBox.isChecked());
                    editor.putString("serverip", serverip);
                    editor.putInt("port", port);
                    editor.putString("account", account);
                    // The password is kept only with autoSave checked, and it is written after the
                    // hashing step, so what init loads back is the exact string sent to the
                    // server.
                    if (autoSaveCheckBox.isChecked()) {
                        editor.putString("password", password);
                    } else {
                        editor.remove("password");
                    }
                    // commit writes synchronously, so the values are stored before the login
                    // starts.
                    editor.commit();
                    // Applies the saved audio play mode, default 1, before a session is created.
                    AudioPlay.setM_audio_play_mode(sharedPreferences.getInt("audioPlayMode", 1));

                    loginProgressdDialog
                            .showLoadingDialog("正在登录...");
                    // Any earlier session is destroyed before a new one is created with the parsed
                    // server, port, account and password. The outcome arrives later through
                    // OnCMSLoginResult.
                    MyHCVSA.getHCVSA().OnCMSDestroy();
                    MyHCVSA.getHCVSA().OnCMSCreate(serverip, port, account,
                            password);
                }
            } else {
                ToastUtil.showToast(context, "IP地址不能为空");
            }
        }
    }

    /**
     * Runs messages on the looper it is built with; the no-argument form uses the creating
     * thread's looper, here the UI thread from init. A CMS_DESTORY message tears down the MyHCVSA
     * session.
     */
    class MyHandler extends Handler {
        static final int CMS_DESTORY = 1;

        MyHandler() {
        }

        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMS_DESTORY:
                    MyHCVSA.getHCVSA().OnCMSDestroy();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Works with autoLoginCheckedChangeListener so that auto-login is never left checked while
     * saving the password is off: unchecking autoSave clears autoLogin.
     */
    class autoSaveCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (!isChecked) {
                autoLoginCheckBox.setChecked(false);
            }
        }
    }

    class autoLoginCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked) {
                // Checking autoLogin turns autoSave on as well.
                autoSaveCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Cancels any pending clear so the newest error gets the full five seconds. For errors 3
     * seconds apart, the second stays visible for 5 seconds, not 2.
     */
    private void startClearLogTimer() {
        if (logTimer != null) {
            logTimer.cancel();
            logTimer.purge();
            logTimer = null;
        }
        CleanLogTask clsLog = new CleanLogTask();
        // A daemon timer, so its thread does not keep the process alive on its own.
        logTimer = new Timer(true);
        logTimer.schedule(clsLog, 5000);
    }

    class CleanLogTask extends TimerTask {
        @Override
        public void run() {
            // A TimerTask runs on the timer's own thread and views must be changed on the UI
            // thread, so the clear is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        textErrorLog.setText("");
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is intercepted; repeat events from holding the key fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出确认对话框
     */
    private void exit() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(context
                .getResources()
                .getString(R.string.is_exit));
        builder.setTitle(context.getResources().getString(
                R.string.exit_app));
        builder.setPositiveButton(context.getResources().getString(
                R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getResources().getString(
                R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
