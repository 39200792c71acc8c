/*
 * Event that MyService posts from its CloseAVChannel callback, holding the four int arguments in
 * the same order. Only type2 has a setter; the other three are fixed once constructed.
 */
package hcvs.myhcvsa;

public class CloseAVChannel {

    private int type;
    private int id;
    private int channel;
    private int type2;

    CloseAVChannel(int type, int id, int channel, int type2){
        this.type=type;
        this.id=id;
        this.channel=channel;
        this.type2=type2;
    }

    public int getType(){
        return type;
    }

    public int getId(){
        return id;
    }

    public int getChannel(){
        return channel;
    }

    public int getType2() {
        return type2;
    }

    public void setType2(int type2) {
        this.type2 = type2;
    }

}
