/*
 * Event that MyService posts from its OpenAVChannel callback, carrying type, id, channel, type2
 * and pVideoData in the callback's order. It holds CloseAVChannel's four values plus pVideoData,
 * but here every field has a setter and the constructor is public.
 */
package hcvs.myhcvsa;

public class OpenAVChannel {
    private int type;
    private int id;
    private int channel;
    private int type2;
    /**
     * Kept as the int exactly as HCVSA delivers it; this class never reads or interprets the
     * value.
     */
    private int pVideoData;

    public OpenAVChannel(int type, int id, int channel, int type2, int pVideoData){
        this.type=type;
        this.id=id;
        this.channel=channel;
        this.type2=type2;
        this.pVideoData=pVideoData;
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

    public void setType(int type){
        this.type=type;
    }

    public void setId(int id){
        this.id=id;
    }

    public void setChannel(int channel){
        this.channel=channel;
    }

    public int getType2() {
        return type2;
    }

    public void setType2(int type2) {
        this.type2 = type2;
    }

    public int getpVideoData() {
        return pVideoData;
    }

    public void setpVideoData(int pVideoData) {
        this.pVideoData = pVideoData;
    }

}
