package hcvs.myhcvsa;

/**
 * 获取webport
 */
public class OnReturnWebPort {
    private short port;
    OnReturnWebPort(short port){
        this.port=port;
    }

    /**
     * The port rides in a signed short; masking gives back ports above 32767 (40000, not -25536).
     */
    public int getPort() {
        return port & 0xFFFF;
    }

    public void setPort(short port) {
        this.port = port;
    }
}
