/*
 * Incoming PTT or broadcast call: type, object id, and the caller's session id and name. The
 * constructor is package-private, so only code in hcvs.myhcvsa builds it, and public setters allow
 * later changes.
 */
package hcvs.myhcvsa;

/**
 * 收到对讲/广播呼叫
 */
public class PTTUserCall {
    private int type;
    /**
     * Set from the constructor's second argument, the object id.
     */
    private int level;
    /**
     * Identifies the caller by session, not by user id.
     */
    private int send_sessionid;
    /**
     * Stored exactly as passed, null included.
     */
    private String send_username;

    /** (PTT or broadcast type, object id, caller's session id, caller's name) */
    PTTUserCall(int type, int level, int send_sessionid, String send_username) {
        this.type = type;
        this.level = level;
        this.send_sessionid = send_sessionid;
        this.send_username = send_username;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSend_sessionid() {
        return send_sessionid;
    }

    public void setSend_sessionid(int send_sessionid) {
        this.send_sessionid = send_sessionid;
    }

    public String getSend_username() {
        return send_username;
    }

    public void setSend_username(String send_username) {
        this.send_username = send_username;
    }
}
