/*
 * Wraps one GroupMember, kept by reference, so later setter calls on that member show through
 * getGroupMember.
 */
package hcvs.myhcvsa;

import hcvs.hcvca.bean.GroupMember;

/**
 * 返回对讲分组成员
 */
public class ReturnGroupUserInfo {
    private GroupMember groupMember;

    ReturnGroupUserInfo(GroupMember groupMember) {
        this.groupMember = groupMember;
    }

    public GroupMember getGroupMember() {
        return groupMember;
    }

    public void setGroupMember(GroupMember groupMember) {
        this.groupMember = groupMember;
    }
}
