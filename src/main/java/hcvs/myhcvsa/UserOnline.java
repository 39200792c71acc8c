package hcvs.myhcvsa;

import hcvs.hcvca.bean.User;

/**
 * 用户上线
 */
public class UserOnline {
    private User user;
    private String ip;

    /** The String is the user's address; "0.0.0.0" means a local login. */
    UserOnline(User user, String ip) {
        this.user = user;
        this.ip = ip;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
