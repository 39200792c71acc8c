/*
 * Checks that MyService posts an SDK login callback, made on a background thread, to the shared
 * Otto bus so that the subscriber receives it on the main thread. The test object subscribes
 * itself and records each delivery's thread and result code.
 */
package com.pelrivex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import hcvs.myhcvsa.MyService;
import hcvs.myhcvsa.OnCMSLoginResult;

@RunWith(RobolectricTestRunner.class)
public class BusProviderTest {

	/**
	 * One entry per delivery, holding the thread it ran on.
	 */
	private final List<Thread> deliveredOn = new ArrayList<Thread>();
	/**
	 * -1 is a sentinel that differs from the 0 sent below, so a missing delivery cannot pass.
	 */
	private int loginResult = -1;

	/**
	 * Otto matches this handler by its OnCMSLoginResult parameter type; the method name plays no
	 * part.
	 */
	@Subscribe
	public void OnCMSLoginResult(OnCMSLoginResult event) {
		loginResult = event.getLoginResult();
		deliveredOn.add(Thread.currentThread());
	}

	// An SDK callback arrives on its own thread; MyService posts it and the subscriber gets it on
	// the main thread.
	@Test
	public void callbackFromSdkThreadIsDeliveredOnMainThread() throws Exception {
		BusProvider.getInstance().register(this);
		try {
			final MyService service = new MyService();
			Thread sdk = new Thread(new Runnable() {
				@Override
				public void run() {
					service.OnCMSLoginResult(0);
				}
			});
			sdk.start();
			sdk.join();
			// Delivery is queued to the main looper, so nothing has arrived until it is drained.
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(1, deliveredOn.size());
			assertSame(Looper.getMainLooper().getThread(), deliveredOn.get(0));
			// The result code 0 passed by the SDK thread arrives unchanged.
			assertEquals(0, loginResult);
		} finally {
			// Unregistering in finally keeps a failed assertion from leaving this object on the
			// shared bus.
			BusProvider.getInstance().unregister(this);
		}
	}
}
