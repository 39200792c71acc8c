/*
 * Event that MyService posts from OpenAVChannelSucceed, carrying just the channel id given to that
 * callback.
 */
package hcvs.myhcvsa;

/**
 * 打开视频通道成功
 */
public class OpenAVChannelSucceed {
    private int channelid;
    OpenAVChannelSucceed(int channelid){
        this.channelid=channelid;
    }

    public int getChannelid() {
        return channelid;
    }

    public void setChannelid(int channelid) {
        this.channelid = channelid;
    }
}
