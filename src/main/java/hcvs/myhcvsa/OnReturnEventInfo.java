/*
 * Pairs an event type's numeric id with its name; both are set at construction and can be changed
 * through public setters.
 */
package hcvs.myhcvsa;

/**
 * 返回事件类型
 */
public class OnReturnEventInfo {
    private int id;
    private String name;

    OnReturnEventInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
