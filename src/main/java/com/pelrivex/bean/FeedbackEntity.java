package com.pelrivex.bean;

/**
 * 一条聊天记录
 */
public class FeedbackEntity {

	private String name;
	private String date;
	private String text;
	/** true为收到的消息，false为自己发送的消息 */
	private boolean msgType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
