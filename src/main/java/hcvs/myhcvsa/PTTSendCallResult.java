package hcvs.myhcvsa;

/**
 * 对讲/广播发起结果
 */
public class PTTSendCallResult {
    private int type;
    private int id;
    private int level;
    private int errorid;

    /** (PTT or broadcast type, object id, session id, result 0 = success): the callback's four ints in that order. */
    PTTSendCallResult(int type, int id, int level, int errorid) {
        this.type = type;
        this.id = id;
        this.level = level;
        this.errorid = errorid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getErrorid() {
        return errorid;
    }

    public void setErrorid(int errorid) {
        this.errorid = errorid;
    }
}
