/*
 * Logs in, starts the test activity directly and checks through the Cms request log that it opens
 * four channels in index order. Only the first channel gets a hardware decoder registered, and all
 * four are closed once the activity is destroyed.
 */
package com.pelrivex;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Cms;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Rule
	public final Host host = new Host();

	@Test
	public void opensItsFourChannelsAndClosesThemOnExit() {
		Screens.login("admin", "admin123");
		ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class).setup();
		Host.idle();
		int[] channels = {5, 6, 549, 550};
		for (int i = 0; i < 4; i++) {
			// Each request carries the index and then the channel, so index 2 must log
			// "RequestCMSOpenChannel 2,549,0".
			assertTrue(Cms.get().got("RequestCMSOpenChannel " + i + "," + channels[i] + ",0"));
		}
		// its player has one window: only the first channel is drawn
		int drawn = 0;
		for (String s : Cms.get().log) {
			drawn += s.startsWith("OnRegisterH264HardDecodeOK") ? 1 : 0;
		}
		assertEquals(1, drawn);
		assertTrue(Cms.get().got("OnRegisterH264HardDecodeOK 0,5,"));

		// Runs the lifecycle down to destroy. The idle lets the close requests posted during
		// teardown reach the log.
		test.pause().stop().destroy();
		Host.idle();
		for (int c : channels) {
			assertTrue(Cms.get().got("RequestCloseChannel " + c));
		}
	}
}
