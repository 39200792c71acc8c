/*
 * Tests the push-to-talk and broadcast buttons. A press with no target opens target settings, an
 * offline target gives a toast and a stop, and an online target starts talking and shows the
 * talker. Presses within about a second of the last one are refused. AudioCapture thread counts
 * check that the microphone starts and stops with the talk. Other checks cover a peer's call
 * switching to the PTT tab and the talk clock reading zero after the view is rebuilt or the
 * activity ends. Screens.count reads the Cms log, so each expected count is cumulative within a
 * test.
 */
package com.pelrivex.fragment;

import android.content.Intent;
import android.view.View;

import com.pelrivex.MainActivity;
import com.pelrivex.PTTGroupSettingActivity;
import com.pelrivex.R;
import com.pelrivex.VideoMeetingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Cms;
import standin.Host;
import standin.Peer;

import static com.pelrivex.Screens.clockAfterDestroy;
import static com.pelrivex.Screens.count;
import static com.pelrivex.Screens.loginAs;
import static com.pelrivex.Screens.setTarget;
import static com.pelrivex.Screens.shown;
import static com.pelrivex.Screens.tab;
import static com.pelrivex.Screens.tap;
import static com.pelrivex.Screens.text;
import static com.pelrivex.Screens.threads;
import static com.pelrivex.Screens.touch;
import static com.pelrivex.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PTTFragmentTest {

	@Rule
	public final Host host = new Host();

	@Test
	public void holdingTheButtonTalksToTheTargetAndShowsTheResult() throws Exception {
		MainActivity main = loginAs("admin", "admin123");
		PTTFragment ptt = tab(main, R.id.buttonPTT, PTTFragment.class);
		View button = view(ptt, R.id.btnPTT);

		// With no default target set, the release alone produces the toast and opens the group
		// settings activity with type 0.
		touch(button, true);
		touch(button, false);
		assertEquals("您还未设置默认呼叫对象！请先设置！", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PTTGroupSettingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));

		// The first argument false selects the PTT target; the broadcast loop below passes true
		// instead.
		setTarget(false, 4, 104);
		touch(button, true);
		// The target is offline, so the press fails and a PTTStop is sent at once.
		assertEquals("启动PTT失败，用户离线！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("PTTStop"));
		touch(button, false);

		Cms.get().peer("zhao").online();
		// Waits past the one-second gap between presses; without it the next press would be
		// refused as too frequent.
		Thread.sleep(1050);
		touch(button, true);
		// The total is two starts, because the failed press also sent one.
		assertEquals(2, count("PTTStart 0,104"));
		assertEquals(View.VISIBLE, view(ptt, R.id.timeGroupRel).getVisibility());
		assertEquals(View.VISIBLE, view(ptt, R.id.pttImage).getVisibility());
		assertEquals("赵敏", text(ptt, R.id.textCurrentTalkUser));
		assertEquals("在线", text(ptt, R.id.textPTTStatus));
		touch(button, false);
		// This is the second stop, from the release after the successful talk.
		assertEquals(2, count("PTTStop"));
		assertEquals(View.INVISIBLE, view(ptt, R.id.timeGroupRel).getVisibility());

		// with the relay down the press starts nothing, the microphone included
		int recording = threads("AudioCapture");
		// Comparing the thread counts from before and after the press shows whether audio capture
		// started.
		Cms.get().dropServer();
		Host.idle();
		Thread.sleep(1050);
		touch(button, true);
		int after = threads("AudioCapture");
		Host.destroy(main);
		// The press after the relay drop still sends a third PTTStart, yet no capture thread is
		// added.
		assertEquals(3, count("PTTStart 0,104"));
		assertEquals(recording, after);
	}

	@Test
	public void theMicrophoneStopsWhenTheTargetHangsUpAndTheClockWithTheScreen() throws Exception {
		Peer zhao = Cms.get().peer("zhao").online();
		MainActivity main = loginAs("admin", "admin123");
		PTTFragment ptt = tab(main, R.id.buttonPTT, PTTFragment.class);
		setTarget(false, 4, 104);
		int recording = threads("AudioCapture");
		touch(view(ptt, R.id.btnPTT), true);
		// One extra capture thread runs while talking, and the peer's hang-up removes it before
		// the button is released.
		assertEquals(recording + 1, threads("AudioCapture"));
		zhao.pttHangUp(0);
		Host.idle();
		assertEquals(recording, threads("AudioCapture"));
		touch(view(ptt, R.id.btnPTT), false);

		// the screen builds its view again, then ends during a talk
		main.getSupportFragmentManager().beginTransaction().detach(ptt).commitNow();
		// Detach followed by attach makes the fragment build a new view, and the next press runs
		// against that view.
		main.getSupportFragmentManager().beginTransaction().attach(ptt).commitNow();
		Thread.sleep(1050);
		touch(view(ptt, R.id.btnPTT), true);
		// Gives the clock time to tick before idling; it still reads zero, and reads zero again
		// after the activity is destroyed mid-talk.
		Thread.sleep(100);
		Host.idle();
		assertEquals("00:00:00", text(ptt, R.id.textTime));
		assertEquals("00:00:00", clockAfterDestroy(main, ptt));
	}

	@Test
	public void aPeersPTTCallShowsOnThePTTTabUntilTheyHangUp() {
		Peer wang = Cms.get().peer("wang").online();
		MainActivity main = loginAs("admin", "admin123");
		tab(main, R.id.buttonContactRel, ContactFragment.class);

		// The call arrives while the contact tab is shown, and the PTT fragment becomes unhidden.
		wang.pttCall(0);
		Host.idle();
		PTTFragment ptt = shown(main, PTTFragment.class);
		assertFalse(ptt.isHidden());
		assertEquals("王强", text(ptt, R.id.textCurrentTalkUser));
		assertEquals(View.VISIBLE, view(ptt, R.id.pttImage).getVisibility());
		assertEquals("00:00:00", text(ptt, R.id.textTime));

		wang.pttHangUp(0);
		Host.idle();
		assertEquals(View.INVISIBLE, view(ptt, R.id.timeGroupRel).getVisibility());
		assertEquals(View.GONE, view(ptt, R.id.pttImage).getVisibility());
		assertEquals(View.VISIBLE, view(ptt, R.id.noGroupLin).getVisibility());

		// during a meeting the call shows on the PTT tab and the meeting stays on top
		Host.start(new Intent(main, VideoMeetingActivity.class).putExtra("roomid", 1)
				.putExtra("name", "例会").putExtra("password", ""));
		// With a meeting activity started, a second call updates the PTT tab but starts no new
		// activity, so Host.follow yields null.
		wang.pttCall(0);
		Host.idle();
		assertEquals("王强", text(ptt, R.id.textCurrentTalkUser));
		assertNull(Host.follow(main));
	}

	@Test
	public void targetsMapToPTTAndBroadcastTypesAndPTTPressesNeedASecond() throws Exception {
		Cms.get().peer("wang").online();
		MainActivity main = loginAs("admin", "admin123");
		View talk = view(tab(main, R.id.buttonBroadcast, BroadcastFragment.class), R.id.btnPTT);
		// Each pair is a target kind and an id. Kinds 3, 4 and 5 map to broadcast types 11, 10 and
		// 12 and to PTT types 1, 0 and 2, which are logged before the target id.
		int[][] targets = {{3, 2}, {4, 103}, {5, 1}};
		String[] broadcastTypes = {"11", "10", "12"};
		for (int i = 0; i < 3; i++) {
			setTarget(true, targets[i][0], targets[i][1]);
			// The broadcast button toggles on each tap: the first tap starts and the second stops,
			// giving one start and one stop per target.
			tap(talk);
			tap(talk);
			assertEquals(1, count("PTTStart " + broadcastTypes[i] + "," + targets[i][1]));
		}
		assertEquals(3, count("PTTStop"));

		View button = view(tab(main, R.id.buttonPTT, PTTFragment.class), R.id.btnPTT);
		String[] pttTypes = {"1", "0", "2"};
		for (int i = 0; i < 3; i++) {
			// There is no wait before the first target; each later target waits out the one-second
			// gap.
			if (i > 0) {
				Thread.sleep(1050);
			}
			setTarget(false, targets[i][0], targets[i][1]);
			touch(button, true);
			touch(button, false);
			assertEquals(1, count("PTTStart " + pttTypes[i] + "," + targets[i][1]));
			// An immediate second press is refused with the toast and sends no further start.
			touch(button, true);
			touch(button, false);
			assertEquals("您的操作过于频繁！", ShadowToast.getTextOfLatestToast());
			assertEquals(1, count("PTTStart " + pttTypes[i] + "," + targets[i][1]));
		}
	}
}
