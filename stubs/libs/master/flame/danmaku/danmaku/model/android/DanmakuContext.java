// Stand-in for DanmakuFlameMaster (bullet-comment library, not served by any registry here):
// the display settings a DanmakuView is prepared with.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = DanmakuFactory.create();

    /** -1: plain text. */
    public int danmakuStyle = -1;
    public float[] danmakuStyleValues = new float[0];
    /** A text equal to one not yet played out is not added again. */
    public boolean duplicateMergingEnabled;
    /** Multiplies the time a scrolling danmaku takes to cross the view (larger is slower). */
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    /** Pixels kept free after a scrolling danmaku before the next one on its line. */
    public int danmakuMargin;
    public BaseCacheStuffer cacheStuffer = new SpannedCacheStuffer();
    public BaseCacheStuffer.Proxy cacheStufferProxy;
    /** Per danmaku type, the most lines it may use. */
    public Map<Integer, Integer> maximumLines = new HashMap<Integer, Integer>();
    /** Per danmaku type, whether a danmaku waits for a free line rather than overlap. */
    public Map<Integer, Boolean> overlappingPrevented = new HashMap<Integer, Boolean>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        danmakuStyleValues = values;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        cacheStuffer = stuffer;
        cacheStufferProxy = proxy;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maximumLines = pairs == null ? new HashMap<Integer, Integer>() : pairs;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        overlappingPrevented = pairs == null ? new HashMap<Integer, Boolean>() : pairs;
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        danmakuMargin = margin;
        return this;
    }
}
