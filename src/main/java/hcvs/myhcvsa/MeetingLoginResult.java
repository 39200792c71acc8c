/*
 * Wraps the int that HCVSA passes to MeetingLoginResult; MyService posts it on the bus, and only
 * classes in hcvs.myhcvsa can construct it.
 */
package hcvs.myhcvsa;

public class MeetingLoginResult {
    private int nLoginResult;
    MeetingLoginResult(int nLoginResult){
        this.nLoginResult=nLoginResult;
    }

    public int getnLoginResult() {
        return nLoginResult;
    }

    public void setnLoginResult(int nLoginResult) {
        this.nLoginResult = nLoginResult;
    }
}
