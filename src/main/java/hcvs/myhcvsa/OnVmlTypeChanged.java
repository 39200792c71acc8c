/*
 * Event wrapping one int vmlType; the package-private constructor means it is built only inside
 * hcvs.myhcvsa.
 */
package hcvs.myhcvsa;

public class OnVmlTypeChanged {
    private int vmlType;

    OnVmlTypeChanged(int vmlType) {
        this.vmlType = vmlType;
    }

    public int getVmlType() {
        return vmlType;
    }

    public void setVmlType(int vmlType) {
        this.vmlType = vmlType;
    }
}
