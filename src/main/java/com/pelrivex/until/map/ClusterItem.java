package com.pelrivex.until.map;

import com.amap.api.maps.model.LatLng;

/**
 * 可聚合的地图点
 */
public interface ClusterItem {
	/**
	 * 点的经纬度
	 */
	LatLng getPosition();
}
