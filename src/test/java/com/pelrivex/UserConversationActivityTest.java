/*
 * Opens a chat with an online peer through the contact tree, then tests sending, receiving,
 * storage, deletion from the menu, send-button visibility and the chat-mode button's cycle of
 * inputs. openChat builds the tree once per test and reopens the chat from it. exchange sends from
 * an empty box and then with text, and has the peer reply. bubbles reads the message list's
 * adapter, and stored reads the chat table, so shown and saved messages can be compared.
 */
package com.pelrivex;

import android.app.Activity;
import android.database.Cursor;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivex.bean.FeedbackEntity;
import com.pelrivex.common.MyDBHelper;
import com.pelrivex.fragment.ContactFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import hcvs.hcvsa.HCVSA;
import standin.Cms;
import standin.Host;
import standin.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserConversationActivityTest {

	@Rule
	public final Host host = new Host();

	private ListView tree;
	private Peer li;

	/** As admin, opens the conversation with 李娜 from her session node in the contact tree. */
	private Activity openChat() {
		// The tree is null only on the first call in a test, so login and node expansion happen
		// once. Later calls only tap the peer's row again.
		if (tree == null) {
			li = Cms.get().peer("li").online();
			tree = ContactFragmentTest.contacts("admin", "admin123");
			ContactFragmentTest.tap(tree, "总部（1）");
			ContactFragmentTest.tap(tree, "指挥中心（2）");
		}
		ContactFragmentTest.tap(tree, "李娜");
		// Tapping the row starts the chat from the tree's own activity, which Host.follow then
		// returns.
		return Host.follow((Activity) tree.getContext());
	}

	private static String bubbles(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		StringBuilder sb = new StringBuilder();
		// A missing adapter gives an empty string, the same result as an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : " ").append(((FeedbackEntity) list.getAdapter().getItem(i)).getText());
		}
		return sb.toString();
	}

	/** The chat table's rows with 李娜 (user 102) as "sender>receiver:text". */
	private static String stored() {
		// Columns 0, 1 and 3 of the cursor are read as sender, receiver and text for the chat
		// between ids "0" and "102".
		Cursor c = MyDBHelper.getMyDbHelper().getMyChat("0", "102");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() == 0 ? "" : " ").append(c.getString(0)).append('>').append(c.getString(1))
					.append(':').append(c.getString(3));
		}
		c.close();
		return sb.toString();
	}

	private Activity exchange() {
		Activity chat = openChat();
		// This first press happens while the box is still empty, and the test checks that it sends
		// no message.
		chat.findViewById(R.id.btnSend).performClick();
		((TextView) chat.findViewById(R.id.msgText)).setText("你好");
		chat.findViewById(R.id.btnSend).performClick();
		li.say("收到");
		Host.idle();
		return chat;
	}

	@Test
	public void textReachesPeerAndPeerTextIsShownStoredOnceAndKept() {
		Activity chat = exchange();
		assertEquals("与“李娜”会话", ((TextView) chat.findViewById(R.id.title_bar_view_text)).getText().toString());
		assertEquals(Collections.singletonList("你好"), li.inbox);
		assertTrue(Cms.get().got("SendMessageToUser " + li.session + ",你好"));
		// A logged request that ends right after the comma would mean an empty text was sent.
		assertFalse(Cms.get().log.contains("SendMessageToUser " + li.session + ","));
		assertEquals("你好 收到", bubbles(chat));
		// Each message is stored exactly once and in order, for example "0>102:你好" and then the
		// reply.
		assertEquals("0>102:你好 102>0:收到", stored());

		chat.finish();
		Host.idle();
		// After the chat is finished, reopening it reloads both messages from storage.
		chat = openChat();
		assertEquals("你好 收到", bubbles(chat));

		// The peer going offline closes the open chat and shows a toast.
		li.offline();
		Host.idle();
		assertTrue(chat.isFinishing());
		assertEquals("用户离线了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteHistoryFromTheMenu() {
		Activity chat = exchange();
		chat.findViewById(R.id.title_rel_right).performClick();
		// The delete item is run by id on the latest popup menu. This clears both the shown list
		// and the table.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delMessage, 0);
		assertEquals("", bubbles(chat));
		assertEquals("", stored());
	}

	private static void touch(View v, int action) {
		// Both event times are zero; only the action and the point inside the view matter here.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void sendButtonShowsWhileTextRemains() {
		Activity chat = openChat();
		Editable text = ((EditText) chat.findViewById(R.id.msgText)).getText();
		text.append("你好");
		// delete(1, 2) removes the second of two characters and leaves one, so the send button
		// stays. clear() then hides it and shows the more button instead.
		text.delete(1, 2);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btnSend).getVisibility());
		text.clear();
		assertEquals(View.GONE, chat.findViewById(R.id.btnSend).getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.relBtnMore).getVisibility());
	}

	@Test
	public void chatModeButtonCyclesInputsTalkButtonUnmutesAndClipReports() {
		Activity chat = openChat();
		View mode = chat.findViewById(R.id.relBtnChatMod);
		View record = chat.findViewById(R.id.btnRecord);
		View talk = chat.findViewById(R.id.btnDG);
		mode.performClick();
		assertEquals(View.VISIBLE, record.getVisibility());
		touch(record, MotionEvent.ACTION_DOWN);
		// Two seconds of main-looper time pass between press and release. The release then sends
		// the clip and reports it in a toast.
		shadowOf(chat.getMainLooper()).idleFor(Duration.ofSeconds(2));
		touch(record, MotionEvent.ACTION_UP);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());

		// The second press shows the PTT button and the third shows the talk button. Holding talk
		// clears the capture mute to 0, and releasing it sets the mute back to 1.
		mode.performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btnPTTTalk).getVisibility());
		mode.performClick();
		assertEquals(View.VISIBLE, talk.getVisibility());
		touch(talk, MotionEvent.ACTION_DOWN);
		assertEquals(0, HCVSA.GetAudioCaptureMute());
		touch(talk, MotionEvent.ACTION_UP);
		assertEquals(1, HCVSA.GetAudioCaptureMute());

		// A fourth press returns to text input, so the cycle has four states.
		mode.performClick();
		assertEquals(View.GONE, talk.getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.msgText).getVisibility());
	}
}
