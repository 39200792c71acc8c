package com.pelrivex.until.map;

import android.graphics.drawable.Drawable;

/**
 * 聚合点图标
 */
public interface ClusterRender {
	/**
	 * 聚合点的图标；数量大于1时图标上再画出数量
	 * @param clusterNum 聚合点里的点数
	 */
	Drawable getDrawAble(int clusterNum, Cluster cluster);
}
