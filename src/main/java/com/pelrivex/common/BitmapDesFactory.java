package com.pelrivex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图图标工厂：把图片资源按指定大小做成地图图标，同一资源同一大小只做一次
 */
public class BitmapDesFactory {
	private Context mContext;
	private Map<String, BitmapDescriptor> mDescriptors = new HashMap<String, BitmapDescriptor>();

	public BitmapDesFactory(Context context) {
		mContext = context;
	}

	/**
	 * @param drawableRes 图片资源
	 * @param width 宽（像素）
	 * @param height 高（像素）
	 */
	public synchronized BitmapDescriptor getBitmapDescriptor(int drawableRes, int width, int height) {
		String key = drawableRes + "-" + width + "x" + height;
		BitmapDescriptor descriptor = mDescriptors.get(key);
		if (descriptor == null) {
			Drawable drawable = mContext.getResources().getDrawable(drawableRes);
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(new Canvas(bitmap));
			descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
			mDescriptors.put(key, descriptor);
		}
		return descriptor;
	}
}
