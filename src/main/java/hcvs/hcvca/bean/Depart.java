/*
 * Department record with id, parent id and name fixed at construction. user_number is the only
 * mutable field and stays 0 until setUser_number is called.
 */
package hcvs.hcvca.bean;

/**
 * 组织（部门）
 */
public class Depart {

	private int id;
	private int parentid;
	private String name;
	private int user_number;

	/**
	 * (depart id, parent depart id, the depart's own name)
	 */
	public Depart(int id, int parentid, String name) {
		this.id = id;
		this.parentid = parentid;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public int getParentid() {
		return parentid;
	}

	public String getName() {
		return name;
	}

	public int getUser_number() {
		return user_number;
	}

	public void setUser_number(int user_number) {
		this.user_number = user_number;
	}
}
