// Stand-in for DanmakuFlameMaster (bullet-comment library, not served by any registry here):
// one danmaku: its text, look and the time (ms on the view's clock) it appears.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    /** Scrolls from right to left. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Stands still, centred at the top. */
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    /** Pixels; 0 or less takes the view's default. */
    public float textSize;
    public int textColor = 0xFFFFFFFF;

    private final int mType;
    private volatile long mTime;

    public BaseDanmaku(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }
}
