/*
 * Wraps one User returned by CMS, kept by reference in the constructor and setter.
 */
package hcvs.myhcvsa;

import hcvs.hcvca.bean.User;

/**
 * 返回用户
 */
public class OnCMSReturnUser {
    private User user;

    OnCMSReturnUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
