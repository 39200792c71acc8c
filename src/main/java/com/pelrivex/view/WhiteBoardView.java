/*
 * Turns touch gestures into a list of stroke records and repaints the whiteboard by replaying
 * them. onTouch passes down and move events to touch_down, which starts a record only in
 * edit-stroke mode, and to touch_move, which grows the current path or rectangle; every handled
 * event then invalidates the view. onDraw paints the optional background bitmap and then
 * drawRecord, which folds strokes beyond MAX_STEP into a hold bitmap, rebuilds a scratch bitmap
 * from it plus the remaining records, and copies that onto the view. getCanvasBitmap runs the same
 * two steps into a new bitmap. clearRecord drops the hold bitmap and reruns init for new sketch
 * data and paints.
 */
package com.pelrivex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelrivex.bean.SketchData;
import com.pelrivex.bean.StrokeRecord;

/**
 * 白版视图类.
 */
public class WhiteBoardView extends View implements View.OnTouchListener
{
	/**
	 * With 101 records, drawRecord paints record 0 into tempHoldBitmap and removes it, leaving 100
	 * replayable records.
	 */
	private static final int MAX_STEP = 100; // 最多保留的笔画记录数，超出部分合并到保持位图
		
	//绘图临时位图
	public Bitmap tempBitmap;
	//绘图临时Canvas
	public Canvas tempCanvas;
	
	//较早时的绘图保持位图
	public Bitmap tempHoldBitmap;
	//较早时的绘图保持Canvas
	public Canvas tempHoldCanvas;
	
	public static final int ACTION_NONE = 0;
	public static final int ACTION_DRAG = 1;
	public static final int ACTION_SCALE = 2;
	public static final int ACTION_ROTATE = 3;
	/**
	 * Starts at ACTION_NONE; the only change in this class is from ACTION_DRAG to ACTION_SCALE
	 * when a second finger comes down.
	 */
	public int actionMode = 0;
	public float downX;
	public float downY;
	public float curX; 
	public float curY;
	/**
	 * Previous touch point, used by touch_move as the quadratic control point; both onTouch and
	 * touch_move set it to the current point after each event.
	 */
	public float preX;
	public float preY;
	
	//编辑模式 0 无动作   1 编辑笔画
	public static final int EDIT_STROKE = 1;
	
	/**
	 * Replaced by a new SketchData in init; its editMode decides whether touch_down records
	 * anything.
	 */
	private SketchData curSketchData;   //当前正在使用的画板数据
	public StrokeRecord curStrokeRecord;  //当前笔画
	public Path strokePath;  //画笔笔画路径
	
	/**
	 * Painted first, under all strokes, at its own pixel size from the top-left corner.
	 */
	private Bitmap bitmap;  //底层位图
		
	private Paint mClearPaint;  //清除画笔
	private Paint mPaint;		//全局画笔
	
	// 白版涂鸦类型: 1~3 路径, 4 椭圆, 5 矩形, 6 文本, 8 橡皮擦
	private int mStrokeType;
	private Context mContext;
	
	/**
	 * 构造方法.
	 * @param context Context对象
	 * @param attrs   属性集合
	 */
	public WhiteBoardView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);  
		mContext = context;
		init();  
	}

	/**
	 * 绘制视图.
	 * @param canvas 绘图对象
	 */
	@Override 
	protected void onDraw(Canvas canvas) 
	{
		drawBitmap(canvas);
		drawRecord(canvas);
	}
	
	/**
	 * 绘制底层位图.
	 * @param canvas 绘图对象
	 */
	private void drawBitmap(Canvas canvas)
	{
		if(bitmap==null)
		{
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The destination matches the bitmap size, so a 200x100 bitmap covers only the top-left
		// 200x100 area and is not scaled to the view.
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
	}
	
	/**
	 * 清除缓存记录.
	 */
	public void clearRecord()
	{
		// 合并到保持位图的笔画也一并清除
		tempHoldBitmap = null;
		// init also resets the stroke type to 2, the paints and the sketch data; tempBitmap is
		// kept, so the next drawRecord allocates only a new hold bitmap.
		init();
	}
	
	/**
	 * 返回位图对应画板.
	 */
	public Bitmap getCanvasBitmap()
	{
		// Snapshot of the view at its current size, built with the same two drawing steps as
		// onDraw; ARGB_4444 keeps 4 bits per channel.
		Bitmap bmp = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas viewCanvas = new Canvas(bmp);
		drawBitmap(viewCanvas);
		drawRecord(viewCanvas);
		return bmp;
	}

	/**
	 * 初始化.
	 */
	private void init() 
	{
		// Template paint: touch_down copies it into each new stroke, so later changes here leave
		// existing strokes as they were.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(5);
		
		mPaint.setColor(Color.rgb(255, 0, 0));
		mPaint.setTextSize(60);
		
		mClearPaint = new Paint();
		// CLEAR mode sets every pixel it paints to transparent, which drawRecord uses to wipe the
		// scratch bitmap.
		mClearPaint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// The view listens to its own touches, so onTouch receives every event.
		setOnTouchListener(this);

		// 默认笔画类型
		mStrokeType = 2;

		// 新建画板数据
		curSketchData = new SketchData();
				
		invalidate();  
	}

	/**
	 * 绘制记录，主要是绘制笔画.
	 * @param canvas 绘图对象
	 */
	public void drawRecord(Canvas canvas)
	{
		drawRecord(canvas, true);
	}
	/**
	 * 绘制记录，主要是绘制笔画.
	 * @param viewCanvas 绘图对象
	 * @param doHold 未使用
	 */
	public void drawRecord(Canvas viewCanvas, boolean doHold)
	{
		if (curSketchData == null)
			return;
		
		// Both bitmaps are created lazily at the view's size on the first draw.
		if(tempBitmap==null)
		{
			tempBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_4444);
			tempCanvas = new Canvas(tempBitmap);
		}
		
		if(tempHoldBitmap==null)
		{
			tempHoldBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_4444);
			tempHoldCanvas = new Canvas(tempHoldBitmap);
		}
		
		// 超出最大记录数的较早笔画绘制到保持位图后移除
		while(curSketchData.strokeRecordList.size() > MAX_STEP)
		{
			// The oldest record sits at index 0; painting it into the hold bitmap before removal
			// keeps it visible once it is no longer in the list.
			StrokeRecord stroke = curSketchData.strokeRecordList.get(0);
			int stroke_type = stroke.type;
			if(stroke_type==1)
				tempHoldCanvas.drawPath(stroke.path, stroke.paint);
			else if(stroke_type==2)
				tempHoldCanvas.drawPath(stroke.path, stroke.paint);
			else if(stroke_type==3)
				tempHoldCanvas.drawPath(stroke.path, stroke.paint);
			else if(stroke_type==4)
				tempHoldCanvas.drawOval(stroke.rect, stroke.paint);
			else if(stroke_type==5)
				tempHoldCanvas.drawRect(stroke.rect, stroke.paint);
			else if(stroke_type==6)
			{
				if(stroke.text!=null)
					tempHoldCanvas.drawText(stroke.text, stroke.textOffX, stroke.textOffY, stroke.textPaint);
			}
			curSketchData.strokeRecordList.remove(0);
		}
		// The sketch data shares the same hold bitmap and canvas objects as the view.
		curSketchData.holdBitmap = this.tempHoldBitmap;
		curSketchData.holdCanvas = this.tempHoldCanvas;
		
		// Wiping and recopying the hold bitmap every frame means a rectangle being dragged shows
		// only its latest size instead of leaving trails.
		tempCanvas.drawPaint(mClearPaint);
		tempCanvas.drawBitmap(tempHoldBitmap,  new Rect(0, 0, 
				tempHoldBitmap.getWidth(), tempHoldBitmap.getHeight()), new Rect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight()), null);
	
		// Records are replayed in list order, so later strokes cover earlier ones.
		for (StrokeRecord stroke : curSketchData.strokeRecordList)
		{
			int stroke_type = stroke.type;
			if(stroke_type==1)
				tempCanvas.drawPath(stroke.path, stroke.paint);
			else if(stroke_type==2)
				tempCanvas.drawPath(stroke.path, stroke.paint);
			else if(stroke_type==3)
				tempCanvas.drawPath(stroke.path, stroke.paint);
			else if(stroke_type==4)
				tempCanvas.drawOval(stroke.rect, stroke.paint);
			else if(stroke_type==5)
				tempCanvas.drawRect(stroke.rect, stroke.paint);
			else if(stroke_type==6)
			{
				// Text strokes go straight onto viewCanvas, before tempBitmap is copied over it.
				if(stroke.text!=null)
					viewCanvas.drawText(stroke.text, stroke.textOffX, stroke.textOffY, stroke.textPaint);
			}
		}
		// Copied at the origin without scaling.
		viewCanvas.drawBitmap(tempBitmap, 0, 0, null);
	}
			
	/**
	 * 触屏事件处理.
	 * @param view 触屏视图对象
	 * @param event 触屏事件
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		// Only the first pointer's coordinates are tracked.
		curX = event.getX();  
		curY = event.getY();
		int pointerIndex = event.getActionIndex();
		int pointerId = event.getPointerId(pointerIndex);
		
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			touch_down();  
			invalidate(); 
			break;
		case MotionEvent.ACTION_MOVE: 
			touch_move(event);
			invalidate();  
			break;
		case MotionEvent.ACTION_UP:
			touch_up();  
			invalidate();  
			break; 
		case MotionEvent.ACTION_POINTER_DOWN:  
	        // spacing measures pointers 0 and 1; a second finger more than 10 px from the first
	        // switches a drag to scale.
	        float newDis = spacing(event);
	        if (actionMode == ACTION_DRAG && newDis > 10f)
	        	actionMode = ACTION_SCALE;
	        break;  
		} 
		preX = curX;
		preY = curY;
		return true;
	}

	/**
	 * 触屏Down事件处理.
	 */	
	public void touch_down() 
	{
		this.downX = curX;
		this.downY = curY;
		// 笔画编辑模式
		if(curSketchData.editMode==EDIT_STROKE)
		{
			// Starting a new stroke discards anything waiting to be redone.
			curSketchData.strokeRedoList.clear();
			curStrokeRecord = new StrokeRecord(mStrokeType);
			// A copy, so the stroke keeps the colour and width it had when it began.
			curStrokeRecord.paint = new Paint(mPaint);
			
			if(mStrokeType == 2)
			{
				strokePath = new Path();
				strokePath.moveTo(downX, downY);
				curStrokeRecord.path = strokePath;
			}
			else if(mStrokeType == 3)
			{
				strokePath = new Path();
				strokePath.moveTo(downX, downY);
				curStrokeRecord.path = strokePath;
			}
			else if(mStrokeType == 4)
			{
				// Zero-size rectangle at the touch point; touch_move stretches it toward the
				// finger.
				curStrokeRecord.rect = new RectF(this.downX, this.downY, this.downX, this.downY);
			}
			else if(mStrokeType == 5)
			{
				curStrokeRecord.rect = new RectF(this.downX, this.downY, this.downX, this.downY);
			}
			else if(mStrokeType == 8)
			{
				int count = curSketchData.strokeRecordList.size();
				for(int i=0;i<count;i++)
				{
					 Path path = curSketchData.strokeRecordList.get(i).path;
				}
			}
			else if(mStrokeType == 6)
			{
				// The text is anchored at the touch point, cut to whole pixels.
				curStrokeRecord.textOffX = (int)curX;
				curStrokeRecord.textOffY = (int)curY;
		    	curStrokeRecord.textPaint = new TextPaint(mPaint);
		    	curStrokeRecord.textWidth = 80;
		    	curStrokeRecord.text = "";
		    	
	            // The dialog does not block: the record is added below with empty text, and only
	            // OK fills in the text and repaints; Cancel leaves it empty, so it draws nothing.
	            final EditText inputText = new EditText(mContext); 
	            AlertDialog.Builder builder = new AlertDialog.Builder(mContext ); 
	            builder.setTitle("请输入").setIcon(android.R.drawable.ic_dialog_info) 
	                                  .setView(inputText); 
	            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
	               public void onClick(DialogInterface dialog, int which) { 
	               } 
	             }); 
	             builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface dialog, int which) { 
	         		   curStrokeRecord.text = inputText.getText().toString();
	        		   invalidate();
	                } 
	             }); 
	             builder.show(); 
	            
			}
			// Added at once so that the moves that follow show the shape growing as it is drawn.
			curSketchData.strokeRecordList.add(curStrokeRecord);
		}
	}
	
	/**
	 * 触屏Move事件处理.
	 * @param event 触屏事件
	 */
	public void touch_move(MotionEvent event) 
	{		
		if (mStrokeType == 1)
		{
			// Smoothing: with previous (10,10) and current (20,30), the curve bends toward (10,10)
			// and ends at the midpoint (15,20).
			strokePath.quadTo(preX, preY, (this.curX + preX) / 2.0f, (this.curY + preY) / 2.0f);
		}
		else if(mStrokeType == 2)
		{
			strokePath.quadTo(preX, preY, (this.curX + preX) / 2.0f, (this.curY + preY) / 2.0f);
		}
		else if (mStrokeType == 3)
		{
			// Resetting on each move keeps one straight segment from the down point to the finger.
			strokePath.reset();
			strokePath.moveTo(downX, downY);
			strokePath.lineTo(curX, curY);
		}
		else if (mStrokeType == 4)
		{
			RectF rect = curStrokeRecord.rect;
			// Normalised so left<right and top<bottom: down (50,80) and current (20,100) give
			// (20,80,50,100).
			rect.set((this.downX < this.curX ? this.downX : this.curX), 
						(this.downY < this.curY ? this.downY : this.curY), 
						(this.downX > this.curX ? this.downX : this.curX), 
						(this.downY > this.curY ? this.downY : this.curY));
		}
		else if (mStrokeType == 5)
		{
			RectF rect = curStrokeRecord.rect;
			rect.set((this.downX < this.curX ? this.downX : this.curX), 
					(this.downY < this.curY ? this.downY : this.curY), 
					(this.downX > this.curX ? this.downX : this.curX), 
					(this.downY > this.curY ? this.downY : this.curY));			
		}
		preX = curX;
		preY = curY;
	}

	/**
	 * 触屏Up事件处理.
	 */
	public void touch_up() 
	{
	}
	
    /** 获取两指间的距离 */  
    public float spacing(MotionEvent event) 
    {  
       // For dx 3 and dy 4 the distance is 5.
       float x = event.getX(0) - event.getX(1);  
       float y = event.getY(0) - event.getY(1);  
       return (float) Math.sqrt(x * x + y * y);  
    }

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getmStrokeType() {
		return mStrokeType;
	}

	public void setmStrokeType(int mStrokeType) {
		this.mStrokeType = mStrokeType;
	}
	
}
