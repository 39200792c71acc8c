/*
 * Keeps one lazily created HCVSA in a static field, plus public static login status and result
 * values. Both accessors are synchronized on the class, so concurrent first calls still create a
 * single instance, and neither must be called before the other.
 */
package hcvs.myhcvsa;

import hcvs.hcvsa.HCVSA;

public class MyHCVSA {

    private static HCVSA myHCVSA = null;
    public static int loginStatus = 0;
    public static int loginResult = -1;
    public static int meetingLoginStatus = 0;
    public static int meetingLoginResult = -1;

    public static synchronized void initMyHCVSA() {
        if (myHCVSA == null) {
            myHCVSA = new HCVSA();
        }
    }

    public static synchronized HCVSA getHCVSA() {
        if (myHCVSA == null) {
            myHCVSA = new HCVSA();
        }

        return myHCVSA;
    }
}
