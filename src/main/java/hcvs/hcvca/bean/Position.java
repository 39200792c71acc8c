/*
 * Location point of a user or device, made in two ways: by the native layer through the
 * five-argument constructor, or by Jackson through the empty constructor and the setters, with
 * unknown JSON properties skipped.
 */
package hcvs.hcvca.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 位置点；也由Jackson从定位服务的JSON读出（值为字符串，按属性类型转换）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Position {

	private int type; // 0用户，1设备
	private int objectid;
	/**
	 * The five-argument constructor leaves this at 0; only setAddtime fills it.
	 */
	private int addtime; // 秒
	private double lon;
	private double lat;

	/**
	 * Jackson needs this: it creates the object empty, then calls the setter for each matching
	 * property.
	 */
	public Position() {
	}

	/**
	 * (type, object id, lon, lat, state); the point's state is not kept, nothing reads it.
	 */
	public Position(int type, int objectid, double lon, double lat, int state) {
		this.type = type;
		this.objectid = objectid;
		this.lon = lon;
		this.lat = lat;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getObjectid() {
		return objectid;
	}

	public void setObjectid(int objectid) {
		this.objectid = objectid;
	}

	public int getAddtime() {
		return addtime;
	}

	public void setAddtime(int addtime) {
		this.addtime = addtime;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}
}
