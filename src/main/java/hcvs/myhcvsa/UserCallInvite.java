/*
 * Value holder for an incoming call request: the peer's session id, the call type, the peer's user
 * id and name. The package-private constructor limits creation to hcvs.myhcvsa code, while the
 * public setters let any holder change each value.
 */
package hcvs.myhcvsa;

/**
 * 收到呼叫请求
 */
public class UserCallInvite {
    private int sessionid;
    /**
     * No check is made, so a value other than 1 or 2 is stored as given.
     */
    private int invite_type;
    private int userid;
    private String name;

    /** (peer session id, call type 1 voice / 2 video, peer user id, peer name) */
    UserCallInvite(int sessionid, int invite_type, int userid, String name) {
        this.sessionid = sessionid;
        this.invite_type = invite_type;
        this.userid = userid;
        this.name = name;
    }

    public int getSessionid() {
        return sessionid;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public int getInvite_type() {
        return invite_type;
    }

    public void setInvite_type(int invite_type) {
        this.invite_type = invite_type;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
