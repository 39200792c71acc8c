/*
 * Carries the string that MyService receives in OnCMSNewVersion and posts; the constructor stores
 * it as given, with no null check.
 */
package hcvs.myhcvsa;

/**
 * 系统有更新版本
 */

public class OnCMSNewVersion {
    private String strNewVersion; //新的版本信息
    OnCMSNewVersion(String newversion){
        this.strNewVersion=newversion;
    }

    public String getStrNewVersion() {
        return strNewVersion;
    }

    public void setStrNewVersion(String strNewVersion) {
        this.strNewVersion = strNewVersion;
    }
}
