/*
 * End of a PTT or broadcast session: the type code and the caller's session id. Only hcvs.myhcvsa
 * code can construct it.
 */
package hcvs.myhcvsa;

/**
 * 对讲/广播结束
 */
public class PTTHandUp {
    /**
     * Type code stored as given; the same field tells PTT from broadcast.
     */
    private int type;
    private int sessionid;

    /** (PTT or broadcast type, caller's session id) */
    PTTHandUp(int type, int sessionid) {
        this.type = type;
        this.sessionid = sessionid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSessionid() {
        return sessionid;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }
}
