/*
 * Event carrying one window index; unlike most events here its constructor is public, so code
 * outside hcvs.myhcvsa can create it.
 */
package hcvs.myhcvsa;

public class OnNotifyWindowFullscreen {
    private int windowIndex;

    public OnNotifyWindowFullscreen(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public void setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }
}
