// Stand-in for AMap 3D map SDK's com.amap.api.maps.Projection: maps the view's pixels linearly
// to longitude and latitude around the camera's centre (flat, north-up), at
// 360 / (256 * 2^zoom) degrees per pixel on both axes.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final LatLng mCentre;
    private final double mDegreesPerPixel;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCentre = camera.target;
        mDegreesPerPixel = degreesPerPixel(camera.zoom);
        mWidth = width;
        mHeight = height;
    }

    static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = mWidth / 2.0 + (latLng.longitude - mCentre.longitude) / mDegreesPerPixel;
        double y = mHeight / 2.0 - (latLng.latitude - mCentre.latitude) / mDegreesPerPixel;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double lng = mCentre.longitude + (point.x - mWidth / 2.0) * mDegreesPerPixel;
        double lat = mCentre.latitude - (point.y - mHeight / 2.0) * mDegreesPerPixel;
        return new LatLng(lat, lng, false);
    }
}
