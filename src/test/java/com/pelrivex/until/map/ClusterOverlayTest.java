/*
 * Checks that ClusterOverlay groups map items by on-screen distance. On a 1000×1000 px map at zoom
 * 12, two points about 20 px apart share one marker, while a point over 1000 px away gets its own.
 * After zooming to 18 the pair is about 1300 px apart and splits into two markers. Items are added
 * from a worker thread and the main looper is then drained.
 */
package com.pelrivex.until.map;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClusterOverlayTest {

	@Test
	public void nearItemsShareAMarkerFarOnesDoNotAndZoomingInSplitsThem() throws Exception {
		MapView mapView = new MapView(RuntimeEnvironment.getApplication());
		int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
		mapView.measure(size, size);
		// Measure and layout give the map a real 1000 px size, so projections from map points to
		// pixels have something to work with.
		mapView.layout(0, 0, 1000, 1000);
		AMap aMap = mapView.getMap();
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.0, 120.0), 12f));
		final ClusterOverlay overlay = new ClusterOverlay(aMap, null, 100, RuntimeEnvironment.getApplication());

		// zoom 12: about 20 px between a and b, over 1000 px to far
		final RegionItem a = new RegionItem(new LatLng(30.000, 120.000));
		final RegionItem b = new RegionItem(new LatLng(30.005, 120.005));
		final RegionItem far = new RegionItem(new LatLng(30.5, 120.5));
		// fed from a worker thread, as the map screen does
		Thread feeder = new Thread(new Runnable() {
			@Override
			public void run() {
				overlay.addClusterItem(a);
				overlay.addClusterItem(b);
				overlay.addClusterItem(far);
			}
		});
		feeder.start();
		// join makes sure all three items have been added before the main looper runs the work
		// they queued.
		feeder.join();
		// Marker changes happen on the main thread, so the looper is drained before any marker is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(a.getMarker());
		// a and b sit in one cluster, so both report the same marker object.
		assertSame(a.getMarker(), b.getMarker());
		assertNotNull(far.getMarker());
		assertNotSame(a.getMarker(), far.getMarker());

		// zoom 18: a and b are about 1300 px apart
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.0, 120.0), 18f));
		// Drains again so the overlay recomputes clusters for the new zoom.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(b.getMarker());
		// At zoom 18 the pair no longer fits one cluster, so b gets its own marker.
		assertNotSame(a.getMarker(), b.getMarker());
	}
}
