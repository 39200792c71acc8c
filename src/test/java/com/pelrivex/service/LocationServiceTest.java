/*
 * Checks how LocationService posts the logged-in user's GPS fixes to the web server held by Cms.
 * Fixes are fed through the shadow LocationManager and read back from the server's stored
 * positions. A move of about 2 m adds nothing and one of about 190 m is posted. The map's location
 * settings screen turns reporting off, which stops the service, and back on with a new mode and a
 * 1 s interval, which restarts it with a 1000 ms GPS request and posts the current fix first. An
 * empty interval is refused with a toast, and the saved settings keep a positive interval.
 */
package com.pelrivex.service;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.pelrivex.MainActivity;
import com.pelrivex.MapSettingActivity;
import com.pelrivex.R;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.fragment.MapFragment;
import com.pelrivex.util.SharedPreUtil;
import com.pelrivex.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.Cms;
import standin.Host;
import standin.ShadowServiceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	@Rule
	public final Host host = new Host();

	/**
	 * The activity that each test's login opens; open() searches its fragments for the map.
	 */
	private MainActivity main;
	/**
	 * The shadow of the platform LocationManager: it injects fixes and lists the requests that
	 * were registered.
	 */
	private ShadowLocationManager gps;
	/**
	 * Count of fixes sent so far, used to space their timestamps 10 s apart.
	 */
	private int fixes;

	@Before
	public void login() {
		// Granted before login, so the service can register for GPS updates when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		main = Screens.login("admin", "admin123");
		gps = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
	}

	/** A GPS fix one reporting interval (10 s) after the last. */
	private void moveTo(double lon, double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		// Pre-increment makes the first fix 10 s, the second 20 s and so on in elapsed realtime,
		// one interval after the previous fix.
		l.setElapsedRealtimeNanos(++fixes * 10_000_000_000L);
		gps.simulateLocation(l);
		Host.idle();
	}

	/** admin's positions on the web server as "lon,lat ...", once n have come or after 1 s. */
	private static String stored(int n) throws InterruptedException {
		// Polls up to 20 times at 50 ms (1 s in total) until at least n positions exist; when
		// fewer ever come, the string returns after the full second with what is there.
		for (int i = 0; i < 20 && Cms.get().web.positions(0, 101).size() < n; i++) {
			Thread.sleep(50);
		}
		// The extra 50 ms gives an unexpected further post time to land, so an assertion sees it
		// instead of passing early.
		Thread.sleep(50);
		StringBuilder sb = new StringBuilder();
		for (double[] p : Cms.get().web.positions(0, 101)) {
			sb.append(p[0]).append(',').append(p[1]).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void movesBeyondTheRadiusArePostedToTheWebServer() throws Exception {
		moveTo(116.3975, 39.9087);
		assertEquals("116.3975,39.9087", stored(1));
		moveTo(116.39752, 39.9087); // about 2 m
		// The 2 m fix is not posted, so waiting for 2 times out and one position remains.
		assertEquals("116.3975,39.9087", stored(2));
		moveTo(116.399, 39.9075); // about 190 m
		// About 190 m is beyond the radius, so it becomes the second stored position.
		assertEquals("116.3975,39.9087 116.399,39.9075", stored(2));
	}

	/** The map's location settings screen, opened from the map's menu. */
	private MapSettingActivity open() {
		// The settings menu belongs to MapFragment's title bar, so the map tab must already be
		// showing.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MapFragment) {
				f.getView().findViewById(R.id.title_rel_right).performClick();
			}
		}
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.mapParam, 0);
		// Host.follow returns the activity that main just started, here the settings screen.
		return (MapSettingActivity) Host.follow(main);
	}

	/** Sets reporting on the map's location settings screen and saves. */
	private void set(boolean on, int mode, String seconds) {
		// mode is the spinner position and seconds is the raw interval text, so invalid input can
		// be tried as well.
		MapSettingActivity screen = open();
		((Switch) screen.findViewById(R.id.locationSwich)).setChecked(on);
		((Spinner) screen.findViewById(R.id.locationModeSpinner)).setSelection(mode);
		((EditText) screen.findViewById(R.id.locationIntervalText)).setText(seconds);
		// The title bar's right button saves; the screen finishes only when the values are
		// accepted.
		screen.findViewById(R.id.title_rel_right).performClick();
		assertTrue(screen.isFinishing());
		Host.idle();
	}

	@Test
	public void reportingFollowsTheMapsLocationSettings() throws Exception {
		// Opens the map tab first, which open() requires.
		main.findViewById(R.id.buttonMap).performClick();
		moveTo(116.3975, 39.9087);
		assertEquals("116.3975,39.9087", stored(1));

		set(false, 0, "10");
		// Turning reporting off is saved in the user config and stops the service.
		assertFalse(SharedPreUtil.getInstance().getUserConfig().isLocationEnable());
		assertNull(ShadowServiceHost.service(LocationService.class));
		moveTo(116.399, 39.9075);
		// While reporting is off, the 190 m move is not posted, so only the first position remains
		// after the wait.
		assertEquals("116.3975,39.9087", stored(2));

		set(true, 2, "1");
		UserConfig config = SharedPreUtil.getInstance().getUserConfig();
		assertEquals(2, config.getLocationMode());
		// The text "1" is saved as the number 1, in seconds.
		assertEquals(1, config.getLocationInterval());
		assertNotNull(ShadowServiceHost.service(LocationService.class));
		boolean everySecond = false;
		for (LocationRequest r : gps.getLocationRequests(LocationManager.GPS_PROVIDER)) {
			everySecond |= r.getIntervalMillis() == 1000;
		}
		// Any GPS request with a 1000 ms interval counts; this is the 1 s setting converted to
		// milliseconds.
		assertTrue(everySecond);
		// on again: where I am now, then each move
		assertEquals("116.3975,39.9087 116.399,39.9075", stored(2));
		moveTo(116.412, 39.915);
		// Each move after re-enabling is appended in order.
		assertEquals("116.3975,39.9087 116.399,39.9075 116.412,39.915", stored(3));
	}

	@Test
	public void aClearedIntervalIsRefusedAndTheSettingsKept() {
		// Opens the map tab so the settings menu exists.
		main.findViewById(R.id.buttonMap).performClick();
		Host.idle();
		MapSettingActivity screen = open();
		((EditText) screen.findViewById(R.id.locationIntervalText)).setText("");
		screen.findViewById(R.id.title_rel_right).performClick();
		// An empty interval is refused with a toast asking for a valid location interval.
		assertEquals("请输入正确的定位间隔", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// The stored interval is still the earlier, positive one, so nothing was saved.
		assertTrue(SharedPreUtil.getInstance().getUserConfig().getLocationInterval() > 0);
	}
}
