/*
 * Wraps the User who went offline, kept by reference in both the constructor and the setter.
 */
package hcvs.myhcvsa;

import hcvs.hcvca.bean.User;

/**
 * 用户下线
 */
public class UserOffline {
    private User user;

    UserOffline(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
