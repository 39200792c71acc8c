/*
 * Event holding one flag; the constructor's isShow sets isShowName, which is read back through
 * isShowName().
 */
package hcvs.myhcvsa;

public class OnVmlTypeShowNameChanged {
    private boolean isShowName;

    public boolean isShowName() {
        return isShowName;
    }

    public void setShowName(boolean showName) {
        isShowName = showName;
    }

    OnVmlTypeShowNameChanged(boolean isShow) {
        this.isShowName = isShow;
    }
}
