/*
 * Event pairing two ints, window index first and channel id second in the constructor. Because
 * both are int, swapped arguments still compile, so callers must keep this order; each field has
 * its own getter and setter.
 */
package hcvs.myhcvsa;

/**
 * 打开设备某个通道
 */
public class OnNotifyOpenDeviceChannel {
    private int windowIndex; //窗口
    private int channelid;  //通道id

    OnNotifyOpenDeviceChannel(int windowIndex,int channelid){
        this.windowIndex=windowIndex;
        this.channelid=channelid;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public void setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public int getChannelid() {
        return channelid;
    }

    public void setChannelid(int channelid) {
        this.channelid = channelid;
    }
}
