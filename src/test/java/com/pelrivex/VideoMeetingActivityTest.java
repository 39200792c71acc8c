/*
 * Robolectric tests for the meeting screen, each starting with a fresh MainActivity logged in as
 * admin. A test acts on MainActivity, either through the meeting list and its password dialog or
 * through an invitation dialog. follow() then builds a VideoMeetingActivity from the intent that
 * MainActivity last started. The assertions read toasts, the meeting title and the command log
 * that Cms.get() records.
 */
package com.pelrivex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.Cms;
import standin.Host;
import standin.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoMeetingActivityTest {

	@Rule
	public final Host host = new Host();

	private MainActivity main;

	@Before
	public void login() {
		// Runs before each test, so every test gets its own logged-in MainActivity in main.
		main = Screens.loginAs("admin", "admin123");
	}

	/** Opens the meeting screen the main screen started last. */
	private ActivityController<VideoMeetingActivity> follow() {
		// getNextStartedActivity removes the intent from the queue, so each follow() call consumes
		// exactly one start made by main.
		Intent i = shadowOf(main).getNextStartedActivity();
		ActivityController<VideoMeetingActivity> c = Robolectric.buildActivity(VideoMeetingActivity.class, i).setup();
		// setup() drives the screen through create, start and resume; idling afterwards lets work
		// posted during those steps finish before the test asserts.
		Host.idle();
		return c;
	}

	private String title(VideoMeetingActivity m) {
		return ((TextView) m.findViewById(R.id.textTitle)).getText().toString();
	}

	private void enter(String password) {
		ListView list = (ListView) main.findViewById(R.id.meetingListView);
		// Clicks the second row (position and id 1), which opens a password prompt taken below as
		// the newest AlertDialog.
		list.performItemClick(list.getChildAt(1), 1, 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt's EditText is found by walking its decor view, since the test has no id for
		// it.
		find(ask.getWindow().getDecorView(), EditText.class).setText(password);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	@Test
	public void passwordRoomChecksThePasswordAndForceQuitClosesIt() {
		main.findViewById(R.id.buttonDeynaimicRel).performClick();
		Host.idle();
		enter("1234");
		// Even with a wrong password the meeting screen opens; it shows the error toast and a
		// title without the server suffix.
		ActivityController<VideoMeetingActivity> c = follow();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("机要会议", title(c.get()));
		// The first screen is torn down before retrying, so the next follow() builds a new one.
		c.pause().stop().destroy();

		enter("8888");
		c = follow();
		VideoMeetingActivity m = c.get();
		// The join command carries the room number and the typed password, separated by a comma.
		assertTrue(Cms.get().log.contains("JoinMeetingRoom 2,8888"));
		assertEquals("机要会议(已连接转发服务器 VTDU-1)", title(m));

		Cms.get().forceQuitMeeting();
		Host.idle();
		assertEquals("您被请出了会议室！", ShadowToast.getTextOfLatestToast());
		assertTrue(m.isFinishing());
		c.pause().stop().destroy();
		// The exit command is only checked after destroy, after the forced quit has already
		// finished the screen.
		assertTrue(Cms.get().got("ExitMeetingRoom"));
	}

	@Test
	public void invitationRingsAndAcceptJoinsThatRoom() throws Exception {
		Peer li = Cms.get().peer("li").online();
		Host.idle();
		li.inviteToMeeting(2);
		Host.idle();
		// Two reflective reads: main's mySoundPool object, then that object's soundPool field
		// holding the platform SoundPool.
		Object sounds = field(field(main, "mySoundPool"), "soundPool");
		assertTrue(shadowOf((SoundPool) sounds).wasResourcePlayed(R.raw.ring));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("用户“李娜”邀请您参加会议机要会议",
				((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString());
		d.findViewById(R.id.custom_dialog_positive).performClick();
		VideoMeetingActivity m = follow().get();
		assertTrue(Cms.get().log.contains("JoinMeetingRoom 2,"));
		assertEquals("机要会议(已连接转发服务器 VTDU-1)", title(m));
	}

	/**
	 * getDeclaredField searches only the object's own class, so a field declared in a superclass
	 * throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Depth-first pre-order search that returns the first view of the given type, the root itself
	 * included, or null if none matches.
	 */
	static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
