/*
 * Wraps the int that HCVSA passes to MeetingLoginStatus; MyService posts it on the bus, and only
 * classes in hcvs.myhcvsa can construct it.
 */
package hcvs.myhcvsa;

public class MeetingLoginStatus {
    private int nLoginStatus;
    MeetingLoginStatus(int nLoginStatus){
        this.nLoginStatus=nLoginStatus;
    }

    public int getnLoginStatus() {
        return nLoginStatus;
    }

    public void setnLoginStatus(int nLoginStatus) {
        this.nLoginStatus = nLoginStatus;
    }
}
