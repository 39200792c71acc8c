package hcvs.hcvca.bean;

/**
 * 用户（一个会话）
 */
public class User {

	private int id;
	private int departid;
	private int sessionid; // 会话id，0表示不在线
	private String name;

	/**
	 * (user id, depart id, session id, credence, name); the credence is not kept, nothing reads it.
	 */
	public User(int id, int departid, int sessionid, String credence, String name) {
		this.id = id;
		this.departid = departid;
		this.sessionid = sessionid;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public int getDepartid() {
		return departid;
	}

	public int getSessionid() {
		return sessionid;
	}

	public String getName() {
		return name;
	}
}
