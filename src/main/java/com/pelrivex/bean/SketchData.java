/*
 * Holds the state of one drawing in public fields: stroke and photo lists, a redo list, bitmaps, a
 * canvas, an edit mode and a background color.
 */
package com.pelrivex.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class SketchData {
	public List<StrokeRecord> strokeRecordList = new ArrayList<StrokeRecord>();; 	//历史记录
	public List<PhotoRecord>	photoRecordList	= new ArrayList<PhotoRecord>();; 	//历史记录
	public List<StrokeRecord>	strokeRedoList	= new ArrayList<StrokeRecord>();; 	//redo列表
	/**
	 * holdBitmap and holdCanvas start null, and nothing in this class creates them.
	 */
	public Bitmap							holdBitmap;
	public Canvas							holdCanvas;
	public Bitmap							backgroundBM		= null;			//底板的背景图（旋转后的）
	public Bitmap							thumbnailBM		= null;		// 小图标缩略图
	public int								editMode			= 1;			// 按钮模式
	public int 								bgColor = Color.WHITE;	//作图板背景色
}
