package hcvs.myhcvsa;

import hcvs.hcvca.bean.MessageBroadcast;

/**
 * 广播文字消息
 */
public class StartBroadcastMessage {
    /**
     * Kept by reference, not copied; each element carries its own show window in epoch seconds,
     * where 0 means no limit.
     */
    private MessageBroadcast[] messageBroadcasts;

    StartBroadcastMessage(MessageBroadcast[] messageBroadcasts) {
        this.messageBroadcasts = messageBroadcasts;
    }

    public MessageBroadcast[] getMessageBroadcasts() {
        return messageBroadcasts;
    }

    public void setMessageBroadcasts(MessageBroadcast[] messageBroadcasts) {
        this.messageBroadcasts = messageBroadcasts;
    }
}
