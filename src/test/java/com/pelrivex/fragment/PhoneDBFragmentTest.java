/*
 * Tests the field-device tab that appears when the user type spinner selects 1. The tab asks for a
 * device id until one is saved, then starts and stops the device with the saved id and port. It
 * opens and closes the camera channel and shows the device state in the title through a
 * once-a-second poll. The test also hides and shows the start button from the menu and checks that
 * the wake lock is released when the activity is destroyed. The configure helper fills in and
 * saves the settings screen reached through Host.follow, and menu fires a popup item through its
 * listener.
 */
package com.pelrivex.fragment;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrivex.MainActivity;
import com.pelrivex.PhoneDBSetting;
import com.pelrivex.R;
import com.pelrivex.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import standin.Cms;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneDBFragmentTest {

	@Rule
	public final Host host = new Host();

	private static void configure(Activity from, String port) {
		PhoneDBSetting s = (PhoneDBSetting) Host.follow(from);
		((EditText) s.findViewById(R.id.textDeviceID)).setText("7");
		((EditText) s.findViewById(R.id.textServerPort)).setText(port);
		s.findViewById(R.id.title_rel_right).performClick();
		Host.idle();
	}

	private static void menu(int item) {
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		// The listener is called directly instead of clicking the item, and the idle lets posted
		// work run.
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
		Host.idle();
	}

	/** Waits for the once-a-second status poll to show the title. */
	private static void awaitTitle(View page, String title) throws InterruptedException {
		TextView t = (TextView) page.findViewById(R.id.title_bar_view_text);
		// Polls up to 30 times with 50 ms sleeps, about 1.5 s, so more than one poll can land; the
		// final assert reports the last title seen.
		for (int i = 0; i < 30 && !t.getText().toString().equals(title); i++) {
			Thread.sleep(50);
			Host.idle();
		}
		assertEquals(title, t.getText().toString());
	}

	@Test
	public void fieldDeviceStartsAndStopsWithTheSavedIdAndPort() throws Exception {
		MainActivity m = Screens.login("admin", "admin123");
		m.findViewById(R.id.buttonSettingRel).performClick();
		Host.idle();
		((Spinner) m.findViewById(R.id.userTypeSpinner)).setSelection(1);
		Host.idle();
		m.findViewById(R.id.buttonPhoneDBRel).performClick();
		Host.idle();
		assertEquals("还未配置设备ID，请设置设备ID", ShadowToast.getTextOfLatestToast());
		configure(m, "9905");
		// a change in the 设置 tab keeps the saved id and port
		m.findViewById(R.id.buttonSettingRel).performClick();
		Host.idle();
		((Spinner) m.findViewById(R.id.engineSamplesPerSecSpinner)).setSelection(0);
		Host.idle();
		m.findViewById(R.id.buttonPhoneDBRel).performClick();
		Host.idle();

		TextView start = (TextView) m.findViewById(R.id.btnStart);
		// The page is the start button's grandparent, which holds the title bar and the video
		// area.
		View page = (View) start.getParent().getParent();
		start.performClick();
		// With port 9905 the start fails, but the logged request still carries id 7 and that port.
		assertEquals("启动单兵设备失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(Cms.get().got("StartDevice 7,9905"));

		page.findViewById(R.id.title_rel_right).performClick();
		menu(R.id.db_setting);
		configure(m, "9904");
		start.performClick();
		// After saving port 9904 the start succeeds, the camera channel opens, and the button
		// label switches to stop.
		assertEquals("启动单兵设备成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(Cms.get().got("StartDevice 7,9904"));
		assertTrue(Cms.get().got("OpenMyVideoChannel"));
		assertTrue(Cms.get().cameraFrames.containsKey(0));
		awaitTitle(page, "单兵（在线）");
		assertEquals("停止", start.getText().toString());

		start.performClick();
		assertTrue(Cms.get().got("StopDevice"));
		assertTrue(Cms.get().got("CloseMyVideoChannel"));
		assertFalse(Cms.get().cameraFrames.containsKey(0));
		awaitTitle(page, "单兵（离线）");
		assertEquals("开始", start.getText().toString());

		// The hide item toggles: its title flips between the hide and show texts along with the
		// button's visibility.
		menu(R.id.db_hide);
		Menu items = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		assertEquals(View.GONE, start.getVisibility());
		assertEquals("显示按钮", items.findItem(R.id.db_hide).getTitle().toString());
		menu(R.id.db_hide);
		assertEquals(View.VISIBLE, start.getVisibility());
		assertEquals("隐藏按钮", items.findItem(R.id.db_hide).getTitle().toString());

		// a second start shows one camera view, and leaving the screen lets the screen dim
		start.performClick();
		// After a stop and restart, the video area holds exactly one child.
		awaitTitle(page, "单兵（在线）");
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.myVideoRel)).getChildCount());
		Host.destroy(m);
		// Once the activity is destroyed, the latest wake lock is no longer held.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
