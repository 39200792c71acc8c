// Stand-in for DanmakuFlameMaster (bullet-comment library, not served by any registry here):
// the danmaku clock handed to DrawHandler.Callback.updateTimer.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
