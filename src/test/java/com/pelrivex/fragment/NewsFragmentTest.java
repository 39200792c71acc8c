/*
 * Tests the news tab's list of recent events. Chat messages, an incoming call and an opened
 * channel appear newest first, and tapping an entry opens chat or live video. A chat tap is
 * refused with a toast once the peer is offline, and clearing from the title menu empties the list
 * across tab switches. The entries method builds that state in a fixed order, which fixes the
 * expected row order. The tab method switches tabs by click and returns the first fragment of the
 * asked type, and rows flattens each row's four text fields into one string.
 */
package com.pelrivex.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivex.R;
import com.pelrivex.UserConversationActivity;
import com.pelrivex.VideoMonitorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.Cms;
import standin.Host;
import standin.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

	@Rule
	public final Host host = new Host();

	private FragmentActivity main;
	private ListView news;
	private Peer li;

	/**
	 * Throws an AssertionError naming the class when no fragment of that type exists after the
	 * click.
	 */
	private Fragment tab(int button, Class<?> cls) {
		main.findViewById(button).performClick();
		Host.idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError(cls.getSimpleName());
	}

	/** As admin: 李娜 writes twice, 王强 calls, I open a channel from the monitor tree; then the news tab. */
	private void entries() {
		// Both peers go online before logging in through ContactFragmentTest.contacts, whose
		// returned view's context is the main activity.
		li = Cms.get().peer("li").online();
		Peer wang = Cms.get().peer("wang").online();
		main = (FragmentActivity) ContactFragmentTest.contacts("admin", "admin123").getContext();
		// Two messages from one peer merge into one row whose count is 2 and whose description is
		// the later text.
		li.say("在吗");
		li.say("到了吗");
		Host.idle();
		wang.call(2);
		Host.idle();
		ListView tree = (ListView) tab(R.id.buttonMonitorRel, MonitorFragment.class).getView().findViewById(R.id.id_tree);
		ContactFragmentTest.tap(tree, "监控中心");
		ContactFragmentTest.tap(tree, "大楼NVR");
		ContactFragmentTest.tap(tree, "大厅");
		// Drains the video intent from opening the channel, so later getNextStartedActivity calls
		// see only intents started by the test's own steps.
		shadowOf(main).getNextStartedActivity();
		news = (ListView) tab(R.id.buttonNewsRel, NewsFragment.class).getView().findViewById(R.id.newsListView);
	}

	/** The rows as the user reads them: "name description time count", joined by " | ". */
	private String rows() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < news.getAdapter().getCount(); i++) {
			// Each row is built fresh through getView with no recycled view, so the result does
			// not depend on what the ListView has laid out.
			View row = news.getAdapter().getView(i, null, news);
			sb.append(i == 0 ? "" : " | ");
			for (int id : new int[]{R.id.newsName, R.id.newsDescription, R.id.newsTimeString, R.id.newsCount}) {
				// The name comes first with nothing before it; every later field is preceded by a
				// single space.
				sb.append(id == R.id.newsName ? "" : " ").append(((TextView) row.findViewById(id)).getText());
			}
		}
		return sb.toString();
	}

	@Test
	public void messagesCallsAndChannelsListNewestFirstAndOpenOnTap() {
		entries();
		// Rows run newest first: the channel opened last is row 0 and the messages received first
		// are row 2.
		assertEquals("大楼NVR-大厅 最近访问 刚刚 1 | 王强 视频呼叫了您 刚刚 1 | 李娜 到了吗 刚刚 2", rows());

		news.performItemClick(null, 2, 2);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(UserConversationActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries the peer's session number and its user id as a string.
		assertEquals(li.session, chat.getIntExtra("sessionid", 0));
		assertEquals("102", chat.getStringExtra("ortherUserId"));
		assertNotEquals("该用户不在线，不能接受您的消息!", ShadowToast.getTextOfLatestToast());
		li.offline();
		Host.idle();
		news.performItemClick(null, 2, 2);
		assertEquals("该用户不在线，不能接受您的消息!", ShadowToast.getTextOfLatestToast());
		// Consumes anything the refused tap may have started, leaving the queue empty for the
		// video check.
		shadowOf(main).getNextStartedActivity();

		news.performItemClick(null, 0, 0);
		Intent live = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoMonitorActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(111, live.getIntExtra("channelid", 0));
	}

	@Test
	public void clearFromTheMenuEmptiesTheList() {
		entries();
		((View) news.getParent()).findViewById(R.id.title_rel_right).performClick();
		// The menu button sits in the list's parent view.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delAllNews, 0);
		assertEquals(0, news.getAdapter().getCount());
		// Switching away and back shows that the clear outlasts the current adapter instead of
		// only emptying it.
		tab(R.id.buttonContactRel, ContactFragment.class);
		tab(R.id.buttonNewsRel, NewsFragment.class);
		assertEquals(0, news.getAdapter().getCount());
	}
}
