/*
 * Plain data holder for one device channel: its id, owning device id, device type, channel type
 * and number, longitude, latitude and name. Values come from the eleven-argument constructor or
 * the setters. The no-argument constructor leaves the numbers at 0 and the name null.
 */
package hcvs.hcvca.bean;

/**
 * 设备通道
 */
public class Channel {

	private int id;
	private int deviceid;
	private int device_type; // 所属设备的类型
	private int type; // 通道类型
	private int channel; // 通道号
	/**
	 * Coordinates are stored exactly as passed, with no range check.
	 */
	private double lon;
	private double lat;
	private String name;

	public Channel() {
	}

	/**
	 * The record carries no device type: getDevice_type() stays 0 until setDevice_type(). Mode,
	 * encoding, ip and port are not kept, nothing reads them.
	 */
	public Channel(int id, int deviceid, int type, int channel, int channel_mode,
			int channel_encoding, int device_access_ip, int device_access_port, double lon,
			double lat, String name) {
		this.id = id;
		this.deviceid = deviceid;
		this.type = type;
		this.channel = channel;
		this.lon = lon;
		this.lat = lat;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(int deviceid) {
		this.deviceid = deviceid;
	}

	public int getDevice_type() {
		return device_type;
	}

	/**
	 * This is the only way to set device_type, which neither constructor fills.
	 */
	public void setDevice_type(int device_type) {
		this.device_type = device_type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
