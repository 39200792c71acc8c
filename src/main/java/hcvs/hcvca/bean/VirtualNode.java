/*
 * Node of the monitoring tree: id and parentid link each node to its parent, name is fixed at
 * construction, and the device and channel counts are filled in afterwards through setters.
 */
package hcvs.hcvca.bean;

/**
 * 监控树节点
 */
public class VirtualNode {

	private int id;
	private int parentid;
	private String name;
	/**
	 * 0 until setDevice_number is called; the constructor leaves it unset.
	 */
	private int device_number;
	/**
	 * Likewise 0 until setChannel_number is called.
	 */
	private int channel_number;

	/**
	 * (node id, parent node id, the node's own name)
	 */
	public VirtualNode(int id, int parentid, String name) {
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

	public int getDevice_number() {
		return device_number;
	}

	public void setDevice_number(int device_number) {
		this.device_number = device_number;
	}

	public int getChannel_number() {
		return channel_number;
	}

	public void setChannel_number(int channel_number) {
		this.channel_number = channel_number;
	}
}
