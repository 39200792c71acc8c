/*
 * A clusterable map point that carries a tree Node and a title, with volatile fields so that any
 * thread can read or move it. While it belongs to a ClusterOverlay it holds a reference back to
 * it, so setmLatLng schedules a regroup; the overlay in turn records here the marker that
 * currently shows the point.
 */
package com.pelrivex.until.map;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.pelrivex.tree.bean.Node;

/**
 * 地图上的一个对象（用户、设备或通道）
 */
public class RegionItem implements ClusterItem {
	private volatile LatLng mLatLng;
	private volatile Node node;
	private volatile String mTitle;
	private volatile Marker marker;//当前显示该点的聚合点图标
	private volatile ClusterOverlay mOverlay;

	public RegionItem(LatLng latLng) {
		mLatLng = latLng;
	}

	@Override
	public LatLng getPosition() {
		return mLatLng;
	}

	/**
	 * 移动该点，图标随之重新聚合
	 */
	public void setmLatLng(LatLng latLng) {
		mLatLng = latLng;
		ClusterOverlay overlay = mOverlay;
		if (overlay != null) {
			overlay.assignClusters();
		}
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * 当前显示该点的图标（聚合点的图标），还没显示时为null
	 */
	public Marker getMarker() {
		return marker;
	}

	/**
	 * Package-private: only ClusterOverlay sets it, during grouping and on removal.
	 */
	void setMarker(Marker marker) {
		this.marker = marker;
	}

	void setOverlay(ClusterOverlay overlay) {
		mOverlay = overlay;
	}
}
