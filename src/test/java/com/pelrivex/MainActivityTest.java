/*
 * Robolectric tests of the main screen after login: auto-login through the welcome screen, tabs by
 * rights and user type, reconnect after the server drops, forced offline, logout and exit
 * confirmation, the version offer and the permission request. saveLogin writes the userInfo
 * preferences with auto-login on, so MainActivity signs in by itself. The other helpers switch
 * tabs, read or click the contact and monitor trees, answer dialogs and count Cms log entries by
 * prefix.
 */
package com.pelrivex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.pelrivex.fragment.BroadcastFragment;
import com.pelrivex.fragment.ContactFragment;
import com.pelrivex.fragment.MapFragment;
import com.pelrivex.fragment.MeetingFragment;
import com.pelrivex.fragment.MonitorFragment;
import com.pelrivex.fragment.NewsFragment;
import com.pelrivex.fragment.PTTFragment;
import com.pelrivex.fragment.PhoneDBFragment;
import com.pelrivex.fragment.SettingFragment;
import com.pelrivex.tree.bean.Node;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Cms;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public final Host host = new Host();

	/** Saved login with auto-login on, as LoginActivity leaves it. */
	private static void saveLogin(String account, String password) {
		// commit writes synchronously, so the values are in place before the next activity reads
		// them.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit()
				.putBoolean("autoLogin", true).putBoolean("autoSave", true).putString("serverip", "127.0.0.1")
				.putInt("port", 9901).putString("account", account).putString("password", password).commit();
	}

	/**
	 * Follows the activity that from started, then destroys from.
	 */
	private static Activity next(Activity from) {
		Activity a = Host.follow(from);
		Host.destroy(from);
		return a;
	}

	private static int count(String prefix) {
		int n = 0;
		// Iterates a copy so that entries added to the log during the count cannot break the loop.
		for (String s : new ArrayList<String>(Cms.get().log)) {
			n += s.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Fails if more than one fragment is visible, and returns null if all are hidden.
	 */
	private static Fragment shown(MainActivity m) {
		Fragment shown = null;
		for (Fragment f : m.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertNull("one fragment shown", shown);
				shown = f;
			}
		}
		return shown;
	}

	private static Fragment tab(MainActivity m, int button) {
		m.findViewById(button).performClick();
		Host.idle();
		return shown(m);
	}

	/**
	 * Finds the first fragment of the given class; a clickRow of -1 only reads the rows, otherwise
	 * that row is clicked first. Returns the node names of every adapter row, or null when no such
	 * fragment exists.
	 */
	private static List<String> tree(MainActivity m, Class<?> fragment, int clickRow) {
		for (Fragment f : m.getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				ListView lv = (ListView) f.getView().findViewById(R.id.id_tree);
				if (clickRow >= 0) {
					lv.performItemClick(null, clickRow, clickRow);
					Host.idle();
				}
				List<String> rows = new ArrayList<String>();
				for (int i = 0; i < lv.getAdapter().getCount(); i++) {
					rows.add(((Node) lv.getAdapter().getItem(i)).getName());
				}
				return rows;
			}
		}
		return null;
	}

	/** The message of the dialog on screen, or null. */
	private static String dialog() {
		// Null when no dialog has been shown yet or the latest one is no longer showing.
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null
				: ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString();
	}

	private static void answer(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Host.idle();
	}

	/**
	 * Both down and up are sent, as a real key press would send them.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	@Test
	public void autoLoginCreatesTheSessionOnceTheListsExist() {
		saveLogin("admin", "admin123");
		Activity welcome = Host.start(WellcomeActivity.class);
		MainActivity m = (MainActivity) next(welcome);

		List<String> log = Cms.get().log;
		// The session must be created before the connect step, and each happens exactly once.
		assertTrue(log.indexOf("OnCMSCreate 127.0.0.1,9901,admin,admin123") < log.indexOf("CMSConnectActivity"));
		assertEquals(1, count("OnCMSCreate"));
		assertEquals(1, count("CMSConnectActivity"));
		assertEquals("服务器已经连接成功！", ShadowToast.getTextOfLatestToast());
		// The monitor tree is only read here, without clicking.
		assertEquals(Arrays.asList("监控中心(1，1）"), tree(m, MonitorFragment.class, -1));
		assertTrue(tab(m, R.id.buttonContactRel) instanceof ContactFragment);
		// my own session is not among the contacts
		assertEquals(Arrays.asList("总部（1）", "指挥中心（2）", "分局（1）"), tree(m, ContactFragment.class, 0));
	}

	/**
	 * Checks the three tabs whose visibility depends on rights and user type.
	 */
	private static void tabs(MainActivity m, boolean ptt, boolean monitor, boolean phoneDB) {
		assertEquals(ptt, m.findViewById(R.id.buttonPTT).getVisibility() == View.VISIBLE);
		assertEquals(monitor, m.findViewById(R.id.buttonMonitorRel).getVisibility() == View.VISIBLE);
		assertEquals(phoneDB, m.findViewById(R.id.buttonPhoneDBRel).getVisibility() == View.VISIBLE);
	}

	/**
	 * The user type is changed through the spinner on the settings tab.
	 */
	private static void userType(MainActivity m, int type) {
		Fragment settings = tab(m, R.id.buttonSettingRel);
		((Spinner) settings.getView().findViewById(R.id.userTypeSpinner)).setSelection(type);
		Host.idle();
	}

	@Test
	public void tabsFollowTheRightsAndTheUserType() {
		saveLogin("admin", "admin123");
		MainActivity m = Host.start(MainActivity.class);
		// admin sees PTT and monitor but not phone DB, and every tab button shows its own
		// fragment.
		tabs(m, true, true, false);
		assertTrue(shown(m) instanceof MonitorFragment);
		assertTrue(tab(m, R.id.buttonNewsRel) instanceof NewsFragment);
		assertTrue(tab(m, R.id.buttonContactRel) instanceof ContactFragment);
		assertTrue(tab(m, R.id.buttonDeynaimicRel) instanceof MeetingFragment);
		assertTrue(tab(m, R.id.buttonPTT) instanceof PTTFragment);
		assertTrue(tab(m, R.id.buttonBroadcast) instanceof BroadcastFragment);
		assertTrue(tab(m, R.id.buttonMap) instanceof MapFragment);
		assertTrue(tab(m, R.id.buttonMonitorRel) instanceof MonitorFragment);
		assertTrue(tab(m, R.id.buttonSettingRel) instanceof SettingFragment);
		// User type 1 swaps the monitor tab for phone DB.
		userType(m, 1);
		tabs(m, true, false, true);
		assertTrue(tab(m, R.id.buttonPhoneDBRel) instanceof PhoneDBFragment);
		Host.destroy(m);

		// li has the video right only: no PTT tab, also not after a user type change
		saveLogin("li", "li123");
		m = Host.start(MainActivity.class);
		assertTrue(Cms.get().got("OnCMSCreate 127.0.0.1,9901,li,li123"));
		tabs(m, false, true, false);
		userType(m, 1);
		tabs(m, false, false, true);
		Host.destroy(m);
		// a front-line user starts on a tab that is shown
		m = Host.start(MainActivity.class);
		tabs(m, false, false, true);
		assertTrue(shown(m) instanceof ContactFragment);
	}

	@Test
	public void serverOfflineCountsDownAndReconnectsOnce() throws Exception {
		saveLogin("admin", "admin123");
		MainActivity m = Host.start(MainActivity.class);
		tab(m, R.id.buttonContactRel);
		tree(m, ContactFragment.class, 0);

		// Dropping the server is expected to disconnect and start a countdown toast at 10.
		Cms.get().dropServer();
		Host.idle();
		assertTrue(Cms.get().got("Disconnect"));
		assertEquals("服务器离线，正在重新登录...(10)", ShadowToast.getTextOfLatestToast());
		Cms.get().restoreServer();
		// Polls in real time, up to 60 * 200 ms = 12 s, for the reconnect.
		for (int i = 0; i < 60 && !Cms.get().got("Reconnect"); i++) {
			Thread.sleep(200);
			Host.idle();
		}
		// Exactly one reconnect, even though the loop kept idling.
		assertEquals(1, count("Reconnect"));
		assertTrue(Cms.get().signedIn());
		assertEquals("服务器已经连接成功！", ShadowToast.getTextOfLatestToast());
		// After the reconnect the contact tree is rebuilt collapsed with two roots, and clicking
		// row 0 expands it again.
		assertEquals(Arrays.asList("总部（1）", "分局（1）"), tree(m, ContactFragment.class, -1));
		assertEquals(Arrays.asList("总部（1）", "指挥中心（2）", "分局（1）"), tree(m, ContactFragment.class, 0));
	}

	@Test
	public void forcedOfflineGoesBackToLogin() {
		saveLogin("admin", "admin123");
		MainActivity m = Host.start(MainActivity.class);
		// A baseline, so only the destroy caused by forced offline is counted.
		int destroys = count("OnCMSDestroy");

		Cms.get().forceOffline();
		Host.idle();
		assertEquals("您被强制离线了", ShadowToast.getTextOfLatestToast());
		assertEquals(destroys + 1, count("OnCMSDestroy"));
		assertTrue(m.isFinishing());
		assertTrue(next(m) instanceof LoginActivity);
	}

	@Test
	public void logoutAndExitAskFirstAndEndTheSession() {
		saveLogin("admin", "admin123");
		MainActivity m = Host.start(MainActivity.class);
		// Logout from settings asks first and ends the session on confirm.
		Fragment settings = tab(m, R.id.buttonSettingRel);
		settings.getView().findViewById(R.id.loginOutRel).performClick();
		assertEquals("确定要注销吗？", dialog());
		answer(R.id.custom_dialog_positive);
		assertFalse(Cms.get().signedIn());
		assertTrue(m.isFinishing());

		Activity login = next(m);
		// The login screen keeps the saved fields, so a plain click signs in again.
		login.findViewById(R.id.loginInRel).performClick();
		Host.idle();
		m = (MainActivity) next(login);
		assertTrue(Cms.get().signedIn());
		back(m);
		assertEquals("确定要退出吗？", dialog());
		// Declining exit keeps both the session and the activity.
		answer(R.id.custom_dialog_negative);
		assertTrue(Cms.get().signedIn());
		assertFalse(m.isFinishing());
		back(m);
		answer(R.id.custom_dialog_positive);
		assertFalse(Cms.get().signedIn());
		assertTrue(m.isFinishing());
		Host.destroy(m);
	}

	@Test
	public void webPortArrivesAndOnlyANewerVersionIsOffered() {
		// Version 1.0 is announced before start and no dialog appears; 1.2, announced later,
		// brings an offer.
		Cms.get().announceVersion("1.0");
		saveLogin("admin", "admin123");
		MainActivity m = Host.start(MainActivity.class);
		assertEquals(Cms.get().web.port(), MainActivity.webPort);
		assertNull(dialog());

		Cms.get().announceVersion("1.2");
		Host.idle();
		assertEquals("发现新版本1.2，是否下载？", dialog());
		// Accepting opens the download address built from the announced web port.
		answer(R.id.custom_dialog_positive);
		Intent view = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:" + Cms.get().web.port() + "/download/app.apk", view.getDataString());
	}

	@Test
	public void permissionsAreAskedOnce() {
		saveLogin("admin", "admin123");
		MainActivity m = Host.start(MainActivity.class);
		// The first start asks for all six permissions in one request, and only once.
		ShadowActivity.IntentForResult ask = shadowOf(m).getNextStartedActivityForResult();
		String[] names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		assertEquals(Arrays.asList("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
				Arrays.asList(names));
		assertNull(shadowOf(m).getNextStartedActivityForResult());
		// After the permissions are granted, a new start asks for nothing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
		Host.destroy(m);

		m = Host.start(MainActivity.class);
		assertNull(shadowOf(m).getNextStartedActivityForResult());
	}
}
