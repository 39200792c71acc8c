// Stand-in for AMap 3D map SDK's com.amap.api.maps.LocationSource: the app's location provider
// for the map's my-location layer. The map activates it when that layer is switched on (and on
// resume), and deactivates it on pause and when switched off.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
