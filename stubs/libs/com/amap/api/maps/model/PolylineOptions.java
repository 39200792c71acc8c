// Stand-in for AMap 3D map SDK's com.amap.api.maps.model.PolylineOptions: the points and colour
// of a new Polyline.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> mPoints = new ArrayList<LatLng>();
    int mColor = 0xFF000000;

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            mPoints.add(point);
        }
        return this;
    }
}
