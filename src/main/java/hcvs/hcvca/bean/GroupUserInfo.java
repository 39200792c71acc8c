/*
 * Serializable holder for one group member's state: a user id, a type, a status and three integer
 * send flags. It is filled either through the six-argument constructor or through the no-argument
 * constructor followed by the setters. UserSessionMoudle.GetAllGroupUserInfo returns an array of
 * these built in native code.
 */
package hcvs.hcvca.bean;

import java.io.Serializable;

public class GroupUserInfo implements Serializable{

	/**
	 * A fixed serial version keeps serialized instances readable across builds as long as the
	 * field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private int userid;
	private int type;
	private int status;
	private int is_send_v;
	private int is_send_a;
	private int is_send_tp;

	/**
	 * Leaves every field at 0, so a caller using this constructor has to set each value through
	 * the setters.
	 */
	public GroupUserInfo(){
		
	}
	
	public GroupUserInfo(int userid, int type, int status, int is_send_v,
			int is_send_a, int is_send_tp) {
		super();
		this.userid = userid;
		this.type = type;
		this.status = status;
		this.is_send_v = is_send_v;
		this.is_send_a = is_send_a;
		this.is_send_tp = is_send_tp;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getIs_send_v() {
		return is_send_v;
	}
	public void setIs_send_v(int is_send_v) {
		this.is_send_v = is_send_v;
	}
	public int getIs_send_a() {
		return is_send_a;
	}
	public void setIs_send_a(int is_send_a) {
		this.is_send_a = is_send_a;
	}
	public int getIs_send_tp() {
		return is_send_tp;
	}
	public void setIs_send_tp(int is_send_tp) {
		this.is_send_tp = is_send_tp;
	}
	
	
	
	
}
