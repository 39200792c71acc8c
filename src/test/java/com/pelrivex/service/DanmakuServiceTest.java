/*
 * Logs in, sends the logged-in user timed text broadcasts through Cms, and reads back which texts
 * are scrolling in the danmaku overlay window. Only texts whose time span holds "now", or that
 * have 0 for both times, appear. A later broadcast replaces the earlier set, and stopping removes
 * the overlay window altogether.
 */
package com.pelrivex.service;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.pelrivex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import hcvs.hcvca.bean.MessageBroadcast;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;
import standin.Cms;
import standin.Host;

import static com.pelrivex.Screens.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DanmakuServiceTest {

	@Rule
	public final Host host = new Host();

	/** The texts scrolling in the danmaku overlay window now; null when there is no overlay. */
	private static String overlay() {
		// Advances the main looper by two seconds of simulated time and runs what falls due, so
		// the posted danmakus are on screen before the views are read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<String> texts = null;
		// The overlay is whichever window the shadow WindowManager holds that contains
		// R.id.sv_danmaku; if several did, the last one's texts would be returned.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			View view = window.findViewById(R.id.sv_danmaku);
			if (view != null) {
				texts = new ArrayList<String>();
				for (BaseDanmaku d : ((DanmakuView) view).getCurrentVisibleDanmakus().getCollection()) {
					texts.add(d.text.toString());
				}
			}
		}
		// List.toString yields "[a, b]", the form the assertions compare; null means no overlay
		// window exists.
		return texts == null ? null : texts.toString();
	}

	@Test
	public void textBroadcastsInTheirTimeScrollInTheOverlayUntilStopped() {
		loginAs("admin", "admin123");
		// The message times are epoch seconds, so the expired and running spans below are built
		// from this value.
		int now = (int) (System.currentTimeMillis() / 1000);

		// Worked case: 0/0 shows, the span that ended 10 s ago is dropped, and the span from 10 s
		// ago to 100 s ahead shows, giving "[全员集合, 今日演练]".
		Cms.get().broadcastText(new MessageBroadcast("全员集合", 0, 0),
				new MessageBroadcast("已过期", now - 100, now - 10),
				new MessageBroadcast("今日演练", now - 10, now + 100));
		Host.idle();
		assertEquals("[全员集合, 今日演练]", overlay());

		// This set replaces the first, so the earlier texts disappear, and the one that starts 100
		// s from now is not shown yet.
		Cms.get().broadcastText(new MessageBroadcast("注意安全", now - 10, now + 100),
				new MessageBroadcast("未开始", now + 100, now + 200));
		Host.idle();
		assertEquals("[注意安全]", overlay());

		Cms.get().stopBroadcastText();
		Host.idle();
		// After stopping there is no overlay window at all, so the result is null rather than
		// "[]".
		assertNull(overlay());
	}
}
