/*
 * Replays a copied list of points on whatever thread runs it. It reports each point with its
 * index, sleeping duration ms between points, and reports the end unless stopTrace was called or
 * the thread was interrupted.
 */
package com.pelrivex.util;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹回放：在执行它的线程上每隔duration毫秒报告下一个点，走完后报告结束；stopTrace可随时停止。
 * 回调都在该线程上。
 */
public class TraceRePlay implements Runnable {
	private List<LatLng> mLatLngs;
	private int mDuration;
	private TraceRePlayListener mListener;
	private volatile boolean mStop = false;

	public interface TraceRePlayListener {
		/**
		 * @param latLng 当前点
		 * @param position 当前点在轨迹里的序号
		 */
		void onTraceUpdating(LatLng latLng, int position);

		void onTraceUpdateFinish();
	}

	/**
	 * @param originLatLngList 轨迹点
	 * @param duration 相邻两点的间隔（毫秒）
	 */
	public TraceRePlay(List<LatLng> originLatLngList, int duration, TraceRePlayListener listener) {
		// Copied, so later changes to the caller's list do not alter a running replay.
		mLatLngs = new ArrayList<LatLng>(originLatLngList);
		mDuration = duration;
		mListener = listener;
	}

	/**
	 * 停止回放（不再报告结束）
	 */
	public void stopTrace() {
		mStop = true;
	}

	@Override
	public void run() {
		for (int i = 0; i < mLatLngs.size(); i++) {
			// There is no sleep before the first point: 5 points at 1000 ms are reported at 0, 1,
			// 2, 3 and 4 s.
			if (i > 0) {
				try {
					Thread.sleep(mDuration);
				} catch (InterruptedException e) {//线程池关闭
					Thread.currentThread().interrupt();
					return;
				}
			}
			// Checked after sleeping, so a stop during the wait also suppresses the next point.
			if (mStop) {
				return;
			}
			mListener.onTraceUpdating(mLatLngs.get(i), i);
		}
		if (!mStop) {
			mListener.onTraceUpdateFinish();
		}
	}
}
