// Stand-in for DanmakuFlameMaster (bullet-comment library, not served by any registry here):
// makes danmaku of a type.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    public static DanmakuFactory create() {
        return new DanmakuFactory();
    }

    /** null for a type the view can't show. */
    public BaseDanmaku createDanmaku(int type) {
        if (type != BaseDanmaku.TYPE_SCROLL_RL && type != BaseDanmaku.TYPE_FIX_TOP) {
            return null;
        }
        return new BaseDanmaku(type);
    }
}
