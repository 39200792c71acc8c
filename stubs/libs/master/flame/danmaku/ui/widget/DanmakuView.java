// Stand-in for DanmakuFlameMaster (bullet-comment library, not served by any registry here):
// a plain view implementing IDanmakuView that holds the danmaku it is given and draws their
// texts. A scrolling danmaku crosses the view from right to left in 3.8 s times the context's
// scroll speed factor, on the first of its lines that is free; a fixed-top one stands centred
// at the top for 3.8 s. Callbacks come on the main looper.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    private static final long BASE_DURATION = 3800;
    private static final long FRAME = 16;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Danmakus mDanmakus = new Danmakus();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer mTimer = new DanmakuTimer();
    /** Line of each scrolling danmaku that has come on screen since the last seek. */
    private final Map<BaseDanmaku, Integer> mLines = new IdentityHashMap<BaseDanmaku, Integer>();
    /** Where each danmaku was last drawn, for clicks. */
    private final Map<BaseDanmaku, RectF> mShownRects = new IdentityHashMap<BaseDanmaku, RectF>();
    /** Per line, the clock time from which a new scrolling danmaku fits after the last one. */
    private long[] mLineFreeAt = new long[0];

    private volatile DanmakuContext mContext;
    private volatile DrawHandler.Callback mCallback;
    private volatile OnDanmakuClickListener mClickListener;
    private volatile boolean mPrepared;
    private volatile boolean mStarted;
    private volatile boolean mPaused;
    private volatile long mBaseTime;
    private volatile long mPausedAt;
    private boolean mFinishReported;
    private boolean mFrameScheduled;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mFrameScheduled = false;
            if (!mStarted || mPaused || !mPrepared) {
                return;
            }
            invalidate();
            DrawHandler.Callback callback = mCallback;
            mTimer.currMillisecond = getCurrentTime();
            if (callback != null) {
                callback.updateTimer(mTimer);
            }
            if (allPlayedOut()) {
                mFinishReported = true;
                if (callback != null) {
                    callback.drawingFinished();
                }
            }
            scheduleFrame();
        }
    };

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        mContext = context;
        IDanmakus parsed = parser == null ? null : parser.getDanmakus();
        if (parsed != null) {
            for (BaseDanmaku danmaku : parsed.getCollection()) {
                addDanmaku(danmaku);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }
                mPrepared = true;
                DrawHandler.Callback callback = mCallback;
                if (callback != null) {
                    callback.prepared();
                }
                scheduleFrame();
            }
        });
    }

    @Override
    public boolean isPrepared() {
        return mPrepared;
    }

    @Override
    public void start() {
        if (!mStarted) {
            mStarted = true;
            mPaused = false;
            mBaseTime = SystemClock.uptimeMillis();
        } else if (mPaused) {
            resume();
        }
        postScheduleFrame();
    }

    @Override
    public void pause() {
        if (mStarted && !mPaused) {
            mPausedAt = getCurrentTime();
            mPaused = true;
        }
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public void resume() {
        if (mPaused) {
            mBaseTime = SystemClock.uptimeMillis() - mPausedAt;
            mPaused = false;
            postScheduleFrame();
        }
    }

    @Override
    public void seekTo(Long ms) {
        mPausedAt = ms;
        mBaseTime = SystemClock.uptimeMillis() - ms;
        synchronized (mLines) {
            mLines.clear();
            mLineFreeAt = new long[0];
        }
        mFinishReported = false;
        postScheduleFrame();
        postInvalidate();
    }

    @Override
    public long getCurrentTime() {
        if (!mStarted) {
            return 0;
        }
        return mPaused ? mPausedAt : SystemClock.uptimeMillis() - mBaseTime;
    }

    /** The danmaku on screen at the danmaku clock's current time. */
    public IDanmakus getCurrentVisibleDanmakus() {
        long now = getCurrentTime();
        Danmakus visible = new Danmakus();
        for (BaseDanmaku danmaku : mDanmakus.getCollection()) {
            if (mStarted && danmaku.text != null && now >= danmaku.getTime() && now <= endTime(danmaku)) {
                visible.addItem(danmaku);
            }
        }
        return visible;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        DanmakuContext context = mContext;
        if (context != null && context.duplicateMergingEnabled) {
            long now = getCurrentTime();
            for (BaseDanmaku held : mDanmakus.getCollection()) {
                if (String.valueOf(held.text).equals(String.valueOf(item.text)) && endTime(held) > now) {
                    return;
                }
            }
        }
        mDanmakus.addItem(item);
        if (context != null && context.cacheStufferProxy != null) {
            context.cacheStufferProxy.prepareDrawing(item, false);
        }
        mFinishReported = false;
        postScheduleFrame();
        postInvalidate();
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        // Both arguments are ignored and the whole view is simply redrawn. That is enough here
        // because onDraw measures every danmaku afresh on each frame. The library instead rebuilds
        // the cached drawing of that one danmaku.
        postInvalidate();
    }

    @Override
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        DanmakuContext context = mContext;
        for (BaseDanmaku danmaku : mDanmakus.getCollection()) {
            if (context != null && context.cacheStufferProxy != null) {
                context.cacheStufferProxy.releaseResource(danmaku);
            }
        }
        mDanmakus.clear();
        synchronized (mLines) {
            mLines.clear();
            mShownRects.clear();
        }
        postInvalidate();
    }

    @Override
    public void release() {
        removeAllDanmakus(true);
        mHandler.removeCallbacksAndMessages(null);
        mStarted = false;
        mPaused = false;
        mPrepared = false;
        mContext = null;
    }

    /**
     * This only switches the view's hardware layer on or off. In the library, the same call
     * chooses whether each danmaku is pre-rendered into its own cached bitmap.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
        // 绘图缓存: draw into an offscreen layer
        setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        mClickListener = listener;
    }

    private void postScheduleFrame() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scheduleFrame();
            }
        });
    }

    /** Frames run only while something is left to play. */
    private void scheduleFrame() {
        if (!mFrameScheduled && mStarted && !mPaused && mPrepared && !mFinishReported && mDanmakus.size() > 0) {
            mFrameScheduled = true;
            mHandler.postDelayed(mFrame, FRAME);
        }
    }

    private long duration(BaseDanmaku danmaku) {
        DanmakuContext context = mContext;
        float factor = context == null ? 1f : context.scrollSpeedFactor;
        return danmaku.getType() == BaseDanmaku.TYPE_SCROLL_RL ? (long) (BASE_DURATION * factor) : BASE_DURATION;
    }

    private long endTime(BaseDanmaku danmaku) {
        return danmaku.getTime() + duration(danmaku);
    }

    private boolean allPlayedOut() {
        long now = getCurrentTime();
        List<BaseDanmaku> items = new ArrayList<BaseDanmaku>(mDanmakus.getCollection());
        if (items.isEmpty()) {
            return false;
        }
        for (BaseDanmaku danmaku : items) {
            if (endTime(danmaku) >= now) {
                return false;
            }
        }
        return true;
    }

    private float textSize(BaseDanmaku danmaku, DanmakuContext context) {
        float size = danmaku.textSize > 0 ? danmaku.textSize : 25f * getResources().getDisplayMetrics().density;
        return size * context.scaleTextSize;
    }

    /** The free line for a scrolling danmaku coming on screen now, or -1 to wait. */
    private int takeLine(BaseDanmaku danmaku, float width, float lineHeight, DanmakuContext context, long now) {
        Integer limit = context.maximumLines.get(danmaku.getType());
        int lines = Math.max(1, (int) (getHeight() / lineHeight));
        if (limit != null && limit > 0) {
            lines = Math.min(lines, limit);
        }
        if (mLineFreeAt.length != lines) {
            long[] freeAt = new long[lines];
            System.arraycopy(mLineFreeAt, 0, freeAt, 0, Math.min(lines, mLineFreeAt.length));
            mLineFreeAt = freeAt;
        }
        int best = 0;
        for (int i = 1; i < lines; i++) {
            if (mLineFreeAt[i] < mLineFreeAt[best]) {
                best = i;
            }
        }
        Boolean prevent = context.overlappingPrevented.get(danmaku.getType());
        if (mLineFreeAt[best] > now && prevent != null && prevent) {
            danmaku.setTime(mLineFreeAt[best]);
            return -1;
        }
        float speed = (getWidth() + width) / (float) duration(danmaku);
        mLineFreeAt[best] = now + (long) ((width + context.danmakuMargin) / speed);
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DanmakuContext context = mContext;
        if (context == null || !mStarted) {
            return;
        }
        long now = getCurrentTime();
        boolean stroke = context.danmakuStyle == IDisplayer.DANMAKU_STYLE_STROKEN && context.danmakuStyleValues.length > 0;
        synchronized (mLines) {
            mShownRects.clear();
            for (BaseDanmaku danmaku : mDanmakus.getCollection()) {
                if (danmaku.text == null || now < danmaku.getTime() || now > endTime(danmaku)) {
                    continue;
                }
                mPaint.setTextSize(textSize(danmaku, context));
                Paint.FontMetrics metrics = mPaint.getFontMetrics();
                float lineHeight = Math.max(metrics.descent - metrics.ascent, mPaint.getTextSize()) + 2 * danmaku.padding;
                float width = mPaint.measureText(danmaku.text, 0, danmaku.text.length()) + 2 * danmaku.padding;
                float left;
                float top;
                if (danmaku.getType() == BaseDanmaku.TYPE_SCROLL_RL) {
                    Integer line = mLines.get(danmaku);
                    if (line == null) {
                        int taken = takeLine(danmaku, width, lineHeight, context, now);
                        if (taken < 0) {
                            continue;
                        }
                        line = taken;
                        mLines.put(danmaku, line);
                        DrawHandler.Callback callback = mCallback;
                        if (callback != null) {
                            callback.danmakuShown(danmaku);
                        }
                    }
                    float progress = (now - danmaku.getTime()) / (float) duration(danmaku);
                    left = getWidth() - progress * (getWidth() + width);
                    top = line * lineHeight;
                } else {
                    left = (getWidth() - width) / 2;
                    top = 0;
                }
                float baseline = top + danmaku.padding - metrics.ascent;
                if (stroke) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(context.danmakuStyleValues[0]);
                    mPaint.setColor(Color.BLACK);
                    context.cacheStuffer.drawText(danmaku, canvas, left + danmaku.padding, baseline, mPaint);
                }
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(danmaku.textColor);
                context.cacheStuffer.drawText(danmaku, canvas, left + danmaku.padding, baseline, mPaint);
                mShownRects.put(danmaku, new RectF(left, top, left + width, top + lineHeight));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        OnDanmakuClickListener listener = mClickListener;
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        // Only a finger lift counts, so onDanmakuLongClick is never called here. The library also
        // reports long presses on a danmaku to the listener.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Danmakus hits = new Danmakus();
            synchronized (mLines) {
                for (Map.Entry<BaseDanmaku, RectF> entry : mShownRects.entrySet()) {
                    if (entry.getValue().contains(event.getX(), event.getY())) {
                        hits.addItem(entry.getKey());
                    }
                }
            }
            if (hits.size() == 0 || !listener.onDanmakuClick(hits)) {
                listener.onViewClick(this);
            }
        }
        return true;
    }
}
