package com.pelrivex;

import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.Cms;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PathRecordActivityTest {

	@Rule
	public final Host host = new Host();

	private PathRecordActivity screen;
	private AMap aMap;
	private final long now = System.currentTimeMillis() / 1000;

	/** Logs in as admin and opens zhao's path playback, as the map's user marker does. */
	@Before
	public void open() {
		Screens.login("admin", "admin123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PathRecordActivity.class);
		intent.putExtra("type", 4);
		intent.putExtra("position_type", 0);
		intent.putExtra("name", "赵敏");
		intent.putExtra("id", 104);
		screen = (PathRecordActivity) Host.start(intent);
		aMap = ((MapView) screen.findViewById(R.id.map)).getMap();
	}

	/** zhao's position hoursAgo hours ago, as stored by the web server. */
	private void at(double lon, double lat, int hoursAgo) {
		Cms.get().web.store(0, 104, lon, lat, now - hoursAgo * 3600);
	}

	/** Presses search: the toast it gives, or "drawn" and the markers once the track shows. */
	private String search() throws InterruptedException {
		int toasts = ShadowToast.shownToastCount();
		List<Marker> before = new ArrayList<Marker>(aMap.getMapScreenMarkers());
		screen.findViewById(R.id.btnSearch).performClick();
		for (int i = 0; i < 40; i++) {
			Host.idle();
			if (ShadowToast.shownToastCount() > toasts) {
				return ShadowToast.getTextOfLatestToast();
			}
			List<Marker> markers = aMap.getMapScreenMarkers();
			if (!markers.isEmpty() && !markers.equals(before)) {
				return "drawn " + markers.size();
			}
			Thread.sleep(50);
		}
		return "nothing";
	}

	private Marker role() {
		for (Marker m : aMap.getMapScreenMarkers()) {
			if ("赵敏".equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	private static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
	}

	@Test
	public void theTrackOfTheTimeRangeShowsAndReplays() throws Exception {
		at(116.39, 39.90, 30); // before the last 24 h
		at(116.39, 39.90, 4);
		at(116.40, 39.91, 3);
		at(116.41, 39.905, 2);
		at(116.42, 39.915, 1);
		assertEquals("drawn 3", search());
		Marker role = role();
		assertEquals(116.39, role.getPosition().longitude, 1e-9);
		assertEquals(time(now - 4 * 3600), role.getSnippet());
		boolean end = false;
		for (Marker m : aMap.getMapScreenMarkers()) {
			end |= m.getPosition().longitude == 116.42 && m.getTitle() == null;
		}
		assertTrue(end);
		LatLng centre = aMap.getCameraPosition().target;
		assertEquals(116.405, centre.longitude, 1e-9);
		assertEquals(39.9075, centre.latitude, 1e-9);

		long start = System.nanoTime();
		screen.findViewById(R.id.btnStart).performClick();
		// the replay thread moves the marker, then sets its time
		for (int i = 0; i < 40 && !time(now - 3600).equals(role.getSnippet()); i++) {
			Thread.sleep(20);
		}
		// three steps of 100 ms, ending on the last point and its time
		assertTrue(System.nanoTime() - start >= 300000000L);
		assertEquals(116.42, role.getPosition().longitude, 1e-9);
		assertEquals(39.915, role.getPosition().latitude, 1e-9);
		assertEquals(time(now - 3600), role.getSnippet());

		// the answer is drawn by the main thread only; closing the screen releases the map
		screen.findViewById(R.id.btnSearch).performClick();
		aMap.clear();
		Thread.sleep(1000);
		assertTrue(aMap.getMapScreenMarkers().isEmpty());
		Host.idle();
		assertEquals(3, aMap.getMapScreenMarkers().size());
		screen.finish();
		Host.destroy(screen);
		assertTrue(aMap.getMapScreenMarkers().isEmpty());
	}

	@Test
	public void repeatedPointsAreDroppedAndShortOrEmptyTracksAreRefused() throws Exception {
		assertEquals("没有符合要求的数据！", search());
		at(116.39, 39.90, 4);
		at(116.39, 39.90, 3);
		at(116.40, 39.91, 2);
		assertEquals("轨迹点位过少！", search());
		// back where the track began: three points, the same each time it is searched
		at(116.39, 39.90, 1);
		assertEquals("drawn 3", search());
		assertEquals("drawn 3", search());

		// a stop time a year before the start
		screen.findViewById(R.id.timeStopText).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		NumberPicker year = (NumberPicker) picker.findViewById(R.id.custom_date_picker_year);
		ReflectionHelpers.callInstanceMethod(year, "setValueInternal",
				ClassParameter.from(int.class, year.getValue() - 1), ClassParameter.from(boolean.class, true));
		picker.findViewById(R.id.custom_date_picker_ok).performClick();
		assertEquals("开始时间不能小于结束时间！", ShadowToast.getTextOfLatestToast());
		assertEquals("开始时间不能小于结束时间！", search());
	}
}
