// Stand-in for DanmakuFlameMaster (bullet-comment library, not served by any registry here):
// draws a danmaku's text; its Proxy hears when a danmaku is about to be drawn and when it is
// dropped.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {
    public abstract static class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }

    /** Draws the text with its left edge at left and its baseline at baseline. */
    public abstract void drawText(BaseDanmaku danmaku, Canvas canvas, float left, float baseline, Paint paint);
}
