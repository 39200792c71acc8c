/*
 * Event wrapping one int open-video type, with getter and setter; its package-private constructor
 * limits creation to hcvs.myhcvsa.
 */
package hcvs.myhcvsa;

public class OnNotifyOpenVideoType {
    private int openVideoType;
    OnNotifyOpenVideoType(int openVideoType){
        this.openVideoType=openVideoType;
    }

    public int getOpenVideoType() {
        return openVideoType;
    }

    public void setOpenVideoType(int openVideoType) {
        this.openVideoType = openVideoType;
    }
}
