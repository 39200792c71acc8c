/*
 * Event holding one flag; the constructor's isShow sets isShowVol, which is read back through
 * isShowVol(), with a setter to change it.
 */
package hcvs.myhcvsa;

/*
以下为用户自定义Event
 */

public class OnVmlTypeShowVolChanged {
    private boolean isShowVol;

    public boolean isShowVol() {
        return isShowVol;
    }

    public void setShowVol(boolean showVol) {
        isShowVol = showVol;
    }

    OnVmlTypeShowVolChanged(boolean isShow) {
        this.isShowVol = isShow;
    }
}
