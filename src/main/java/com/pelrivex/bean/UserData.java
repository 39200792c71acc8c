/*
 * Pairs a user name with that user's list of MessageBean entries, plus stream and display type
 * ints. It implements Serializable, and MessageBean is Serializable too.
 */
package com.pelrivex.bean;

import java.io.Serializable;
import java.util.List;

public class UserData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userName;
	private List<MessageBean>  messageList;
	private int streamType;
	private int displayType;

	/**
	 * Leaves the name and list null and both ints at 0.
	 */
	public UserData() {}
	/**
	 * The list reference is stored as passed, so later changes the caller makes to that list show
	 * through getMessageList.
	 */
	public UserData(String userName, List<MessageBean> messageList) {
		this.userName = userName;
		this.messageList = messageList;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public List<MessageBean> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<MessageBean> messageList) {
		this.messageList = messageList;
	}
}
