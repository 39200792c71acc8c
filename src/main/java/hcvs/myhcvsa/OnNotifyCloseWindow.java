/*
 * Event holding one window index; only hcvs.myhcvsa classes can construct it, but any holder can
 * change the index through the setter.
 */
package hcvs.myhcvsa;

/**
 * 关闭窗口
 */
public class OnNotifyCloseWindow {
    private int windowIndex; //窗口序号

    OnNotifyCloseWindow(int windowIndex){
        this.windowIndex=windowIndex;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public void setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }
}
