package com.pelrivex;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivex.bean.UserConfig;
import com.pelrivex.util.SharedPreUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Cms;
import standin.Host;

/** What the job tests do as a user: log in, pick tabs, read and tap lists, hold the talk button. */
public class Screens {

	/** Logs in through the login screen and returns the main screen it opens. */
	public static MainActivity login(String account, String password) {
		LoginActivity a = Host.start(LoginActivity.class);
		((EditText) a.findViewById(R.id.serveripEdittext)).setText("127.0.0.1");
		((EditText) a.findViewById(R.id.accountEdittext)).setText(account);
		((EditText) a.findViewById(R.id.pwdEdittext)).setText(password);
		a.findViewById(R.id.loginInRel).performClick();
		Host.idle();
		MainActivity m = (MainActivity) Host.follow(a);
		Host.idle();
		return m;
	}

	/** The saved login MainActivity starts with, as after a login with auto-login. */
	public static MainActivity loginAs(String account, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit()
				.putString("serverip", "127.0.0.1").putInt("port", 9901)
				.putString("account", account).putString("password", password).commit();
		MainActivity main = Host.start(MainActivity.class);
		Host.idle();
		return main;
	}

	/** Taps a bottom tab and returns the fragment of the given class. */
	public static <T extends Fragment> T tab(MainActivity main, int button, Class<T> cls) {
		main.findViewById(button).performClick();
		Host.idle();
		return shown(main, cls);
	}

	public static <T extends Fragment> T shown(MainActivity main, Class<T> cls) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		return null;
	}

	public static View view(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	public static String text(Fragment f, int id) {
		return ((TextView) view(f, id)).getText().toString();
	}

	/** Labels of the rows a tree list shows. */
	public static List<String> rows(Fragment f) {
		ListView list = (ListView) view(f, R.id.id_tree);
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 470);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.simple_tree_adapter_label)).getText().toString());
		}
		return out;
	}

	public static void tapRow(Fragment f, String label) {
		int i = rows(f).indexOf(label);
		ListView list = (ListView) view(f, R.id.id_tree);
		list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
		Host.idle();
	}

	public static void tap(View v) {
		v.performClick();
		Host.idle();
	}

	/** A finger down (true) or up on a view. */
	public static void touch(View v, boolean down) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 1, 1, 0));
		Host.idle();
	}

	/** Saves a PTT (or broadcast) target and announces it, as the target screen does. */
	public static void setTarget(boolean broadcast, int type, int id) {
		UserConfig config = SharedPreUtil.getInstance().getUserConfig();
		if (broadcast) {
			config.setBroadcastType(type);
			config.setBroadcastObjectId(id);
		} else {
			config.setPTTGroupType(type);
			config.setPTTObjectId(id);
		}
		SharedPreUtil.getInstance().putUserConfig(config);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PTTGroupSettingActivity.SET_PTT_GROUP_OK));
		Host.idle();
	}

	/** The talk clock a screen shows, read once the screen has been gone for over a second. */
	public static String clockAfterDestroy(MainActivity main, Fragment f) throws InterruptedException {
		TextView time = (TextView) view(f, R.id.textTime);
		Host.destroy(main);
		Thread.sleep(1100);
		Host.idle();
		return time.getText().toString();
	}

	/** Live threads whose name starts with this text ("Timer-", "AudioCapture"). */
	public static int threads(String prefix) {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getName().startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}

	/** How many requests of the app start with this text. */
	public static int count(String prefix) {
		int n = 0;
		for (String s : new ArrayList<String>(Cms.get().log)) {
			if (s.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}
}
