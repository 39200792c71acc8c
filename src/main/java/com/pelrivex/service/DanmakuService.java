/*
 * Shows pushed broadcast messages as red right-to-left scrolling danmaku in a full-width,
 * 30dp-high overlay window pinned to the top left of the screen. Binding creates the window, then
 * the danmaku view, then stores the message array from the "datas" extra; the view's prepared
 * callback starts playback and adds each message whose time window is current. A timer checks
 * every 4s after a 5s delay and, if the view is not prepared, releases it and re-runs danmakuInit
 * 2s later. When drawing finishes, the view seeks to zero so the messages loop. onDestroy tears
 * everything down in reverse order.
 */
package com.pelrivex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pelrivex.R;
import com.pelrivex.common.Common;
import com.pelrivex.util.LogUnti;

import hcvs.hcvca.bean.MessageBroadcast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.DanmakuFactory;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.util.IOUtils;

/**
 * 显示平台推送弹幕的服务
 */
public class DanmakuService extends Service {

    /**
     * Overlay root inflated from danmaku_layout; it is added to the window manager in initWindow
     * and removed in onDestroy.
     */
    private View mFloatingLayout;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    private LayoutInflater inflater;
    private Timer timer;
    private IDanmakuView mDanmakuView;
    public DanmakuFactory mDanmakuFactory = DanmakuFactory.create();
    /**
     * A DanmakuContext, not an Android Context; it is built in danmakuInit, and addDanmaku depends
     * on its factory.
     */
    private DanmakuContext mContext;
    /**
     * Created on the thread that constructs the service, so work the timer posts through it runs
     * on that thread rather than the timer thread.
     */
    private Handler handler = new Handler();
    /**
     * Read by the prepared callback on every (re)preparation; clearDanmaku sets it to null so the
     * messages are not added again.
     */
    private MessageBroadcast[] messageBroadcasts;

    /**
     * Hook that SpannedCacheStuffer calls before it draws a danmaku; only danmaku with Spanned
     * text trigger any work.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        // One drawable shared by all danmaku, fetched over the network at most once when a fetch
        // succeeds.
        private Drawable mDrawable;

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
            // Plain String text, which is what addDanmaku sets, skips this path entirely.
            if (danmaku.text instanceof Spanned) {
                // A separate thread because Android forbids network I/O on the main thread.
                new Thread() {

                    @Override
                    public void run() {
                        //网络加载
                        if (mDrawable == null) {
                            InputStream input = null;
                            try {
                                URL url = new URL("http://www.bilibili.com/favicon.ico");
                                URLConnection urlConnection = url.openConnection();
                                input = urlConnection.getInputStream();
                                // On any failure mDrawable stays null, so the next Spanned danmaku
                                // tries the fetch again.
                                mDrawable = BitmapDrawable.createFromStream(input, "bitmap");
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                IOUtils.closeQuietly(input);
                            }
                        }
                        if (mDrawable != null) {
                            // ImageSpan draws a drawable at its bounds, so without a 100x100 px
                            // box the image would have zero size.
                            mDrawable.setBounds(0, 0, 100, 100);
                            SpannableStringBuilder spannable = createSpannable(mDrawable);
                            // The new text only appears after invalidateDanmaku rebuilds that
                            // danmaku's cached drawing.
                            danmaku.text = spannable;
                            if (mDanmakuView != null) {
                                mDanmakuView.invalidateDanmaku(danmaku, false);
                            }
                            return;
                        }
                    }
                }.start();
            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // TODO 重要：清理含有ImageSpan的text中的一些占用内存的资源 例如drawable
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUnti.d("开始初始化弹幕服务器 00");
        initWindow();//先初始化然后再执行danmakuInit
        danmakuInit();
        // Assigned after danmakuInit; the prepared callback reads this field, so it sees the
        // messages if preparation finishes after this line, and a missing extra gives null, which
        // prepared handles.
        messageBroadcasts = (MessageBroadcast[]) intent.getSerializableExtra("datas");
        // A new binder per bind; clients call getService on it to reach addDanmaku, clearDanmaku,
        // onPause and onResume.
        return new MyBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        LogUnti.d("onRebind 11111");
        super.onRebind(intent);
    }

    public class MyBinder extends Binder {
        public DanmakuService getService() {
            return DanmakuService.this;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The timer stops first so that no tick can schedule a re-init. Clearing the handler then
        // drops any pending delayed danmakuInit before the view is released and the window
        // removed.
        LogUnti.d("service onDestroy1");
        timerUnit();
        handler.removeCallbacksAndMessages(null);
        danmakuUnit();
        if (mFloatingLayout != null) {
            mWindowManager.removeView(mFloatingLayout);
        }
        super.onDestroy();

    }

    /**
     * The null guard keeps it to a single timer; the first check runs at 5000 ms and then every
     * 4000 ms.
     */
    private void timerInit() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDanmakuView != null) {
                                // For example, a check at 5s that finds the view unprepared
                                // releases it at once and re-inits at 7s; that re-init calls
                                // timerInit again, which does nothing because the timer still
                                // exists.
                                if (mDanmakuView.isPrepared() == false) {
                                    LogUnti.d("Ontimer 111");
                                    danmakuUnit();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            danmakuInit();
                                        }
                                    }, 2000);
                                }
                            }
                        }
                    });
                }
            }, 5000, 4000);
        }
    }

    private void timerUnit() {
        if (timer != null) {
            // Setting timer to null lets a later timerInit create a fresh timer.
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    private void initWindow() {

        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = getWindowParams();
        // 设置LayoutParams(全局变量）相关参数
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        wmParams.x = 0;
        wmParams.y = 0;
        // RGBA_8888 gives the overlay per-pixel alpha, so areas without danmaku can stay
        // see-through.
        wmParams.format = PixelFormat.RGBA_8888;

        inflater = LayoutInflater.from(getApplicationContext());
        /*获取浮动窗口视图所在布局*/
        mFloatingLayout = inflater.inflate(R.layout.danmaku_layout,null);

        // Adding a window of these overlay types requires the app to hold the draw-over-other-apps
        // permission.
        mWindowManager.addView(mFloatingLayout, wmParams);

        mFloatingLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    }

    private WindowManager.LayoutParams getWindowParams() {

        wmParams = new WindowManager.LayoutParams();
        // From Android O apps can no longer add TYPE_SYSTEM_ALERT windows, so
        // TYPE_APPLICATION_OVERLAY is used there instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Without focus, key input keeps going to the app underneath the strip.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;   //设置窗口不获取焦点
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;                 //设置悬浮窗口长宽数据,注意，这里的width,height是所要设置的悬浮窗口的长宽
        // Full screen width, with a height of 30dp converted to pixels by Common.dip2px.
        wmParams.height = Common.dip2px(getApplicationContext(), 30);

        return wmParams;
    }

    /**
     * Nulling the field makes the next danmakuInit look up the view and rebuild the
     * DanmakuContext.
     */
    private void danmakuUnit() {
        if (mDanmakuView != null) {
            LogUnti.d("发送弹幕release");
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    /**
     * For clients to call; pausing happens only on a prepared view.
     */
    public void onPause() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    /**
     * Resumes only a view that is both prepared and paused.
     */
    public void onResume() {
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
    }

    /**
     * The view lookup and DanmakuContext setup run only when mDanmakuView is null, but the
     * callbacks, prepare, start and timerInit run on every call.
     */
    private void danmakuInit() {
        LogUnti.d("开始初始化弹幕服务器");
        if (mDanmakuView == null) {
            mDanmakuView = (IDanmakuView) mFloatingLayout.findViewById(R.id.sv_danmaku);

            // 设置最大显示行数
            HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
            // At most 5 rows of scrolling danmaku.
            maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行

            // 设置是否禁止重叠
            HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
            // Overlap prevention is applied to both scrolling and top-fixed danmaku.
            overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
            overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

            mContext = DanmakuContext.create();
            // Stroke style with width 3. setScrollSpeedFactor is called twice, and the second call
            // with 5 is the value left in place.
            mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
                    .setDuplicateMergingEnabled(false)
                    .setScrollSpeedFactor(1.2f)
                    .setScaleTextSize(1.2f)
                    .setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter) // 图文混排使用SpannedCacheStuffer
                    .setMaximumLines(maxLinesPair)
                    .preventOverlapping(overlappingEnablePair)
                    .setDanmakuMargin(40)
                    .setScrollSpeedFactor(5);

        }
        if (mDanmakuView != null) {
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {
                    LogUnti.d("弹幕drawingFinished 111");
                    // Seeking back to 0 when drawing finishes replays the timeline from the start.
                    mDanmakuView.seekTo(0l);//重复播放
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    LogUnti.d("弹幕服务准备就绪！");
                    // Starts playback again once preparation completes, then adds the stored
                    // messages.
                    mDanmakuView.start();
                    if (messageBroadcasts == null) {
                        return;
                    }
                    // Each message that is within its time window is added as a non-live danmaku
                    // at the current play time.
                    for (int i = 0; i < messageBroadcasts.length; i++) {
                        LogUnti.d("收到弹幕开始时间=" + messageBroadcasts[i].getStartTime());
                        if (isOutOfTime(messageBroadcasts[i])) {
                            continue;
                        }

                        addDanmaku(false, messageBroadcasts[i].getMessage());
                    }
                }
            });
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                @Override
                public boolean onDanmakuClick(IDanmakus danmakus) {
                    // Clicks are only logged; a click is reported as consumed when at least one
                    // danmaku was hit.
                    Log.d("DFM", "onDanmakuClick: danmakus size:" + danmakus.size());
                    BaseDanmaku latest = danmakus.last();
                    if (null != latest) {
                        Log.d("DFM", "onDanmakuClick: text of latest danmaku:" + latest.text);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDanmakuLongClick(IDanmakus danmakus) {
                    return false;
                }

                @Override
                public boolean onViewClick(IDanmakuView view) {
                    return false;
                }
            });
            // The parser yields an empty Danmakus, so the view prepares with no content and all
            // messages arrive later through addDanmaku.
            mDanmakuView.prepare(getDefaultDanmakuParser(), mContext);
            mDanmakuView.enableDanmakuDrawingCache(true);//true打开绘图缓存，提高帧率；但有时会出现卡死的情况，暂时设为true
            mDanmakuView.start();
            // Starts the prepared-state watchdog; it is a no-op on re-init because the timer
            // already exists.
            timerInit();
        }
    }

    /**
     * 判断结束时间和开始时间，当结束时间在当前时间之前的不发送，当开始时间在当前时间之后的不发送
     */
    public static boolean isOutOfTime(MessageBroadcast messageBroadcast) {
        // Times are in seconds, compared with currentTimeMillis()/1000. If both times are 0 or
        // less, the message never expires. With start=1000, stop=2000 and now=2500 it returns
        // true; with now=1500 it returns false.
        int startTime = messageBroadcast.getStartTime();
        int stopTime = messageBroadcast.getStopTime();
        long current = System.currentTimeMillis() / 1000;
        return (startTime > 0 || stopTime > 0) && (current < startTime || current > stopTime);
    }

    public static BaseDanmakuParser getDefaultDanmakuParser() {
        return new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        };
    }

    /**
     * 清除弹幕信息
     */
    public void clearDanmaku() {
        //清空历史弹幕信息
        messageBroadcasts = null;
        // The stored messages are cleared first, even with no view, so a later prepare adds
        // nothing old.
        if (mDanmakuView == null) {
            return;
        }
        mDanmakuView.removeAllDanmakus(true);
    }

    public void addDanmaku(boolean islive, String danmaku) {
        // TYPE_SCROLL_RL scrolls from right to left, and the object comes from the DanmakuContext
        // built in danmakuInit.
        BaseDanmaku danmu = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmu != null && mDanmakuView != null) {
            LogUnti.d("开始发送弹幕 = " + danmaku);
            danmu.text = danmaku;
            danmu.padding = 5;
            danmu.priority = 0;
            danmu.isLive = islive;
            // Scheduled 1200 ms past the view's current time; at 10000 ms it would show at 11200.
            danmu.setTime(mDanmakuView.getCurrentTime() + 1200);
            danmu.textSize = Common.dip2px(getApplicationContext(), 15);
            danmu.textColor = Color.RED;
            mDanmakuView.addDanmaku(danmu);
        } else {
            if (danmu == null) {
                LogUnti.d("发送弹幕失败danmaku！=" + danmaku);
            }
            if (mDanmakuView == null) {
                LogUnti.d("发送弹幕失败mDanmakuView！=" + danmaku);
            }
        }

    }

    /**
     * 图文混排
     */
    private SpannableStringBuilder createSpannable(Drawable drawable) {
        // The six placeholder characters are covered by the ImageSpan, so the image replaces them.
        // The appended text and the whole image then share one background span.
        String text = "bitmap";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ImageSpan span = new ImageSpan(drawable);
        spannableStringBuilder.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("图文混排");
        spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#8A2233B1")), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

}
