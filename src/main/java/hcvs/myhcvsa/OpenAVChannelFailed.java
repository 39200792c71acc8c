/*
 * Event that MyService posts from OpenAVChannelFailed, holding channel id then error id; both are
 * stored as received, with no mapping of error codes here.
 */
package hcvs.myhcvsa;

/**
 * 打开视频通道失败
 */
public class OpenAVChannelFailed {
    private int channelid;
    private int errorid;
    OpenAVChannelFailed(int channelid,int errorid){
        this.channelid=channelid;
        this.errorid=errorid;
    }

    public int getChannelid() {
        return channelid;
    }

    public void setChannelid(int channelid) {
        this.channelid = channelid;
    }

    public int getErrorid() {
        return errorid;
    }

    public void setErrorid(int errorid) {
        this.errorid = errorid;
    }
}
