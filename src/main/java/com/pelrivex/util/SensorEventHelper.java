/*
 * Listens to the orientation sensor and turns a map marker to match the phone's heading.
 * registerSensorListener and unRegisterSensorListener form a pair, and the marker can be replaced
 * at any time, with null stopping rotation. Updates are limited both by time and by a minimum
 * change of angle.
 */
package com.pelrivex.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

/**
 * 方向传感器：按手机朝向转动自身位置图标
 */
public class SensorEventHelper implements SensorEventListener {
	private static final long MIN_INTERVAL = 100;//两次转动的最小间隔（毫秒）
	private static final float MIN_ANGLE = 3f;//小于该角度的变化不转动

	private Context mContext;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private boolean mRegistered;
	private long mLastTime;
	private float mAngle;
	private volatile Marker mMarker;

	public SensorEventHelper(Context context) {
		mContext = context;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	public void registerSensorListener() {
		if (!mRegistered && mSensor != null) {
			// The return value of registerListener records whether registering worked, so
			// unregistering is attempted only when it did.
			mRegistered = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void unRegisterSensorListener() {
		if (mRegistered) {
			mSensorManager.unregisterListener(this, mSensor);
			mRegistered = false;
		}
	}

	/**
	 * 要转动的图标，null为不转动
	 */
	public void setCurrentMarker(Marker marker) {
		mMarker = marker;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.uptimeMillis();
		// Drops events within 100 ms of the last applied rotation; mLastTime moves forward only
		// when a rotation is applied, not when an event is skipped.
		if (event.sensor.getType() != Sensor.TYPE_ORIENTATION || now - mLastTime < MIN_INTERVAL) {
			return;
		}
		// 方位角：顺时针偏离正北的角度，加上屏幕旋转
		float angle = (event.values[0] + screenRotation()) % 360;
		// Example: values[0]=350 with a 90-degree screen rotation gives (350+90)%360=80. Changes
		// under 3 degrees are skipped, and the difference is taken without wrapping, so 359
		// against 1 counts as 358.
		if (Math.abs(angle - mAngle) < MIN_ANGLE) {
			return;
		}
		mAngle = angle;
		mLastTime = now;
		Marker marker = mMarker;
		if (marker != null) {
			// A heading of 80 gives a rotation of 280.
			marker.setRotation(360 - angle);//图标旋转角为逆时针
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 屏幕相对自然方向旋转的角度
	 */
	private int screenRotation() {
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Display rotation is read on every event that gets this far, so the heading follows the
		// screen's rotation without registering again.
		switch (windowManager.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			default:
				return 0;
		}
	}
}
