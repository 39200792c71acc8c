/*
 * Robolectric tests of the video meeting screen: each test logs in as admin first, opens
 * VideoMeetingActivity for room 1, and then drives its buttons, popups and dialogs. The checks
 * cover the shown labels and layout, the saved user config, the mute state read back from HCVSA,
 * and the entries Cms is expected to have received. choose and find locate popup items by their
 * text in the topmost window.
 */
package com.pelrivex;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrivex.bean.UserConfig;
import com.pelrivex.util.SharedPreUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import hcvs.hcvsa.HCVSA;
import standin.Cms;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonMeetingChatTest {

	@Rule
	public final Host host = new Host();

	private VideoMeetingActivity m;

	@Before
	public void login() {
		Screens.loginAs("admin", "admin123");
	}

	/**
	 * setup takes the activity through create, start and resume; Host.idle then runs pending work.
	 */
	private void enter() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoMeetingActivity.class)
				.putExtra("roomid", 1).putExtra("name", "例会").putExtra("password", "");
		m = Robolectric.buildActivity(VideoMeetingActivity.class, i).setup().get();
		Host.idle();
	}

	private String text(int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	private int shown(int id) {
		return m.findViewById(id).getVisibility();
	}

	/** The view of the window (popup) on top, as the user sees it. */
	private static View top() {
		List<View> w = WindowManagerGlobal.getInstance().getWindowViews();
		return w.get(w.size() - 1);
	}

	/**
	 * Depth-first, returning the first match in pre-order. A null text matches any instance of
	 * cls, while a non-null text needs cls to be a TextView type or the cast throws.
	 */
	private static View find(View v, String text, Class<?> cls) {
		if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text, cls);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * A missing item makes find return null and the click throw, which fails the test.
	 */
	private void choose(int button, String item) {
		m.findViewById(button).performClick();
		find(top(), item, TextView.class).performClick();
		Host.idle();
	}

	@Test
	public void controlsChangeWhatTheMeetingSendsAndShows() {
		enter();
		// The clock is expected as HH:mm:ss and the date as yyyy-MM-dd.
		assertTrue(text(R.id.textTime).matches("\\d\\d:\\d\\d:\\d\\d"));
		assertTrue(text(R.id.textYear).matches("\\d{4}-\\d\\d-\\d\\d"));

		// The no-video choice is expected to stop receiving video and save definition -1; the
		// standard-definition choice turns receiving back on.
		choose(R.id.relBtnDefinition, "无视频");
		assertEquals("无视频", text(R.id.textDefinition));
		assertEquals(0, (int) Cms.get().setting("recvVideo"));
		UserConfig saved = SharedPreUtil.getInstance().getUserConfig();
		assertEquals(-1, saved.getCurrentCameraDefinition());
		assertEquals(0, saved.getCurrentCameraDeflection());
		choose(R.id.relBtnDefinition, "标清");
		assertEquals(1, (int) Cms.get().setting("recvVideo"));

		choose(R.id.relBtnScreenType, "双屏");
		assertEquals("双屏", text(R.id.textScreenType));
		// mine is one params object read once, so the later asserts expect the activity to update
		// it in place. With a 480 px screen, dual screen gives width 240 and left margin 240, and
		// picture-in-picture gives width 120 at margin 0.
		int half = m.getWindowManager().getDefaultDisplay().getWidth() / 2;
		RelativeLayout.LayoutParams mine = (RelativeLayout.LayoutParams) m.findViewById(R.id.myVideoRel).getLayoutParams();
		assertEquals(half, mine.width);
		assertEquals(half, mine.leftMargin);
		choose(R.id.relBtnScreenType, "画中画");
		assertEquals(half / 2, mine.width);
		assertEquals(0, mine.leftMargin);
		choose(R.id.relBtnScreenType, "单屏");
		assertEquals(0, m.findViewById(R.id.myVideoRel).getLayoutParams().width);

		// The voice and mic buttons each mute on the first click and show their mute icons.
		m.findViewById(R.id.relBtnVoice).performClick();
		assertEquals(1, HCVSA.GetAudioPlayMute());
		assertEquals(View.VISIBLE, shown(R.id.imageAudioMute));
		m.findViewById(R.id.relBtnMic).performClick();
		assertEquals(1, HCVSA.GetAudioCaptureMute());
		assertEquals(View.VISIBLE, shown(R.id.imageMicMute));

		// Switching to software decoding is expected to reach Cms with hard decoding set to false.
		m.findViewById(R.id.relBtnDecodeType).performClick();
		assertEquals("软解码", text(R.id.textDecodeType));
		assertTrue(Cms.get().got("OnCurrentHardDecodeChanged 1,false"));

		m.findViewById(R.id.relBtnCameraType).performClick();
		assertEquals(View.VISIBLE, shown(R.id.cameraSettingView));
		// Clicking the video area hides the camera settings again.
		m.findViewById(R.id.videoChatRel).performClick();
		assertEquals(View.INVISIBLE, shown(R.id.cameraSettingView));

		m.findViewById(R.id.relBtnVolumeSetting).performClick();
		assertNotNull(find(top(), null, SeekBar.class));

		// Back asks whether to end the session, and confirming finishes the activity.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您真的要结束会话吗？", ((TextView) ask.findViewById(R.id.custom_dialog_message)).getText().toString());
		ask.findViewById(R.id.custom_dialog_positive).performClick();
		assertTrue(m.isFinishing());
	}

	@Test
	public void simplexMicIsOpenOnlyWhileTalkIsHeld() {
		UserConfig config = SharedPreUtil.getInstance().getUserConfig();
		// Talk type 1 is saved before entering, so the screen is built in simplex mode.
		config.setTalkTypePosition(1);
		SharedPreUtil.getInstance().putUserConfig(config);
		enter();
		assertEquals(View.GONE, shown(R.id.relBtnMic));
		assertEquals(View.VISIBLE, shown(R.id.relButtonTalk));
		assertEquals(1, HCVSA.GetAudioCaptureMute());
		touch(MotionEvent.ACTION_DOWN);
		assertEquals(0, HCVSA.GetAudioCaptureMute());
		touch(MotionEvent.ACTION_UP);
		assertEquals(1, HCVSA.GetAudioCaptureMute());
	}

	private void touch(int action) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same, and the event goes straight to the talk button at
		// (5, 5).
		m.findViewById(R.id.relButtonTalk).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}
}
