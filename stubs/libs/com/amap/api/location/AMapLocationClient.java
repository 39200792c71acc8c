// Stand-in for AMap location SDK's com.amap.api.location.AMapLocationClient (the vendor's client
// positions through its own cloud, which can't be reached here): it hands on to the platform
// LocationManager's GPS provider at the option's interval (or once, when the option asks), so a
// run that sets the platform location moves it. Fixes and failures reach the listener on the
// main looper as AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** Error codes: the app lacks the location permission; the GPS provider is missing. */
    private static final int ERROR_PERMISSION = 12;
    private static final int ERROR_NO_GPS = 14;

    private final LocationManager mLocationManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private volatile AMapLocationListener mListener;
    private boolean mStarted;

    private final LocationListener mGpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
            if (mOption.isOnceLocation()) {
                stopLocation();
            }
        }
    };

    public AMapLocationClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /** Starts (or restarts, with the current option) the GPS updates. */
    public void startLocation() {
        stopLocation();
        try {
            Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null && mOption.isOnceLocation()) {
                post(new AMapLocation(last));
                return;
            }
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mOption.getInterval(), 0f,
                    mGpsListener, Looper.getMainLooper());
            mStarted = true;
            if (last != null) {
                post(new AMapLocation(last));
            }
        } catch (SecurityException e) {
            post(failure(ERROR_PERMISSION, "缺少定位权限 " + e.getMessage()));
        } catch (IllegalArgumentException e) {
            post(failure(ERROR_NO_GPS, "GPS不可用 " + e.getMessage()));
        }
    }

    public void stopLocation() {
        if (mStarted) {
            mStarted = false;
            mLocationManager.removeUpdates(mGpsListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private static AMapLocation failure(int errorCode, String errorInfo) {
        AMapLocation location = new AMapLocation(LocationManager.GPS_PROVIDER);
        location.setErrorCode(errorCode);
        location.setErrorInfo(errorInfo);
        return location;
    }

    private void post(final AMapLocation location) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    private void deliver(AMapLocation location) {
        AMapLocationListener listener = mListener;
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
