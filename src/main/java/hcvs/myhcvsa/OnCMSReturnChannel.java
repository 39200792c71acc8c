/*
 * Wraps one Channel returned by CMS; the constructor and setChannel both keep the given object by
 * reference.
 */
package hcvs.myhcvsa;

import hcvs.hcvca.bean.Channel;

/**
 * 返回通道
 */
public class OnCMSReturnChannel {
    private Channel channel;

    OnCMSReturnChannel(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
