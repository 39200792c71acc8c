// Stand-in for DanmakuFlameMaster (bullet-comment library, not served by any registry here):
// the danmaku view's interface, as DanmakuService drives it. See ui.widget.DanmakuView.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
    /** Loads the parser's danmaku with the context's settings; the callback's prepared() follows. */
    void prepare(BaseDanmakuParser parser, DanmakuContext context);

    boolean isPrepared();

    /** Starts the danmaku clock at 0 (or goes on if already started). */
    void start();

    void pause();

    boolean isPaused();

    void resume();

    /** Moves the danmaku clock to ms; danmaku timed from there on show again. */
    void seekTo(Long ms);

    /** The danmaku clock in ms. */
    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);

    /** The danmaku changed (remeasure: its size too) and is drawn again. */
    void invalidateDanmaku(BaseDanmaku item, boolean remeasure);

    void removeAllDanmakus(boolean isClearDanmakusOnScreen);

    /** Stops and drops everything; prepare must be called again. */
    void release();

    void enableDanmakuDrawingCache(boolean enable);

    void setCallback(DrawHandler.Callback callback);

    void setOnDanmakuClickListener(OnDanmakuClickListener listener);

    interface OnDanmakuClickListener {
        boolean onDanmakuClick(IDanmakus danmakus);

        boolean onDanmakuLongClick(IDanmakus danmakus);

        boolean onViewClick(IDanmakuView view);
    }
}
