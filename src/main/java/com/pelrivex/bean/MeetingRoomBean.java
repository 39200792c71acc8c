/*
 * Holds one meeting room's number, online count, password flag, name and host name as a plain
 * mutable value object. The constructor sets every field, and each setter overwrites one field
 * without checks.
 */
package com.pelrivex.bean;

public class MeetingRoomBean {
	/**
	 * MEETING_TYPE is a class-wide constant; no field or method in this class reads it.
	 */
	public static final int MEETING_TYPE = 5;
	private int roomId; //房间号码
	private int onlineNumber; //在线人数
	/**
	 * isPassword is an int, not a boolean, so this class puts no limit on its value and returns it
	 * exactly as stored.
	 */
	private int isPassword;//房间是否有密码
	private String roomName; //房间名称
	private String hostName; //主持人的名字
	
	/**
	 * Arguments are stored as given; null names are accepted and the getters return them as null.
	 */
	public MeetingRoomBean(int roomId, int onlineNumber, int isPassword, String roomName, String hostName) {
		this.roomId = roomId;
		this.onlineNumber = onlineNumber;
		this.isPassword = isPassword;
		this.roomName = roomName;
		this.hostName = hostName;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getOnlineNumber() {
		return onlineNumber;
	}

	public void setOnlineNumber(int onlineNumber) {
		this.onlineNumber = onlineNumber;
	}

	public int getIsPassword() {
		return isPassword;
	}

	public void setIsPassword(int isPassword) {
		this.isPassword = isPassword;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	
}
