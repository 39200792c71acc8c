/*
 * Holds one group of map points: the LatLng and screen Point of the item that started the group,
 * every item added to it, and the marker that currently draws it. ClusterOverlay creates it, fills
 * it and attaches the marker.
 */
package com.pelrivex.until.map;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个聚合点：屏幕上相距不到聚合范围的点，位置取第一个点
 */
public class Cluster {
	private LatLng mLatLng;
	private Point mPoint;
	private List<ClusterItem> mClusterItems = new ArrayList<ClusterItem>();
	private Marker mMarker;

	Cluster(LatLng latLng, Point point) {
		mLatLng = latLng;
		mPoint = point;
	}

	void addClusterItem(ClusterItem item) {
		mClusterItems.add(item);
	}

	/**
	 * Returns the live list, which ClusterOverlay uses as a HashMap key to match groups between
	 * passes, so it must not change once stored there.
	 */
	public List<ClusterItem> getClusterItems() {
		return mClusterItems;
	}

	LatLng getCenterLatLng() {
		return mLatLng;
	}

	/** 聚合点在屏幕上的位置 */
	Point getPoint() {
		return mPoint;
	}

	Marker getMarker() {
		return mMarker;
	}

	void setMarker(Marker marker) {
		mMarker = marker;
	}
}
