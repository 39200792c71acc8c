/*
 * Robolectric tests of the login screen. Each test starts LoginActivity, and the login helper
 * fills the server, account and password fields, clicks the login button and runs pending work.
 * One test follows a successful MD5 login with an explicit port through to the main screen and the
 * saved preferences. The other checks inputs refused before any session is created, then server
 * refusals shown in the error text, which must be empty again after about five seconds.
 */
package com.pelrivex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrivex.common.Common;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Cms;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public final Host host = new Host();

	private LoginActivity activity;

	@Before
	public void open() {
		activity = Host.start(LoginActivity.class);
	}

	private void login(String server, String account, String password) {
		((EditText) activity.findViewById(R.id.serveripEdittext)).setText(server);
		((EditText) activity.findViewById(R.id.accountEdittext)).setText(account);
		((EditText) activity.findViewById(R.id.pwdEdittext)).setText(password);
		activity.findViewById(R.id.loginInRel).performClick();
		Host.idle();
	}

	private String error() {
		return ((TextView) activity.findViewById(R.id.textErrorLog)).getText().toString();
	}

	@Test
	public void md5LoginWithPortOpensMainAndKeepsPreferences() {
		((CheckBox) activity.findViewById(R.id.md5LoginCheckBox)).setChecked(true);
		login("127.0.0.1:9901", "admin", "admin123");

		// The port is split off the server field, and with MD5 on, the password is sent as
		// characters 8 to 23 of its MD5 string, 16 in all.
		assertTrue(Cms.get().got("OnCMSCreate 127.0.0.1,9901,admin," + Common.md5("admin123").substring(8, 24)));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Read back from the same userInfo preferences that MainActivityTest preloads.
		SharedPreferences prefs = activity.getSharedPreferences("userInfo", 0);
		assertEquals("127.0.0.1", prefs.getString("serverip", ""));
		assertEquals(9901, prefs.getInt("port", 0));
		assertEquals("admin", prefs.getString("account", ""));
		assertTrue(prefs.getBoolean("md5login", false));
		assertTrue(prefs.getBoolean("autoSave", false));
	}

	@Test
	public void refusedLoginsShowTheReasonAndStay() throws Exception {
		// An empty server, an empty password and a non-numeric port are each refused with a toast
		// and no OnCMSCreate.
		login("", "admin", "admin123");
		assertEquals("IP地址不能为空", ShadowToast.getTextOfLatestToast());
		login("127.0.0.1", "admin", "");
		assertEquals("账号密码不能为空", ShadowToast.getTextOfLatestToast());
		login("127.0.0.1:90x", "admin", "admin123");
		assertEquals("请输入正确的端口号", ShadowToast.getTextOfLatestToast());
		assertFalse(Cms.get().got("OnCMSCreate"));

		// A wrong password, an unknown user and an unreachable server each show their reason and
		// leave the login screen open.
		login("127.0.0.1", "admin", "wrong");
		assertEquals("登录失败：密码错误", error());
		// the library reported "failed", so closing the progress dialog ends the attempt
		assertEquals("OnCMSDestroy", Cms.get().log.get(Cms.get().log.size() - 1));
		login("127.0.0.1", "nobody", "x");
		assertEquals("登录失败：用户不存在", error());
		login("10.1.2.3", "admin", "admin123");
		assertEquals("登录失败：服务器离线", error());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// Real time has to pass here, so the test waits 5.3 s before expecting the error text to
		// be cleared.
		Thread.sleep(5300);
		Host.idle();
		assertEquals("", error());
	}
}
