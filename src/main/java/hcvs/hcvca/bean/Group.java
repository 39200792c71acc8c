package hcvs.hcvca.bean;

/**
 * 对讲分组
 */
public class Group {

	private int id;
	private String name;

	/**
	 * (group id, group type, name, reserved); type and the reserved value are not kept, nothing
	 * reads them.
	 */
	public Group(int id, int group_type, String name, int reserved) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
