/*
 * Robolectric tests for the broadcast tab and for broadcasts received from peers, built on the
 * Screens helpers for login, tab switching, taps, setting the default call target and counting
 * logged commands. The first test walks the PTT button through no target, an offline target, then
 * a real start and stop. The second checks the talk clock while talking and after the screen is
 * destroyed. The third has Peer objects call, hang up and send voice broadcasts while it checks
 * which dialog shows and whose name it carries.
 */
package com.pelrivex.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.pelrivex.MainActivity;
import com.pelrivex.PTTGroupSettingActivity;
import com.pelrivex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Cms;
import standin.Host;
import standin.Peer;

import static com.pelrivex.Screens.clockAfterDestroy;
import static com.pelrivex.Screens.count;
import static com.pelrivex.Screens.loginAs;
import static com.pelrivex.Screens.setTarget;
import static com.pelrivex.Screens.tab;
import static com.pelrivex.Screens.tap;
import static com.pelrivex.Screens.text;
import static com.pelrivex.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroadcastFragmentTest {

	@Rule
	public final Host host = new Host();

	@Test
	public void tapStartsTheBroadcastAndTapAgainStopsIt() {
		MainActivity main = loginAs("admin", "admin123");
		Button button = (Button) view(tab(main, R.id.buttonBroadcast, BroadcastFragment.class), R.id.btnPTT);

		tap(button);
		// Without a default target, the tap shows a toast and requests the group setting screen
		// with type 1.
		assertEquals("您还未设置默认呼叫对象！请先设置！", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PTTGroupSettingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", -1));

		// A target is set, but zhao is still offline, so this tap reaches the server, fails, and
		// is undone with one PTTStop.
		setTarget(true, 4, 104);
		tap(button);
		assertEquals("启动PTT失败，用户离线！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("PTTStop"));
		// After the failure the button label returns to its idle text.
		assertEquals("按下\n广播", button.getText().toString());

		Cms.get().peer("zhao").online();
		tap(button);
		// The count is 2 because the failed attempt above had already logged the same start.
		assertEquals(2, count("PTTStart 10,104"));
		assertEquals("松开\n取消", button.getText().toString());
		tap(button);
		// Tapping again stops the broadcast, so a second PTTStop is logged.
		assertEquals(2, count("PTTStop"));
		assertEquals("按下\n广播", button.getText().toString());
	}

	@Test
	public void theTalkClockStopsWithTheScreen() throws Exception {
		Cms.get().peer("zhao").online();
		MainActivity main = loginAs("admin", "admin123");
		BroadcastFragment broadcast = tab(main, R.id.buttonBroadcast, BroadcastFragment.class);
		setTarget(true, 4, 104);
		tap(view(broadcast, R.id.btnPTT));
		// Under a second passes, so the clock still reads 00:00:00; clockAfterDestroy must report
		// the same value after the screen is gone.
		Thread.sleep(100);
		Host.idle();
		assertEquals("00:00:00", text(broadcast, R.id.textTime));
		assertEquals("00:00:00", clockAfterDestroy(main, broadcast));
	}

	@Test
	public void peersBroadcastsShowADialogUntilTheyEnd() {
		Peer wang = Cms.get().peer("wang").online();
		loginAs("admin", "admin123");

		wang.pttCall(12);
		Host.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog names the calling peer, wang.
		assertEquals("正在接受“王强”的广播...", ((TextView) dialog.findViewById(R.id.textBroadcastName)).getText().toString());
		wang.pttHangUp(12);
		Host.idle();
		// The peer's hang-up dismisses the dialog without any user action.
		assertFalse(dialog.isShowing());

		// closed with the back key, the next broadcast names its own caller
		Peer li = Cms.get().peer("li").online();
		wang.pttCall(12);
		Host.idle();
		// Dismisses that dialog with back instead of waiting for the hang-up; li's call right
		// after must still show li's name.
		ShadowDialog.getLatestDialog().onBackPressed();
		wang.pttHangUp(12);
		li.pttCall(12);
		Host.idle();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("正在接受“李娜”的广播...", ((TextView) dialog.findViewById(R.id.textBroadcastName)).getText().toString());
		li.pttHangUp(12);
		Host.idle();

		// A voice broadcast uses a different dialog, read through custom_dialog_message, which
		// closes when the broadcast is switched off.
		wang.broadcastAudio(true);
		Host.idle();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("收到来自“王强”的语音广播", ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString());
		wang.broadcastAudio(false);
		Host.idle();
		assertFalse(dialog.isShowing());
	}
}
