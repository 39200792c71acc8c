/*
 * Holds one CMS login status code, fixed at construction but changeable through the public setter.
 */
package hcvs.myhcvsa;

/**
 * CMS登录状态
 */
public class OnCMSLoginStatus {
    private int loginStatus;

    OnCMSLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }
}
