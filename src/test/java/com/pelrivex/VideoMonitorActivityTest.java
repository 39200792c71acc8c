/*
 * Robolectric tests for the live-video screen, opened directly with the extras that the device
 * tree would pass. Each opened controller is kept in opened so that a test can destroy a screen on
 * purpose. ptz() reads the Cms command log from mark onward and then moves mark, so each call
 * returns only the PTZ commands sent since the previous call. touch() builds single- or
 * multi-finger MotionEvents for both the PTZ buttons and the video gestures. Assertions check
 * logged commands, on-screen texts, the saved UserConfig and events posted on the Otto bus.
 */
package com.pelrivex;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrivex.bean.UserConfig;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.view.WhiteBoardPopupwindow;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import hcvs.hcvsa.HCVSA;
import hcvs.myhcvsa.OpenAVChannelFailed;
import standin.Cms;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoMonitorActivityTest {

	@Rule
	public final Host host = new Host();

	/**
	 * Controllers in the order they were opened; tests remove index 0 to destroy the first screen.
	 */
	private final List<ActivityController<VideoMonitorActivity>> opened = new ArrayList<ActivityController<VideoMonitorActivity>>();
	/**
	 * Index into the Cms log where the next ptz() scan starts; 0 for each new test instance, since
	 * JUnit creates one per test.
	 */
	private int mark;

	/** The live view as the device tree opens it. */
	private VideoMonitorActivity open(int channel, int device, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoMonitorActivity.class).putExtra("channelid", channel)
				.putExtra("deviceid", device).putExtra("name", name).putExtra("channeLIsOpen", true);
		// The screen is fully set up and then idled so that channel-open replies arrive before the
		// caller reads the screen.
		ActivityController<VideoMonitorActivity> c = Robolectric.buildActivity(VideoMonitorActivity.class, i).setup();
		opened.add(c);
		Host.idle();
		return c.get();
	}

	private static String text(VideoMonitorActivity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void click(VideoMonitorActivity a, int id) {
		a.findViewById(id).performClick();
		Host.idle();
	}

	/** PTZ commands sent since the last call, as "channel,cmd,value,speed". */
	private List<String> ptz() {
		List<String> out = new ArrayList<String>();
		List<String> log = Cms.get().log;
		for (String s : log.subList(mark, log.size())) {
			if (s.startsWith("SendPTZCommand ")) {
				// Drops the 15-character prefix "SendPTZCommand " and keeps e.g. "111,101,0,60".
				out.add(s.substring(15));
			}
		}
		// Advancing mark here makes the next call ignore everything returned now.
		mark = log.size();
		return out;
	}

	private static void touch(View v, int action, float... xy) {
		// xy holds flat pairs x0,y0,x1,y1…; four floats give two pointers, and an odd trailing
		// value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their indexes, so the index packed into SECOND_DOWN/SECOND_UP
			// refers to the second finger.
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		// All pointers share one event with down and event time 0, precision 1 and no meta, button
		// or edge state.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Pointer-down and pointer-up actions with pointer index 1 packed above
	 * ACTION_POINTER_INDEX_SHIFT (8), e.g. 5 | 256 = 261 for the second finger going down.
	 */
	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	@Test
	public void liveViewOpensSwitchesStreamTogglesAndClosesOnBack() {
		Screens.loginAs("admin", "admin123");
		final List<OpenAVChannelFailed> failed = new ArrayList<OpenAVChannelFailed>();
		// The subscriber is registered before any screen opens, so the failure reported for
		// channel 999 later in the test is collected.
		BusProvider.getInstance().register(new Object() {
			@Subscribe
			public void failed(OpenAVChannelFailed e) {
				failed.add(e);
			}
		});
		VideoMonitorActivity v = open(111, 11, "大楼NVR-大厅");
		assertEquals("已连接转发服务器 VTDU-1(主码流)", text(v, R.id.textMessage));
		assertEquals("大楼NVR-大厅", text(v, R.id.textTitle));

		click(v, R.id.relBtnDefinition);
		// Switching definition closes channel 111 and reopens it with 1 as the last field, which
		// the message then shows as the sub stream.
		assertTrue(Cms.get().got("RequestCloseChannel 111") && Cms.get().got("RequestCMSOpenChannel 0,111,1"));
		assertEquals("标清", text(v, R.id.textDefinition));
		assertEquals("已连接转发服务器 VTDU-1(子码流)", text(v, R.id.textMessage));
		click(v, R.id.relBtnDisplayType);
		click(v, R.id.relBtnMute);
		click(v, R.id.relBtnDecodeType);
		assertEquals(Arrays.asList("全屏", "静音", "软解码"),
				Arrays.asList(text(v, R.id.textDisplayType), text(v, R.id.textIsMute), text(v, R.id.textDecodeType)));
		assertEquals(1, HCVSA.GetAudioPlayMute());
		UserConfig saved = SharedPreUtil.getInstance().getUserConfig();
		// The three toggles persist as stream type 1, display type 0 and mute 1.
		assertEquals(Arrays.asList(1, 0, 1),
				Arrays.asList(saved.getMonitorStreamType(), saved.getMonitorDisplayType(), saved.getMonitorIsMute()));

		click(v, R.id.relBtnBack);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您真的要关闭“大楼NVR-大厅”?", text(ask.getWindow().getDecorView(), R.id.custom_dialog_message));
		ask.findViewById(R.id.custom_dialog_positive).performClick();
		assertTrue(v.isFinishing());
		// Destroying the finished screen must send the channel close as the very last logged
		// command.
		opened.remove(0).pause().stop().destroy();
		Host.idle();
		assertEquals("RequestCloseChannel 111", Cms.get().log.get(Cms.get().log.size() - 1));

		VideoMonitorActivity unknown = open(999, 11, "大楼NVR-999");
		assertTrue(Cms.get().got("RequestCMSOpenChannel 0,999,1"));
		assertEquals(1, failed.size());
		assertEquals(999, failed.get(0).getChannelid());
		// For a channel whose open failed, the status line stays empty.
		assertEquals("", text(unknown, R.id.textMessage));
	}

	@Test
	public void ptzButtonsSendStartAndStopWithTheSavedSpeedAndPresets() {
		Screens.loginAs("admin", "admin123");
		VideoMonitorActivity v = open(111, 11, "大楼NVR-大厅");
		click(v, R.id.relBtnPTZ);
		assertEquals(View.VISIBLE, v.findViewById(R.id.relPtz).getVisibility());
		SeekBar speed = (SeekBar) v.findViewById(R.id.ptzSeekBar);
		speed.setProgress(60);
		// setProgress does not call onStopTrackingTouch, so the listener is invoked by hand; the
		// speed is saved only after that callback.
		shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
		assertEquals(60, SharedPreUtil.getInstance().getUserConfig().getMonitorPtzSpeed());

		int[] buttons = {R.id.ptzUpButton, R.id.ptzDownButton, R.id.ptzLeftButton, R.id.ptzRightButton,
				R.id.videoDNButton, R.id.videoDFButton, R.id.videoFSButton, R.id.videoFBButton,
				R.id.videoHSButton, R.id.videoHBButton, R.id.ptzAutoButton};
		// Discards earlier commands so the loop below sees only button traffic.
		ptz();
		for (int i = 0; i < buttons.length; i++) {
			View b = v.findViewById(buttons[i]);
			touch(b, MotionEvent.ACTION_DOWN, 5, 5);
			touch(b, MotionEvent.ACTION_UP, 5, 5);
			// Button i sends start code 101+i on press and stop code 201+i on release, both with
			// value 0 and the saved speed 60; e.g. videoDNButton at i = 4 gives 105 then 205.
			assertEquals(Arrays.asList("111," + (101 + i) + ",0,60", "111," + (201 + i) + ",0,60"), ptz());
		}

		click(v, R.id.setPrepointButton);
		PopupWindow presets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		LinearLayout row = (LinearLayout) presets.getContentView().findViewById(R.id.popupLin1);
		((Button) row.getChildAt(4)).performClick();
		// The first popup is dismissed before the call-preset button opens its own, which reuses
		// the same row reference.
		presets.dismiss();
		click(v, R.id.doPrepointButton);
		((Button) row.getChildAt(2)).performClick();
		assertEquals(Arrays.asList("111,1,5,60", "111,2,3,60"), ptz());
	}

	@Test
	public void ptzGestureRules() {
		Screens.loginAs("admin", "admin123");
		View video = open(111, 11, "大楼NVR-大厅").findViewById(R.id.videoMonitorRel);
		ptz();
		// 单指滑动超过50像素：上下左右，抬起时停止全部方向
		float[][] swipes = {{100, 40}, {100, 160}, {40, 100}, {160, 100}};
		for (int i = 0; i < swipes.length; i++) {
			touch(video, MotionEvent.ACTION_DOWN, 100, 100);
			touch(video, MotionEvent.ACTION_MOVE, 100 + (swipes[i][0] - 100) / 2, 100 + (swipes[i][1] - 100) / 2);
			touch(video, MotionEvent.ACTION_MOVE, swipes[i][0], swipes[i][1]);
			touch(video, MotionEvent.ACTION_UP, swipes[i][0], swipes[i][1]);
			// A swipe sends one direction start 101+i at speed 0, and lifting the finger sends all
			// four stops in the order 202, 203, 204, 201.
			assertEquals(Arrays.asList("111," + (101 + i) + ",0,0", "111,202,0,0", "111,203,0,0", "111,204,0,0", "111,201,0,0"),
					ptz());
		}
		// 双指张开放大、捏合缩小，每个手势只发一次，抬起一指时停止变倍
		float[][] spacings = {{80, 120}, {40, 20}};
		for (int i = 0; i < spacings.length; i++) {
			touch(video, MotionEvent.ACTION_DOWN, 100, 70);
			touch(video, SECOND_DOWN, 100, 70, 100, 130);
			for (float s : spacings[i]) {
				// Both pointers stay on x = 100, placed symmetrically around y = 100 and s pixels
				// apart.
				touch(video, MotionEvent.ACTION_MOVE, 100, 100 - s / 2, 100, 100 + s / 2);
			}
			touch(video, SECOND_UP, 100, 90, 100, 110);
			touch(video, MotionEvent.ACTION_UP, 100, 90);
			// Spreading sends 105 and pinching sends 106, once despite two moves; lifting one
			// finger sends both 205 and 206.
			assertEquals(Arrays.asList("111," + (105 + i) + ",0,0", "111,205,0,0", "111,206,0,0"), ptz());
		}
	}

	@Test
	public void withoutThePtzRightTheButtonIsHiddenAndGesturesSendNothing() {
		Screens.loginAs("li", "li123");
		View video = open(111, 11, "大楼NVR-大厅").findViewById(R.id.videoMonitorRel);
		// The PTZ button is looked up through the video view's parent, since only that view was
		// kept.
		assertEquals(View.GONE, ((View) video.getParent()).findViewById(R.id.relBtnPTZ).getVisibility());
		touch(video, MotionEvent.ACTION_DOWN, 100, 100);
		// An 80 px upward swipe, which would send a PTZ command for admin.
		touch(video, MotionEvent.ACTION_MOVE, 100, 20);
		touch(video, MotionEvent.ACTION_UP, 100, 20);
		assertFalse(Cms.get().got("SendPTZCommand"));
	}

	@Test
	public void talkStartsAndStopsAndTellsTheOutcome() {
		Screens.loginAs("admin", "admin123");
		VideoMonitorActivity v = open(111, 11, "大楼NVR-大厅");
		click(v, R.id.relBtnTalk);
		assertTrue(Cms.get().got("RequestStartTalk 11"));
		assertEquals("对讲成功!", text(v, R.id.textMessage));
		click(v, R.id.relBtnTalk);
		assertTrue(Cms.get().got("RequestStopTalk 11"));
		// talking again, then the window is closed: the talk stops with it
		click(v, R.id.relBtnTalk);
		opened.remove(0).pause().stop().destroy();
		// Two stops in total: the explicit one, and one sent when the screen is destroyed while
		// talking.
		assertEquals(2, Collections.frequency(Cms.get().log, "RequestStopTalk 11"));

		// Talk on device 12 is refused, so the failure message is shown instead.
		VideoMonitorActivity mute = open(121, 12, "东区-东门枪机");
		click(mute, R.id.relBtnTalk);
		assertEquals("对讲失败!该设备可能不支持对讲!", text(mute, R.id.textMessage));
	}

	/**
	 * Native graphics mode is needed so the saved snapshot has real pixels to read back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void snapshotOpensTheAnnotationPopupOrFails() {
		Screens.loginAs("admin", "admin123");
		VideoMonitorActivity v = open(111, 11, "大楼NVR-大厅");
		click(v, R.id.relBtnSavePic);
		// The snapshot is written as temp_print.jpg under external storage and must not be empty.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "temp_print.jpg").length() > 0);
		assertEquals("成功！", ShadowToast.getTextOfLatestToast());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof WhiteBoardPopupwindow && popup.isShowing());
		com.pelrivex.view.WhiteBoardView wb = (com.pelrivex.view.WhiteBoardView) popup.getContentView().findViewById(R.id.wbView);
		// the board shows the saved picture (the stand-in's plain blue frame)
		int c = wb.getCanvasBitmap().getPixel(5, 5);
		// A range check rather than exact equality, since the picture went through a JPEG file.
		assertTrue(Color.red(c) < 80 && Color.blue(c) > 100);
		popup.dismiss();

		VideoMonitorActivity broken = open(999, 11, "大楼NVR-999");
		click(broken, R.id.relBtnSavePic);
		// Channel 999 never opened, so taking a snapshot fails with a toast.
		assertEquals("失败！", ShadowToast.getTextOfLatestToast());
	}
}
