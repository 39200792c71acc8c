/*
 * Opens the phone database settings screen through the main screen's settings tab. It checks that
 * saving refuses an out-of-range or empty port or device id with a toast and keeps the screen
 * open, and that valid values are saved into the user config before the screen finishes. save
 * fills both fields and presses the title button; refused adds the toast and still-open checks.
 */
package com.pelrivex;

import android.widget.EditText;
import android.widget.Spinner;

import com.pelrivex.bean.UserConfig;
import com.pelrivex.util.SharedPreUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneDBSettingTest {

	@Rule
	public final Host host = new Host();

	private PhoneDBSetting screen;

	private void save(String port, String id) {
		((EditText) screen.findViewById(R.id.textServerPort)).setText(port);
		((EditText) screen.findViewById(R.id.textDeviceID)).setText(id);
		screen.findViewById(R.id.title_rel_right).performClick();
		// Idling lets the toast and any finish started by the click run before the caller checks
		// them.
		Host.idle();
	}

	private void refused(String port, String id, String toast) {
		save(port, id);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void outOfRangeValuesAreRefusedAndValidOnesSaved() {
		MainActivity m = Screens.login("admin", "admin123");
		m.findViewById(R.id.buttonSettingRel).performClick();
		Host.idle();
		m.findViewById(R.id.phoneDBSetting).performClick();
		screen = (PhoneDBSetting) Host.follow(m);

		// The limits are tested from both sides: 0 and 65536 lie just outside 1..65535, device ids
		// 0 and -3 are both refused, and an empty field gives the general message.
		refused("0", "5", "端口号必须在1~65535之间");
		refused("65536", "5", "端口号必须在1~65535之间");
		refused("9904", "0", "设备ID不能小于0");
		refused("9904", "-3", "设备ID不能小于0");
		refused("", "5", "请输入正确的端口号和设备ID");
		refused("9904", "", "请输入正确的端口号和设备ID");
		// The stored device id is still 0 after all the refusals, so none of them wrote the
		// config.
		assertEquals(0, SharedPreUtil.getInstance().getUserConfig().getDbDeviceID());

		((Spinner) screen.findViewById(R.id.videoSourceSpinner)).setSelection(1);
		// 65535 is the upper edge and is accepted. The spinner index chosen before saving is
		// stored with the other values.
		save("65535", "12");
		assertTrue(screen.isFinishing());
		UserConfig c = SharedPreUtil.getInstance().getUserConfig();
		assertEquals(65535, c.getDbServerPort());
		assertEquals(12, c.getDbDeviceID());
		assertEquals(1, c.getDbVideoSource());
	}
}
