/*
 * Groups a bitmap with its source rectangle, a matrix that starts null, and a zoom limit of 3.
 */
package com.pelrivex.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class PhotoRecord {
	public RectF			photoRectSrc	= new RectF();		// 原始数据
	public Bitmap			bitmap;
	public Matrix	matrix;						// 对象的当前缩放矩阵
	public float	scaleMax		= 3.0f;				// 对象的最大缩放标志


}
