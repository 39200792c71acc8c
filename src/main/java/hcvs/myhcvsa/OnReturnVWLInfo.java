/*
 * Event with three int values, vwl, number and pictureinpicture, taken in that constructor order,
 * each with a getter and setter.
 */
package hcvs.myhcvsa;

public class OnReturnVWLInfo {
    private int vwl;
    private int number;
    private int pictureinpicture;
    /**
     * The third parameter is spelled pictureinpiture; it is stored in the pictureinpicture field.
     */
    OnReturnVWLInfo(int vwl, int number, int pictureinpiture){
        this.vwl=vwl;
        this.number=number;
        this.pictureinpicture=pictureinpiture;
    }

    public int getVwl() {
        return vwl;
    }

    public void setVwl(int vwl) {
        this.vwl = vwl;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPictureinpicture() {
        return pictureinpicture;
    }

    public void setPictureinpicture(int pictureinpicture) {
        this.pictureinpicture = pictureinpicture;
    }
}
