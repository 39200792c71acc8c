package com.pelrivex.until.map;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * 聚合点点击事件
 */
public interface ClusterClickListener {
	/**
	 * @param marker 被点击的聚合点图标
	 * @param clusterItems 聚合点里的所有点
	 */
	void onClick(Marker marker, List<ClusterItem> clusterItems);
}
