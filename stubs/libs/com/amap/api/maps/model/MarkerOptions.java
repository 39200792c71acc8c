// Stand-in for AMap 3D map SDK's com.amap.api.maps.model.MarkerOptions: what a new Marker
// starts with.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng mPosition;
    BitmapDescriptor mIcon;
    String mTitle;
    String mSnippet;
    float mAnchorU = 0.5f;
    float mAnchorV = 1.0f;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    /** The icon's point that sits on the position, as fractions of its width and height. */
    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }
}
