/*
 * Voice broadcast on/off notice together with the broadcaster's session id. Only hcvs.myhcvsa code
 * constructs it.
 */
package hcvs.myhcvsa;

/**
 * 语音广播开始/结束
 */
public class StartBroadcastAudio {
    /**
     * Stored unchecked, so a value other than 1 or 0 passes through as given.
     */
    private int type;
    private int user_sessionid;

    /** (1 start / 0 stop, broadcaster's session id) */
    StartBroadcastAudio(int type, int user_sessionid) {
        this.type = type;
        this.user_sessionid = user_sessionid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUser_sessionid() {
        return user_sessionid;
    }

    public void setUser_sessionid(int user_sessionid) {
        this.user_sessionid = user_sessionid;
    }
}
