/*
 * Drives the push-to-talk hardware key through system broadcasts and checks the app's response.
 * Before anyone has logged in, a press only launches WellcomeActivity. After logging in and
 * choosing a talk target from the contacts tab, a press brings PTTFragment to the front, records
 * one PTTStart and shows the talk timer. Releasing the key records one PTTStop and hides the timer
 * again.
 */
package com.pelrivex.receiver;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.pelrivex.MainActivity;
import com.pelrivex.R;
import com.pelrivex.WellcomeActivity;
import com.pelrivex.fragment.ContactFragment;
import com.pelrivex.fragment.PTTFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;

import static com.pelrivex.Screens.count;
import static com.pelrivex.Screens.loginAs;
import static com.pelrivex.Screens.setTarget;
import static com.pelrivex.Screens.shown;
import static com.pelrivex.Screens.tab;
import static com.pelrivex.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PTTReceiverTest {

	@Rule
	public final Host host = new Host();

	/**
	 * Broadcasts "android.intent.action.PTT." plus the action ("down" or "up" here), then calls
	 * Host.idle before returning, because every assertion follows a key event straight away.
	 */
	private static void key(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PTT." + action));
		Host.idle();
	}

	@Test
	public void theHardwareKeyHoldsTheTalkButtonAndStartsTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		key("down");
		// With no one logged in, the press only launches the welcome screen, and
		// getNextStartedActivity hands back the intent of that launch.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WellcomeActivity.class.getName(), started.getComponent().getClassName());

		MainActivity main = loginAs("admin", "admin123");
		tab(main, R.id.buttonContactRel, ContactFragment.class);
		setTarget(false, 5, 1);
		key("down");
		PTTFragment ptt = shown(main, PTTFragment.class);
		assertFalse(ptt.isHidden());
		// Holding the key must send the start command exactly once; a second press handler would
		// make the count 2.
		assertEquals(1, count("PTTStart 2,1"));
		assertEquals(View.VISIBLE, view(ptt, R.id.timeGroupRel).getVisibility());
		key("up");
		assertEquals(1, count("PTTStop"));
		// The timer group goes back to INVISIBLE, not GONE, so the layout keeps its space.
		assertEquals(View.INVISIBLE, view(ptt, R.id.timeGroupRel).getVisibility());
	}
}
