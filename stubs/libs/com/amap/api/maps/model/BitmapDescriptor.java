// Stand-in for AMap 3D map SDK's com.amap.api.maps.model.BitmapDescriptor: a marker icon,
// either a bitmap or a drawable resource that is decoded when the map first draws it.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final int mResId;
    private volatile Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mResId = 0;
        mBitmap = bitmap;
    }

    BitmapDescriptor(int resId) {
        mResId = resId;
    }

    /** The icon's bitmap; a resource is decoded with the given context (null if it can't be). */
    public Bitmap getBitmap(Context context) {
        if (mBitmap == null && mResId != 0 && context != null) {
            Drawable drawable = context.getResources().getDrawable(mResId, null);
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
            mBitmap = bitmap;
        }
        return mBitmap;
    }
}
