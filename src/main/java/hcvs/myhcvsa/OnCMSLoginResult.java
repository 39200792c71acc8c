/*
 * Holds one CMS login result code, fixed at construction but changeable through the public setter.
 */
package hcvs.myhcvsa;

/**
 * CMS登录结果，0为成功
 */
public class OnCMSLoginResult {
    private int loginResult;

    OnCMSLoginResult(int loginResult) {
        this.loginResult = loginResult;
    }

    public int getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(int loginResult) {
        this.loginResult = loginResult;
    }
}
