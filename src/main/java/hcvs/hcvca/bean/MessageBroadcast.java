package hcvs.hcvca.bean;

import java.io.Serializable;

/**
 * 广播文字消息；随Intent传给弹幕服务，所以可序列化
 */
public class MessageBroadcast implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;
	private int startTime; // 秒，0表示不限
	private int stopTime; // 秒，0表示不限

	/**
	 * Built by the native layer: (text, show from, show until), times in epoch seconds.
	 */
	public MessageBroadcast(String message, int startTime, int stopTime) {
		this.message = message;
		this.startTime = startTime;
		this.stopTime = stopTime;
	}

	public String getMessage() {
		return message;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getStopTime() {
		return stopTime;
	}
}
