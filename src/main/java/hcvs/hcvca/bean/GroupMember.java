/*
 * Mutable record of one talk-group member, created empty and filled through setters; groupid and
 * userid tie the entry to a Group id and a user, and rename is the name shown for that member
 * inside the group.
 */
package hcvs.hcvca.bean;

/**
 * 对讲分组成员；rename为成员在组内的显示名
 */
public class GroupMember {

	private int groupid;
	private int userid;
	private int user_type;
	private int right;
	/**
	 * Null until setRename runs, since no constructor sets it.
	 */
	private String rename;

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public String getRename() {
		return rename;
	}

	public void setRename(String rename) {
		this.rename = rename;
	}
}
