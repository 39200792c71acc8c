/*
 * Runs voice and video calls between the logged-in admin and online peers. Each test checks call
 * titles, toasts, requests in the Cms log, camera frames and saved settings. Outgoing calls start
 * from a chat screen's more panel, and incoming ones are answered from the ringing dialog. Both
 * helpers follow the new call screen and advance the main looper 600 ms before returning. closed
 * asserts that a screen is finishing, then destroys it so its release code runs before later
 * checks. pick chooses an entry from a custom spinner's popup, and tap sends a down-up pair.
 */
package com.pelrivex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;


import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.CameraSurface;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.view.MyTPSurfaceView;
import com.pelrivex.view.MyVideoPlayRel;
import com.pelrivex.view.WhiteBoardPopupwindow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import hcvs.hcvsa.HCVSA;
import standin.Cms;
import standin.Host;
import standin.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoChatActivityTest {

	@Rule
	public final Host host = new Host();

	private MainActivity main;
	private Peer li;

	/** admin logged in on the main screen, li online. */
	private void login() {
		// Logs in from saved preferences, which starts the main screen without going through the
		// login screen.
		main = Screens.loginAs("admin", "admin123");
		// The peer comes online after the main screen exists, and the idle lets the main screen
		// process it.
		li = Cms.get().peer("li").online();
		Host.idle();
	}

	private static void wait(int ms) {
		// Advances the main looper's clock by ms, running messages due within that time, then runs
		// anything left over.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		Host.idle();
	}

	/** The screen has finished: the system pauses, stops and destroys it. */
	private static void closed(Activity a) {
		assertTrue(a.isFinishing());
		// Destroying the screen after the finishing check runs its teardown, so the caller can
		// then check the closed channel and camera.
		Host.destroy(a);
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.textTitle)).getText().toString();
	}

	private static MyVideoPlayRel tiles(Activity a) {
		return (MyVideoPlayRel) a.findViewById(R.id.myVideoRel);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private VideoChatActivity callFromChat(Activity chat, int button) {
		chat.findViewById(R.id.relBtnMore).performClick();
		chat.findViewById(button).performClick();
		VideoChatActivity call = (VideoChatActivity) Host.follow(chat);
		// The 600 ms wait lets messages the call screen posts with delays run before the caller
		// asserts.
		wait(600);
		return call;
	}

	/** An incoming video call from li, answered from the dialog. */
	private VideoChatActivity answer() {
		// Type 2 is the video call. It matches the "视频呼叫了您" news entry and the ",2" that ends the
		// accept and reject requests.
		li.call(2);
		Host.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		VideoChatActivity call = (VideoChatActivity) Host.follow(main);
		wait(600);
		return call;
	}

	@Test
	public void outgoingCallRingsUntilAnsweredAndLeavingHangsUp() {
		login();
		Intent i = new Intent(main, UserConversationActivity.class).putExtra("ortherUserId", "102")
				.putExtra("ortherUserName", "李娜").putExtra("sessionid", li.session);
		Activity chat = Host.start(i);

		VideoChatActivity call = callFromChat(chat, R.id.relBtnPhone);
		// The phone button invites with type 1; the video button further down invites with type 2.
		assertTrue(Cms.get().got("SendCallInviteToUser " + li.session + ",1"));
		assertEquals("正在呼叫李娜", title(call));
		li.reject();
		Host.idle();
		assertEquals("用户拒绝了与您的会话！", ShadowToast.getTextOfLatestToast());
		// A rejected invite shows a toast and finishes the call screen.
		closed(call);

		// The peer's busy flag is set only for this call and cleared afterwards, so the next
		// invite rings normally.
		li.busy = true;
		call = callFromChat(chat, R.id.relBtnVideo);
		assertEquals("用户正忙！", ShadowToast.getTextOfLatestToast());
		closed(call);
		li.busy = false;

		call = callFromChat(chat, R.id.relBtnVideo);
		assertTrue(Cms.get().got("SendCallInviteToUser " + li.session + ",2"));
		assertEquals("正在呼叫李娜", title(call));
		li.accept();
		wait(200);
		// Once the peer accepts and 200 ms pass, the title changes from calling to in-call.
		assertEquals("正在与李娜视频通话", title(call));
		// my camera (opened by the type 2 event) sends frames; the peer's tile came with type 3
		assertTrue(Cms.get().cameraFrames.get(0) > 0);
		assertTrue(tiles(call).getMyTPSurfaceViewList().get(1) instanceof MyTPSurfaceView);

		// The reject button hangs up. It logs the hang-up for this session and type, closes the
		// caller's own channel, and removes channel 0's frame count.
		call.findViewById(R.id.btnReject).performClick();
		closed(call);
		assertTrue(Cms.get().got("OnMyCallHandUp " + li.session + ",2"));
		assertFalse(Cms.get().myChannelOpen());
		assertFalse(Cms.get().cameraFrames.containsKey(0));
	}

	@Test
	public void anotherSessionsRejectAcceptOrBusyLeavesTheCallAlone() {
		login();
		Peer wang = Cms.get().peer("wang").online();
		Host.idle();
		Activity chat = Host.start(new Intent(main, UserConversationActivity.class).putExtra("ortherUserId", "102")
				.putExtra("ortherUserName", "李娜").putExtra("sessionid", li.session));
		VideoChatActivity call = callFromChat(chat, R.id.relBtnVideo);
		// A reject and an accept from a session that was never called leave the ringing call and
		// its title unchanged.
		wang.reject();
		wang.accept();
		wait(200);
		assertFalse(call.isFinishing());
		assertEquals("正在呼叫李娜", title(call));
		// calling 王强 while the call to 李娜 rings: only the new call hears busy
		Activity chat2 = Host.start(new Intent(main, UserConversationActivity.class).putExtra("ortherUserId", "103")
				.putExtra("ortherUserName", "王强").putExtra("sessionid", wang.session));
		// A second outgoing call made while the first is ringing gets busy and closes at once. The
		// first call keeps ringing and later connects.
		closed(callFromChat(chat2, R.id.relBtnPhone));
		assertFalse(call.isFinishing());
		li.accept();
		wait(200);
		assertEquals("正在与李娜视频通话", title(call));
	}

	@Test
	public void incomingCallRingsAndIsRejectedOrAnswered() {
		login();
		// The news tab is shown first so the incoming call's entry can be read from its list.
		main.findViewById(R.id.buttonNewsRel).performClick();
		li.call(2);
		Host.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("用户“李娜”正在呼叫您",
				((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString());
		Map<?, ?> entry = (Map<?, ?>) ((ListView) main.findViewById(R.id.newsListView)).getItemAtPosition(0);
		assertEquals("李娜", entry.get("newsName"));
		assertEquals("视频呼叫了您", entry.get("newsDescription"));
		// The negative button rejects the call, logs the reject with type 2 and dismisses the
		// dialog.
		dialog.findViewById(R.id.custom_dialog_negative).performClick();
		assertTrue(Cms.get().got("OnMyRejectCall " + li.session + ",2"));
		assertFalse(dialog.isShowing());

		VideoChatActivity call = answer();
		assertTrue(Cms.get().got("OnMyAcceptCall " + li.session + ",2"));
		assertEquals("正在与李娜视频通话", title(call));
		assertTrue(tiles(call).getCameraSurface() != null);
		// a double tap puts my video full screen; it stays so when li's tile, listed after it, closes
		CameraSurface mine = tiles(call).getCameraSurface();
		// Two taps make a double tap, which widens the caller's own camera view to MATCH_PARENT.
		tap(mine);
		tap(mine);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mine.getLayoutParams().width);
		// After the peer hangs up, the first idle removes the peer's tile and the caller's video
		// stays full screen. A later idle shows the hang-up toast.
		li.hangUp();
		Host.idle();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mine.getLayoutParams().width);
		Host.idle();
		assertEquals("用户结束了与您的会话！", ShadowToast.getTextOfLatestToast());
		closed(call);
	}

	@Test
	public void inCallControlsReachTheSdkAndTheUsersConfig() {
		login();
		VideoChatActivity call = answer();

		// The voice and mic buttons each mute one side, so the play and capture mutes both read 1.
		call.findViewById(R.id.relBtnVoice).performClick();
		call.findViewById(R.id.relBtnMic).performClick();
		assertEquals(1, HCVSA.GetAudioPlayMute());
		assertEquals(1, HCVSA.GetAudioCaptureMute());

		// camera panel (J46): rate, definition, rotation and facing restart the camera and are saved,
		// then the volume popup (J47) keeps them
		call.findViewById(R.id.relBtnCameraType).performClick();
		View panel = call.findViewById(R.id.cameraSettingView);
		assertEquals(View.VISIBLE, panel.getVisibility());
		pick(panel, R.id.codeRateSpinner, "1mbps");
		pick(panel, R.id.definitionSpinner, "标清");
		pick(panel, R.id.cameraDeflectionSpinner, "90");
		// Facing is read before the switch. The expected value 1 - facing holds because the switch
		// toggles between two facings.
		int facing = tiles(call).getCameraSurface().getCurrentCameraFacing();
		panel.findViewById(R.id.btnSelectCamera).performClick();
		UserConfig config = SharedPreUtil.getInstance().getUserConfig();
		// The picked entries are saved as code rate 1024, definition 1 and rotation 90, together
		// with the flipped facing.
		assertEquals(1024, config.getCurrentCodeRate());
		assertEquals(1, config.getCurrentCameraDefinition());
		assertEquals(90, config.getCurrentCameraDeflection());
		assertEquals(1 - facing, config.getCurrentCameraFacing());
		assertEquals(1 - facing, tiles(call).getCameraSurface().getCurrentCameraFacing());
		// The camera restart logs an open request carrying these values.
		assertTrue(Cms.get().got("OnOpenCamera 0,480,640"));

		// volume popup (J47)
		call.findViewById(R.id.relBtnVolumeSetting).performClick();
		View volume = popup().getContentView();
		SeekBar capture = (SeekBar) volume.findViewById(R.id.audioCaptureSeekBar);
		capture.setProgress(80);
		// setProgress does not call stop-tracking, so the listener is called directly to apply and
		// save the volume.
		shadowOf(capture).getOnSeekBarChangeListener().onStopTrackingTouch(capture);
		// The AEC flag is read before it is toggled, so the expected value is right whichever way
		// it started.
		boolean aec = SharedPreUtil.getInstance().getUserConfig().isAudioAEC();
		volume.findViewById(R.id.relBtnAEC).performClick();
		assertEquals(80, (int) Cms.get().setting("captureVolume"));
		assertEquals(aec ? 0 : 1, (int) Cms.get().setting("aec"));
		config = SharedPreUtil.getInstance().getUserConfig();
		assertEquals(80, config.getAudioCaptureVolume());
		assertEquals(!aec, config.isAudioAEC());
		popup().dismiss();
		// the camera panel's values stay saved beside them
		assertEquals(1024, config.getCurrentCodeRate());
		assertEquals(90, config.getCurrentCameraDeflection());

		// a tap on the video closes the panel, the next hides the menu, the next shows it
		CameraSurface video = tiles(call).getCameraSurface();
		View menu = call.findViewById(R.id.chatSettingMenuLin);
		// Three taps on the video step through three states in turn: the panel closes, then the
		// menu hides, then the menu shows again.
		tap(video);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		tap(video);
		assertEquals(View.GONE, menu.getVisibility());
		tap(video);
		assertEquals(View.VISIBLE, menu.getVisibility());

		// After 200 ms, print screen shows a whiteboard popup as the latest popup window.
		call.findViewById(R.id.btnPrintScreen).performClick();
		wait(200);
		assertTrue(popup() instanceof WhiteBoardPopupwindow);
		assertTrue(popup().isShowing());
	}

	private static void pick(View panel, int spinner, String item) {
		// The custom spinner opens its list through its inner row. The popup content is a group of
		// text rows, matched here by their exact label. If no row matches, an AssertionError names
		// the missing item.
		panel.findViewById(spinner).findViewById(R.id.myRel).performClick();
		ViewGroup list = (ViewGroup) popup().getContentView();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i)).getText().toString().equals(item)) {
				list.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError(item);
	}

	private static void tap(View v) {
		// Zero event times and a point at (5,5) are enough for a down and an up sent back to back
		// to count as one tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}
}
