package hcvs.myhcvsa;

/**
 * VTDU连接信息
 */
public class OnVTDUConnectInfo {
    private int type;
    private int channelid;
    private String logString;

    /** (type, channel or room id, status text): the callback's userID, vtduID, vtduName in that order. */
    OnVTDUConnectInfo(int type, int channelid, String logString) {
        this.type = type;
        this.channelid = channelid;
        this.logString = logString;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChannelid() {
        return channelid;
    }

    public void setChannelid(int channelid) {
        this.channelid = channelid;
    }

    public String getLogString() {
        return logString;
    }

    public void setLogString(String logString) {
        this.logString = logString;
    }
}
