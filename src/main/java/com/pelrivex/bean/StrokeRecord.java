package com.pelrivex.bean;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

/**
 * 白板上的一笔：1~3 路径, 4 椭圆, 5 矩形, 6 文本, 8 橡皮擦
 */
public class StrokeRecord {
	public int type;
	public Paint paint;
	public Path path;			// 路径、橡皮擦
	public RectF rect;			// 椭圆、矩形
	public String text;			// 文本
	public TextPaint textPaint;
	public int textOffX;
	public int textOffY;
	public int textWidth;

	public StrokeRecord(int type) {
		this.type = type;
	}
}
