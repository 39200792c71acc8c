/*
 * Robolectric tests for the map tab. Before each test: fine location is granted, admin logs in, a
 * last-known GPS fix is set, the monitor tree's top node is opened, zhao comes online with a
 * reported position, and the map tab is shown; MainActivity, the fragment and its AMap are kept in
 * fields. Markers are found through the RegionItem node names inside their Cluster objects, and
 * await polls for up to 2 s because positions arrive on a timer. Tests cover the first camera
 * position, cluster contents, the action sheet on each marker, search, the filter screen round
 * trip and stopping the position poll.
 */
package com.pelrivex.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.pelrivex.MainActivity;
import com.pelrivex.MapUserFilterActivity;
import com.pelrivex.PathRecordActivity;
import com.pelrivex.R;
import com.pelrivex.UserConversationActivity;
import com.pelrivex.VideoMonitorActivity;
import com.pelrivex.until.map.Cluster;
import com.pelrivex.until.map.ClusterItem;
import com.pelrivex.until.map.RegionItem;
import com.pelrivex.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Cms;
import standin.Host;
import standin.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

	@Rule
	public final Host host = new Host();

	private MainActivity main;
	private Fragment map;
	private AMap aMap;
	private Peer zhao;

	/** admin logs in at (116.3975, 39.9087) and opens the monitor tree's top node; zhao is online at (116.375, 39.925). */
	@Before
	public void login() {
		// Permission is granted before login so the map's location lookup is allowed when the
		// screen starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		main = Screens.login("admin", "admin123");
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(116.3975);
		l.setLatitude(39.9087);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		main.findViewById(R.id.buttonMonitorRel).performClick();
		Host.idle();
		((ListView) fragment(MonitorFragment.class).getView().findViewById(R.id.id_tree)).performItemClick(null, 0, 0);
		zhao = Cms.get().peer("zhao");
		// The position is reported before zhao comes online, so it is already known when the map
		// first asks.
		zhao.reportPosition(116.375, 39.925);
		zhao.online();
		main.findViewById(R.id.buttonMap).performClick();
		Host.idle();
		map = fragment(MapFragment.class);
		aMap = ((MapView) map.getView().findViewById(R.id.map)).getMap();
	}

	private Fragment fragment(Class<?> cls) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		// Null when no fragment of that class is attached.
		return null;
	}

	/** The marker showing the item with this name, once it shows or after 2 s. */
	private Marker await(String name) throws InterruptedException {
		// At most 40 rounds of 50 ms each, i.e. 2 s, and it stops as soon as the marker appears.
		for (int i = 0; i < 40 && marker(name) == null; i++) {
			Thread.sleep(50);
			Host.idle();
		}
		return marker(name);
	}

	private Marker marker(String name) {
		for (Marker m : aMap.getMapScreenMarkers()) {
			if (names(m).contains(name)) {
				return m;
			}
		}
		return null;
	}

	private static List<String> names(Marker m) {
		List<String> out = new ArrayList<String>();
		// Markers whose object is not a Cluster, such as the user's own marker, give an empty
		// list, so marker() never matches them.
		if (m.getObject() instanceof Cluster) {
			for (ClusterItem item : ((Cluster) m.getObject()).getClusterItems()) {
				out.add(((RegionItem) item).getNode().getName());
			}
		}
		return out;
	}

	private void tap(Marker m) {
		View v = map.getView().findViewById(R.id.map);
		// The marker's coordinates are projected to screen pixels so the touch lands on it.
		Point p = aMap.getProjection().toScreenLocation(m.getPosition());
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		// Down at time 0 and up at time 50 at the same point, read as a short tap rather than a
		// drag.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		Host.idle();
	}

	/** Clicks this item of the action sheet; the activity it starts. */
	private Intent choose(String item) {
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
		Host.idle();
		return shadowOf(main).getNextStartedActivity();
	}

	private static View find(View v, String text) {
		// Pre-order search for a TextView whose text equals the item exactly.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void mapCentresOnMeAndShowsChannelsUsersAndDevices() throws Exception {
		assertEquals(116.3975, aMap.getCameraPosition().target.longitude, 1e-9);
		assertEquals(39.9087, aMap.getCameraPosition().target.latitude, 1e-9);
		// The first camera sits on the last-known fix at zoom exactly 12.
		assertEquals(12f, aMap.getCameraPosition().zoom, 0f);
		// channels come once, near ones in one cluster; the first 5 s tick brings zhao and the device
		assertTrue(names(await("大厅")).containsAll(Arrays.asList("停车场", "东门")));
		// The car's channel is alone in its cluster, apart from the near ones.
		assertEquals(Arrays.asList("车载"), names(marker("车载")));
		assertEquals(116.375, await("赵敏").getPosition().longitude, 1e-9);
		assertTrue(names(await("大楼NVR")).contains("大厅"));

		zhao.offline();
		Host.idle();
		// Going offline removes zhao's marker without waiting for a tick.
		assertNull(marker("赵敏"));
		// back online elsewhere: placed at once, before the next tick
		zhao.reportPosition(116.42, 39.93);
		zhao.online();
		assertEquals(116.42, await("赵敏").getPosition().longitude, 1e-9);
		assertEquals(39.93, marker("赵敏").getPosition().latitude, 1e-9);
	}

	@Test
	public void markersOfferTheirActionsAndSearchFindsThem() throws Exception {
		tap(await("车载"));
		Intent video = choose("打开视频");
		assertEquals(VideoMonitorActivity.class.getName(), video.getComponent().getClassName());
		// Opening video passes the car's channel 131.
		assertEquals(131, video.getIntExtra("channelid", 0));

		tap(await("赵敏"));
		Intent chat = choose("发起会话");
		assertEquals(UserConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(zhao.session, chat.getIntExtra("sessionid", 0));
		tap(marker("赵敏"));
		Intent path = choose("轨迹回放");
		assertEquals(PathRecordActivity.class.getName(), path.getComponent().getClassName());
		assertEquals(104, path.getIntExtra("id", 0));
		// position_type is 0 for a user here and 1 for the device searched below.
		assertEquals(0, path.getIntExtra("position_type", -1));

		int items = names(await("大楼NVR")).size();
		tap(marker("大楼NVR"));
		// Tapping a cluster zooms in past 12, which splits it into smaller clusters.
		assertTrue(aMap.getCameraPosition().zoom > 12f);
		assertTrue(names(marker("大楼NVR")).size() < items);

		View search = map.getView().findViewById(R.id.searchView);
		((EditText) search.findViewById(R.id.my_search_view_input)).setText("大楼");
		search.findViewById(R.id.my_search_view_btn).performClick();
		// Advances main-looper time by 300 ms so work delayed after the search runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(17f, aMap.getCameraPosition().zoom, 0f);
		// No tap is needed; the search itself brings up the action sheet for the found device, id
		// 11.
		path = choose("轨迹回放");
		assertEquals(11, path.getIntExtra("id", 0));
		assertEquals(1, path.getIntExtra("position_type", -1));
		((EditText) search.findViewById(R.id.my_search_view_input)).setText("不存在");
		search.findViewById(R.id.my_search_view_btn).performClick();
		// A search with no match only shows the not-found toast.
		assertEquals("抱歉！未找到数据！", ShadowToast.getTextOfLatestToast());
	}

	/** What the map shows: "me" if my marker shows, then the size of each cluster, smallest first. */
	private String shown() throws InterruptedException {
		Thread.sleep(50);
		Host.idle();
		String me = "";
		List<Integer> sizes = new ArrayList<Integer>();
		for (Marker m : aMap.getMapScreenMarkers()) {
			if (m.getObject() instanceof Cluster) {
				// Each cluster contributes its item count; non-cluster markers count as "me" only
				// while visible.
				sizes.add(names(m).size());
			} else if (m.isVisible()) {
				me = "me ";
			}
		}
		// Sizes are sorted so the result does not depend on the order of markers.
		Collections.sort(sizes);
		return me + sizes;
	}

	/** Chooses on the map filter screen and returns to the map with its result. */
	private void filter(boolean me, boolean users, boolean devices, boolean channels) {
		map.getView().findViewById(R.id.title_rel_right).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.mapSetting, 0);
		// peek leaves the request queued, so Host.follow(main) can still start the filter screen
		// from it.
		ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
		MapUserFilterActivity screen = (MapUserFilterActivity) Host.follow(main);
		((CheckBox) screen.findViewById(R.id.showMeCheckBox)).setChecked(me);
		((CheckBox) screen.findViewById(R.id.showUserCheckBox)).setChecked(users);
		((CheckBox) screen.findViewById(R.id.showDeviceCheckBox)).setChecked(devices);
		((CheckBox) screen.findViewById(R.id.showChannelCheckBox)).setChecked(channels);
		screen.findViewById(R.id.title_rel_right).performClick();
		// The result is delivered by hand: main receives the original request intent with the code
		// and data the filter screen set.
		shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Host.idle();
	}

	@Test
	public void theMapShowsWhatTheFilterKeeps() throws Exception {
		await("大楼NVR");
		// me, zhao, the car's channel, and the device with three channels
		assertEquals("me [1, 1, 4]", shown());
		filter(false, false, false, false);
		// With every box cleared, no marker shows, not even the user's own.
		assertEquals("[]", shown());
		filter(true, false, false, true);
		// Keeping only me and channels leaves the car's channel (1) and the device's three
		// channels (3), without zhao.
		assertEquals("me [1, 3]", shown());
	}

	@Test
	public void thePositionPollStopsWithTheScreen() throws Exception {
		await("赵敏");
		// Counts threads whose names start with "Timer-" while the poll is running; destroying the
		// screen must end exactly one of them within 200 ms.
		int timers = Screens.threads("Timer-");
		Host.destroy(main);
		Thread.sleep(200);
		assertEquals(timers - 1, Screens.threads("Timer-"));
	}
}
