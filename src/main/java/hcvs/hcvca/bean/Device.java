package hcvs.hcvca.bean;

/**
 * 监控设备
 */
public class Device {

	private int nodeid; // 所属节点
	private int device_type;
	private int id;
	private String name;

	/**
	 * Takes the whole device record; only node id, type, id and name are kept, nothing reads the
	 * rest.
	 */
	public Device(int nodeid, int device_type, int device_number, int id, int extern_id,
			int access_mode, int device_access_ip, int device_access_port, double longitude,
			double latitude, boolean device_encrypted, String name) {
		this.nodeid = nodeid;
		this.device_type = device_type;
		this.id = id;
		this.name = name;
	}

	public int getNodeid() {
		return nodeid;
	}

	public int getDevice_type() {
		return device_type;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
