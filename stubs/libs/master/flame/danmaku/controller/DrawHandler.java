// Stand-in for DanmakuFlameMaster (bullet-comment library, not served by any registry here):
// holder of the drawing callback type.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public final class DrawHandler {
    private DrawHandler() {
    }

    /** Called on the main looper. */
    public interface Callback {
        void prepared();

        /** Each frame while danmaku are playing. */
        void updateTimer(DanmakuTimer timer);

        /** A danmaku came on screen. */
        void danmakuShown(BaseDanmaku danmaku);

        /** Every danmaku held has played out. */
        void drawingFinished();
    }
}
