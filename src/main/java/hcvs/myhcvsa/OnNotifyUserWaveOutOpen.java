/*
 * Event pairing a session id with a mute flag, id first in the package-private constructor.
 * OnNotifyUserWaveInOpen has exactly the same shape, so subscribers tell the two apart by class
 * alone.
 */
package hcvs.myhcvsa;

public class OnNotifyUserWaveOutOpen {
    private int sessionid;
    private boolean isMute;
    public int getSessionid() {
        return sessionid;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    OnNotifyUserWaveOutOpen(int sessionid,boolean isMute){
        this.sessionid=sessionid;
        this.isMute=isMute;
    }
}
