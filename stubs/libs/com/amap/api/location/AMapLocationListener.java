// Stand-in for AMap location SDK's com.amap.api.location.AMapLocationListener: receives each fix
// (or failure) on the main looper.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
