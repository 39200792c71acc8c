/*
 * Event pairing a window index with a mute flag, index first in the constructor. Where
 * OnNotifyUserWaveInOpen keys its flag by session id, this one keys it by window index.
 */
package hcvs.myhcvsa;

/**
 * 设置或取消静音
 */
public class OnNotifyWindowMute {
    private int windowIndex;
    private boolean isMute;

    OnNotifyWindowMute(int windowIndex,boolean isMute){
        this.windowIndex=windowIndex;
        this.isMute=isMute;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public void setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }
}
