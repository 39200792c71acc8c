/*
 * Hands out one shared Otto Bus whose post always dispatches events on the main looper.
 */
package com.pelrivex.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * 全局唯一的事件总线。SDK回调来自其它线程，而订阅者都要操作界面，所以事件总在主线程派发：
 * 主线程上post的事件立即派发，其它线程post的事件转到主线程再派发。
 */
public final class BusProvider {

	private static final Bus BUS = new MainThreadBus();

	private BusProvider() {
	}

	public static Bus getInstance() {
		return BUS;
	}

	private static class MainThreadBus extends Bus {

		@Override
		public void post(final Object event) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				super.post(event);
				return;
			}
			// Events from other threads are queued on the main looper, so post returns before any
			// subscriber runs.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// MainThreadBus.super calls Bus.post directly, skipping the thread check since
					// this already runs on the main looper.
					MainThreadBus.super.post(event);
				}
			});
		}
	}
}
