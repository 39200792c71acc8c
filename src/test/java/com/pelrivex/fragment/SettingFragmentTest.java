/*
 * Tests the settings tab. A saved UserConfig is applied to the audio engine at login. Each spinner
 * choice is written back to UserConfig or to the userInfo preferences, and the sample rate reaches
 * the Cms settings. The user type spinner swaps the monitor tab for the field-device tab, and
 * clearing the cache empties both the news list and the stored chat. Helpers select a spinner
 * position and then idle, count chat rows for one conversation in the database, and read a view's
 * visibility.
 */
package com.pelrivex.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelrivex.MainActivity;
import com.pelrivex.R;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.MyDBHelper;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Cms;
import standin.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	@Rule
	public final Host host = new Host();

	private static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		Host.idle();
	}

	private static int chatRows() {
		// The cursor is counted and closed within the call, so each call leaves no cursor open.
		Cursor c = MyDBHelper.getMyDbHelper().getMyChat("102", "0");
		int n = c.getCount();
		c.close();
		return n;
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void spinnersSaveTheUserConfigAndReachTheSdk() {
		// 8 kHz saved in an earlier session reaches the audio engine at login
		SharedPreUtil.initSharedPreference(RuntimeEnvironment.getApplication(), "127.0.0.1-admin");
		// Saving before login lets login read this config, and position 0 arrives as 8000 samples
		// per second.
		UserConfig saved = new UserConfig();
		saved.setEngineSamplesPerSecPosition(0);
		SharedPreUtil.getInstance().putUserConfig(saved);
		MainActivity m = Screens.login("admin", "admin123");
		assertEquals(Integer.valueOf(8000), Cms.get().setting("samplesPerSec"));

		m.findViewById(R.id.buttonSettingRel).performClick();
		Host.idle();
		select(m, R.id.responseSpinner, 1);
		select(m, R.id.talkTypeSpinner, 1);
		select(m, R.id.encodeTypeSpinner, 1);
		select(m, R.id.decodeTypeSpinner, 0);
		// Position 1 maps to 16000, and the change also shows a toast saying a restart is needed.
		select(m, R.id.engineSamplesPerSecSpinner, 1);
		assertEquals(Integer.valueOf(16000), Cms.get().setting("samplesPerSec"));
		assertEquals("修改语音格式后需重启APP才能生效！", ShadowToast.getTextOfLatestToast());
		select(m, R.id.audioModeSpinner, 1);
		// Audio mode position 1 is stored as audioPlayMode 0; the default of 1 in getInt makes a
		// missing key fail the check.
		assertEquals(0, m.getSharedPreferences("userInfo", 0).getInt("audioPlayMode", 1));
		UserConfig c = SharedPreUtil.getInstance().getUserConfig();
		assertEquals(1, c.getResponsePosition());
		assertEquals(1, c.getTalkTypePosition());
		assertEquals(1, c.getEncodeType());
		assertEquals(0, c.getDecodeType());
		assertEquals(1, c.getEngineSamplesPerSecPosition());

		// 前端人员: the field-device tab instead of monitoring, and back
		select(m, R.id.userTypeSpinner, 1);
		// User type 1 hides the monitor tab and shows the field-device tab, and type 0 reverses
		// this.
		assertEquals(1, SharedPreUtil.getInstance().getUserConfig().getUserType());
		assertEquals(View.GONE, shown(m, R.id.buttonMonitorRel));
		assertEquals(View.VISIBLE, shown(m, R.id.buttonPhoneDBRel));
		select(m, R.id.userTypeSpinner, 0);
		assertEquals(View.VISIBLE, shown(m, R.id.buttonMonitorRel));
		assertEquals(View.GONE, shown(m, R.id.buttonPhoneDBRel));
	}

	@Test
	public void clearCacheEmptiesRecentListAndChat() {
		MainActivity m = Screens.login("admin", "admin123");
		// One message gives one news row and one stored chat row.
		Cms.get().peer("li").online().say("已到达现场");
		Host.idle();
		m.findViewById(R.id.buttonNewsRel).performClick();
		Host.idle();
		ListView news = (ListView) m.findViewById(R.id.newsListView);
		assertEquals(1, news.getAdapter().getCount());
		assertEquals(1, chatRows());

		m.findViewById(R.id.buttonSettingRel).performClick();
		Host.idle();
		m.findViewById(R.id.clearCacheRel).performClick();
		// Confirms the dialog, after which reopening the news tab refreshes the same ListView's
		// adapter.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		m.findViewById(R.id.buttonNewsRel).performClick();
		Host.idle();
		assertEquals(0, news.getAdapter().getCount());
		assertEquals(0, chatRows());
	}
}
