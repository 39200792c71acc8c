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
     * Widens the signed short, so port 40000 reads back as -25536.
     */
    public int getPort() {
        return port;
    }

    public void setPort(short port) {
        this.port = port;
    }
}
