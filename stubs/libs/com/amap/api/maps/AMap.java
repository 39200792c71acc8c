// Stand-in for AMap 3D map SDK's com.amap.api.maps.AMap (the vendor's map renders through native
// code and its own tile servers, which can't run here). It keeps the markers, polylines, camera
// and listeners; MapView draws them on a blank map. Markers may be added and changed from any
// thread; camera and load callbacks arrive on the main looper, as after a real render.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMarkerClickListener {
        /** true when the click was handled; otherwise the map shows the marker's info window. */
        boolean onMarkerClick(Marker marker);
    }

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    private static final int DOT_RADIUS = 10;

    private final MapView mMapView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final List<OnCameraChangeListener> mAddedCameraListeners = new CopyOnWriteArrayList<OnCameraChangeListener>();
    private volatile CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private CameraUpdate mPendingUpdate;
    private boolean mLoaded;
    private volatile OnMapLoadedListener mMapLoadedListener;
    private volatile OnCameraChangeListener mCameraListener;
    private volatile OnMarkerClickListener mMarkerClickListener;
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private boolean mLocationActive;
    private volatile Location mMyLocation;

    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            mMapView.postInvalidate();
        }
    };

    private final LocationSource.OnLocationChangedListener mMyLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            mMyLocation = location;
            mRedraw.run();
        }
    };

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mMapLoadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    /** Another camera listener beside the one set with setOnCameraChangeListener. */
    public void addOnCameraChangeListener(OnCameraChangeListener listener) {
        mAddedCameraListeners.add(listener);
    }

    public void removeOnCameraChangeListener(OnCameraChangeListener listener) {
        mAddedCameraListeners.remove(listener);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mRedraw);
        synchronized (this) {
            pruneRemoved();
            mMarkers.add(marker);
        }
        mRedraw.run();
        return marker;
    }

    /** The markers on the map that lie inside the view now (visible or not). */
    public List<Marker> getMapScreenMarkers() {
        Projection projection = getProjection();
        List<Marker> out = new ArrayList<Marker>();
        synchronized (this) {
            pruneRemoved();
            for (Marker marker : mMarkers) {
                Point p = marker.getPosition() == null ? null : projection.toScreenLocation(marker.getPosition());
                if (p != null && p.x >= 0 && p.y >= 0 && p.x <= mMapView.getWidth() && p.y <= mMapView.getHeight()) {
                    out.add(marker);
                }
            }
        }
        return out;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        synchronized (this) {
            mPolylines.add(polyline);
        }
        mRedraw.run();
        return polyline;
    }

    /** Removes every marker and line. */
    public void clear() {
        List<Marker> markers;
        synchronized (this) {
            markers = new ArrayList<Marker>(mMarkers);
            mMarkers.clear();
            mPolylines.clear();
        }
        for (Marker marker : markers) {
            marker.remove();
        }
        mRedraw.run();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mMapView.getWidth(), mMapView.getHeight());
    }

    /** A bounds move waits until the map has a size. */
    public void moveCamera(CameraUpdate update) {
        synchronized (this) {
            int width = mMapView.getWidth();
            int height = mMapView.getHeight();
            if (update.mBounds != null && (width == 0 || height == 0)) {
                mPendingUpdate = update;
                return;
            }
            mPendingUpdate = null;
            mCamera = resolve(update, width, height);
        }
        mRedraw.run();
        final CameraPosition camera = mCamera;
        // Each move gives every camera listener one onCameraChange, then onCameraChangeFinish with
        // the same position, posted once to the main looper. The real map sends a stream of
        // onCameraChange calls while a gesture or animation runs.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = mCameraListener;
                if (listener != null) {
                    listener.onCameraChange(camera);
                    listener.onCameraChangeFinish(camera);
                }
                for (OnCameraChangeListener added : mAddedCameraListeners) {
                    added.onCameraChange(camera);
                    added.onCameraChangeFinish(camera);
                }
            }
        });
    }

    /** The stand-in does not animate: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private CameraPosition resolve(CameraUpdate update, int width, int height) {
        if (update.mBounds == null) {
            return new CameraPosition(update.mTarget, clampZoom(update.mZoom));
        }
        LatLngBounds bounds = update.mBounds;
        double spanLng = bounds.northeast.longitude - bounds.southwest.longitude;
        double spanLat = bounds.northeast.latitude - bounds.southwest.latitude;
        double w = Math.max(1, width - 2 * update.mPadding);
        double h = Math.max(1, height - 2 * update.mPadding);
        // The zoom inverts Projection's flat degrees-per-pixel rule, so the fit matches this
        // stub's drawing, not the real map's Mercator scale. Example: a span of 0.1° longitude by
        // 0.05° latitude in a 1000x800 view with padding 50 gives w = 900 and h = 700. The spans
        // give 0.000111 and 0.0000714 degrees per pixel, and the larger wins. Then log2(360 / (256
        // × 0.000111)) ≈ log2(12656) ≈ 13.63.
        double degreesPerPixel = Math.max(spanLng / w, spanLat / h);
        float zoom = degreesPerPixel <= 0 ? MAX_ZOOM
                : (float) (Math.log(360.0 / (256.0 * degreesPerPixel)) / Math.log(2));
        LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2, false);
        return new CameraPosition(centre, clampZoom(zoom));
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public void setLocationSource(LocationSource source) {
        deactivateLocation();
        mLocationSource = source;
        if (mMyLocationEnabled) {
            activateLocation();
        }
    }

    /** Switches the my-location layer, which activates or deactivates the location source. */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        if (enabled) {
            activateLocation();
        } else {
            deactivateLocation();
        }
    }

    private void activateLocation() {
        if (!mLocationActive && mLocationSource != null) {
            mLocationActive = true;
            mLocationSource.activate(mMyLocationListener);
        }
    }

    private void deactivateLocation() {
        if (mLocationActive) {
            mLocationActive = false;
            mLocationSource.deactivate();
        }
    }

    // ---- called by MapView on the main thread ----

    void restoreCamera(CameraPosition camera) {
        mCamera = camera;
    }

    void onResume() {
        if (mMyLocationEnabled) {
            activateLocation();
        }
    }

    void onPause() {
        deactivateLocation();
    }

    void onDestroy() {
        deactivateLocation();
        clear();
    }

    void onSizeChanged(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        CameraUpdate pending;
        synchronized (this) {
            pending = mPendingUpdate;
        }
        if (pending != null) {
            moveCamera(pending);
        }
        if (!mLoaded) {
            mLoaded = true;
            // No tiles load here, so the map counts as loaded at its first nonzero size, and the
            // mLoaded flag makes this post only once.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnMapLoadedListener listener = mMapLoadedListener;
                    if (listener != null) {
                        listener.onMapLoaded();
                    }
                }
            });
        }
    }

    private void pruneRemoved() {
        for (Iterator<Marker> it = mMarkers.iterator(); it.hasNext(); ) {
            if (it.next().isRemoved()) {
                it.remove();
            }
        }
    }

    /** Visible markers, lowest z-index first. */
    private List<Marker> visibleMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        synchronized (this) {
            pruneRemoved();
            for (Marker marker : mMarkers) {
                if (marker.isVisible() && marker.getPosition() != null) {
                    markers.add(marker);
                }
            }
        }
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return markers;
    }

    /** The icon's rectangle on screen, or a dot's square when it has none. */
    private RectF iconRect(Marker marker, Projection projection, Context context) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(context);
        if (icon == null) {
            return new RectF(point.x - DOT_RADIUS, point.y - DOT_RADIUS, point.x + DOT_RADIUS, point.y + DOT_RADIUS);
        }
        float left = point.x - marker.getAnchorU() * icon.getWidth();
        float top = point.y - marker.getAnchorV() * icon.getHeight();
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    void draw(Canvas canvas, Context context) {
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        List<Polyline> polylines;
        synchronized (this) {
            polylines = new ArrayList<Polyline>(mPolylines);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        for (Polyline polyline : polylines) {
            Path path = new Path();
            for (int i = 0; i < polyline.getPoints().size(); i++) {
                Point p = projection.toScreenLocation(polyline.getPoints().get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(polyline.getColor());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        Location myLocation = mMyLocation;
        if (myLocation != null) {
            Point p = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            paint.setColor(Color.BLUE);
            canvas.drawCircle(p.x, p.y, DOT_RADIUS, paint);
        }
        Marker infoMarker = null;
        for (Marker marker : visibleMarkers()) {
            RectF rect = iconRect(marker, projection, context);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(context);
            // A marker without an icon is drawn as a red dot here, where the real map shows its
            // default pin image.
            if (icon == null) {
                paint.setColor(Color.RED);
                canvas.drawCircle(rect.centerX(), rect.centerY(), DOT_RADIUS, paint);
            } else {
                Point p = projection.toScreenLocation(marker.getPosition());
                canvas.save();
                canvas.rotate(-marker.getRotation(), p.x, p.y);
                canvas.drawBitmap(icon, rect.left, rect.top, null);
                canvas.restore();
            }
            if (marker.getInfoWindowShownAt() > 0
                    && (infoMarker == null || marker.getInfoWindowShownAt() > infoMarker.getInfoWindowShownAt())) {
                infoMarker = marker;
            }
        }
        if (infoMarker != null) {
            drawInfoWindow(canvas, infoMarker, iconRect(infoMarker, projection, context), paint);
        }
    }

    /** A white box with the title and snippet above the marker. */
    private void drawInfoWindow(Canvas canvas, Marker marker, RectF iconRect, Paint paint) {
        List<String> lines = new ArrayList<String>();
        if (marker.getTitle() != null) {
            lines.add(marker.getTitle());
        }
        if (marker.getSnippet() != null) {
            lines.add(marker.getSnippet());
        }
        if (lines.isEmpty()) {
            return;
        }
        paint.setTextSize(28);
        float lineHeight = paint.getFontSpacing();
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        RectF box = new RectF(iconRect.centerX() - width / 2 - 12, iconRect.top - 8 - lines.size() * lineHeight - 16,
                iconRect.centerX() + width / 2 + 12, iconRect.top - 8);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(box, 8, 8, paint);
        paint.setColor(Color.BLACK);
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), box.left + 12, box.top + 8 + (i + 1) * lineHeight - paint.descent(), paint);
        }
    }

    /** A tap at view pixels (x, y): true when it hit a marker. */
    boolean onTap(float x, float y, Context context) {
        Projection projection = getProjection();
        List<Marker> markers = visibleMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (iconRect(marker, projection, context).contains(x, y)) {
                OnMarkerClickListener listener = mMarkerClickListener;
                if (listener == null || !listener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return true;
            }
        }
        return false;
    }
}
