/*
 * Wraps one talk Group, kept by reference by both the constructor and the setter.
 */
package hcvs.myhcvsa;

import hcvs.hcvca.bean.Group;

/**
 * 返回对讲分组
 */
public class ReturnGroupInfo {
    private Group group;

    ReturnGroupInfo(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
