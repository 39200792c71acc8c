// Stand-in for AMap 3D map SDK's com.amap.api.maps.model.Marker: a point on the map with an
// icon and an info window (title and snippet). Any thread may change it; each change asks the
// map to redraw.
package com.amap.api.maps.model;

import java.util.concurrent.atomic.AtomicLong;

public final class Marker {
    private static final AtomicLong sInfoWindowOrder = new AtomicLong();

    private final Runnable mOnChange;
    private volatile LatLng mPosition;
    private volatile BitmapDescriptor mIcon;
    private volatile String mTitle;
    private volatile String mSnippet;
    private final float mAnchorU;
    private final float mAnchorV;
    private volatile float mZIndex;
    private volatile float mRotation;
    private volatile boolean mVisible = true;
    private volatile boolean mInfoWindowEnable = true;
    private volatile long mInfoWindowShownAt;
    private volatile boolean mRemoved;
    private volatile Object mObject;

    /** Made by AMap.addMarker; onChange redraws the map. */
    public Marker(MarkerOptions options, Runnable onChange) {
        mOnChange = onChange;
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mAnchorU = options.mAnchorU;
        mAnchorV = options.mAnchorV;
    }

    private void changed() {
        if (!mRemoved) {
            mOnChange.run();
        }
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        changed();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
        changed();
    }

    /** Degrees, counter-clockwise. */
    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
        changed();
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        changed();
    }

    public void setInfoWindowEnable(boolean enable) {
        mInfoWindowEnable = enable;
        changed();
    }

    /** Shows this marker's info window; the map shows one at a time, the latest shown. */
    public void showInfoWindow() {
        mInfoWindowShownAt = sInfoWindowOrder.incrementAndGet();
        changed();
    }

    /** 0 when the info window is hidden or disabled, else the order it was shown in. */
    public long getInfoWindowShownAt() {
        return mInfoWindowEnable ? mInfoWindowShownAt : 0;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public void remove() {
        mRemoved = true;
        mOnChange.run();
    }

    public boolean isRemoved() {
        return mRemoved;
    }
}
