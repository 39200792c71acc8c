package com.pelrivex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LatLonUtilTest {

	@Test
	public void distanceInMetresBetweenLonLatPoints() {
		// Beijing (116.4074E, 39.9042N) to Shanghai (121.4737E, 31.2304N): about 1067 km
		assertEquals(1067000, LatLonUtil.getDistance(116.4074, 39.9042, 121.4737, 31.2304), 3000);
		// 0.00005 degrees north is about 5.56 m, on the scale of LocationService's 5 m radius
		assertEquals(5.56, LatLonUtil.getDistance(116.4074, 39.9042, 116.4074, 39.90425), 0.05);
		assertEquals(0, LatLonUtil.getDistance(116.4074, 39.9042, 116.4074, 39.9042), 1e-9);
	}
}
