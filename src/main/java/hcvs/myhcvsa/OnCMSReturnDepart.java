/*
 * Holds the Depart that MyService receives in OnCMSReturnDepart and posts; the reference is
 * stored, not copied.
 */
package hcvs.myhcvsa;

import hcvs.hcvca.bean.Depart;

public class OnCMSReturnDepart {
    private Depart depart;
    OnCMSReturnDepart(Depart depart){
        this.depart=depart;
    }

    public Depart getDepart() {
        return depart;
    }

    public void setDepart(Depart depart) {
        this.depart = depart;
    }
}
