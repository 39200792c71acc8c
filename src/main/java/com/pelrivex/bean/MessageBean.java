/*
 * Carries one message entry: an object id, a type, a name, a time kept as text, a description, a
 * device type and an unread count. It implements Serializable with a fixed serialVersionUID, so
 * instances can be written out and read back by Java serialization.
 */
package com.pelrivex.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {
	/**
	 * A fixed id lets serialized copies match this class by this number instead of by an id
	 * computed from its members.
	 */
	private static final long serialVersionUID = 1L;
	private int objId;
	private int type;
	private String newsName;
	/**
	 * The time is held only as a string, so this class does no date parsing or formatting.
	 */
	private String newsTimeString;
	private String newsDescription;
	private int deviceType;
	private int newsCount;   ////未读新闻数

	/**
	 * newsCount is not a constructor argument; every new instance starts it at 0, and only
	 * setNewsCount changes it afterwards.
	 */
	public MessageBean(int objId, int type, String newsName, String newsTimeString, String newsDescription, int deviceType) {
		this.objId = objId;
		this.type = type;
		this.newsName = newsName;
		this.newsTimeString = newsTimeString;
		this.newsDescription = newsDescription;
		this.deviceType = deviceType;
		this.newsCount = 0;
	}

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}


	public String getNewsName() {
		return newsName;
	}

	public void setNewsName(String newsName) {
		this.newsName = newsName;
	}

	public String getNewsTimeString() {
		return newsTimeString;
	}

	public void setNewsTimeString(String newsTimeString) {
		this.newsTimeString = newsTimeString;
	}

	public String getNewsDescription() {
		return newsDescription;
	}

	public void setNewsDescription(String newsDescription) {
		this.newsDescription = newsDescription;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getNewsCount() {
		return newsCount;
	}

	public void setNewsCount(int newsCount) {
		this.newsCount = newsCount;
	}
}
