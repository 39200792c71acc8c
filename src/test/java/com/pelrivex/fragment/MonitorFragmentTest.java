/*
 * Tests the device tree in the monitor tab. Nodes load as they are expanded, a search reopens a
 * collapsed tree, and a long press offers path playback. Tapping a channel starts live video and
 * adds a recent entry to the news tab, and the tree survives a detach and attach. The helpers
 * share the tree field: row finds the first adapter position whose Node name starts with a prefix,
 * tap clicks that position and idles, and withText walks a view hierarchy for an exact text match.
 */
package com.pelrivex.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivex.MainActivity;
import com.pelrivex.PathRecordActivity;
import com.pelrivex.R;
import com.pelrivex.Screens;
import com.pelrivex.VideoMonitorActivity;
import com.pelrivex.tree.bean.Node;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.Cms;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitorFragmentTest {

	@Rule
	public final Host host = new Host();

	private ListView tree;

	/** The visible row whose label starts with the text, tapped. */
	private void tap(String label) {
		// Only the position carries meaning here; the view passed is null and the id is 0. If no
		// label matches, the -1 from row is passed on unchanged.
		tree.performItemClick(null, row(label), 0);
		Host.idle();
	}

	private int row(String label) {
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			if (((Node) tree.getAdapter().getItem(i)).getName().startsWith(label)) {
				return i;
			}
		}
		// The method returns -1 when no row matches, which is why the search check compares the
		// result against 0.
		return -1;
	}

	/**
	 * The walk is depth first and returns the first TextView in pre-order whose whole text equals
	 * the argument, or null if none does.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void deviceTreeLoadsOnTapsSearchesAndOpensChannels() {
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("serverip", "127.0.0.1")
				.putString("account", "admin").putString("password", "admin123").commit();
		MainActivity main = Host.start(MainActivity.class);
		View monitor = null;
		// The loop keeps the last MonitorFragment it finds; if there is none, monitor stays null
		// and the next line throws.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MonitorFragment) {
				monitor = f.getView();
			}
		}
		tree = (ListView) monitor.findViewById(R.id.id_tree);
		// Only the root row is shown before any tap.
		assertEquals(1, tree.getAdapter().getCount());

		tap("监控中心");
		tap("东区");
		// Each expansion logs its own RequestGetNodeInfo request, after which six rows are
		// visible.
		assertTrue(Cms.get().got("RequestGetNodeInfo 1,0") && Cms.get().got("RequestGetNodeInfo 2,0"));
		assertEquals(6, tree.getAdapter().getCount());

		// 搜索：收起根节点后按名称找到并展开
		tap("监控中心");
		// Tapping an expanded node collapses it, leaving only the single root row.
		assertEquals(1, tree.getAdapter().getCount());
		((EditText) monitor.findViewById(R.id.my_search_view_input)).setText("巡逻");
		monitor.findViewById(R.id.my_search_view_btn).performClick();
		Host.idle();
		// A position above 0 means the match lies below the root, so the search expanded the path
		// down to it.
		assertTrue(row("巡逻车") > 0);

		// 长按车载设备：轨迹回放
		int car = row("巡逻车");
		// The listener is called directly, with the row position used as both the position and the
		// id.
		tree.getOnItemLongClickListener().onItemLongClick(tree, null, car, car);
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "轨迹回放").performClick();
		Intent path = shadowOf(main).getNextStartedActivity();
		assertEquals(PathRecordActivity.class.getName(), path.getComponent().getClassName());
		// The started activity receives the long-pressed node's id extra, which is 13 here.
		assertEquals(13, path.getIntExtra("id", 0));

		// 枪机：通道代替设备显示，再点打开视频
		tap("东门枪机");
		// The first tap sends a node request with second argument 1 and replaces the device row
		// with a channel row whose id is the string checked below. A second tap on the same label
		// then opens live video with channelid 121 and deviceid 12.
		assertTrue(Cms.get().got("RequestGetNodeInfo 12,1"));
		assertEquals("121-2", ((Node) tree.getAdapter().getItem(row("东门枪机"))).getId());
		tap("东门枪机");
		Intent live = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoMonitorActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(121, live.getIntExtra("channelid", 0));
		assertEquals(12, live.getIntExtra("deviceid", 0));

		// For this device the channel is a child row. The intent name joins the device and channel
		// labels with a hyphen, and that same name becomes the first news row.
		tap("大楼NVR");
		tap("大厅");
		live = shadowOf(main).getNextStartedActivity();
		assertEquals(111, live.getIntExtra("channelid", 0));
		assertEquals(11, live.getIntExtra("deviceid", 0));
		assertEquals("大楼NVR-大厅", live.getStringExtra("name"));

		main.findViewById(R.id.buttonNewsRel).performClick();
		Host.idle();
		View news = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NewsFragment) {
				news = f.getView();
			}
		}
		ListView recent = (ListView) news.findViewById(R.id.newsListView);
		// The adapter item is cast to a map of row fields; the cast cannot be checked at runtime.
		@SuppressWarnings("unchecked")
		java.util.Map<String, Object> first = (java.util.Map<String, Object>) recent.getAdapter().getItem(0);
		assertEquals("大楼NVR-大厅", first.get("newsName"));
		assertEquals("最近访问", first.get("newsDescription"));
	}

	@Test
	public void theScreenBuildsItsViewAgain() {
		MainActivity main = Screens.loginAs("admin", "admin123");
		MonitorFragment monitor = Screens.shown(main, MonitorFragment.class);
		main.getSupportFragmentManager().beginTransaction().detach(monitor).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(monitor).commitNow();
		Host.idle();
		assertEquals(Arrays.asList("监控中心(1，1）"), Screens.rows(monitor));
	}
}
