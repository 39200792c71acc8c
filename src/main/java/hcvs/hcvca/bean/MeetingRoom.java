package hcvs.hcvca.bean;

/**
 * 会议室
 */
public class MeetingRoom {

	private int id;
	private int onlineNumber;
	private int isPassword; // 非0表示需要密码
	private String roomName;
	private String hostName;

	/** (room id, online count, has password, recordable (not kept), room name, host name); HCVSA's callback passes the first two swapped. */
	public MeetingRoom(int id, int onlineNumber, int isPassword, int recordable, String roomName,
			String hostName) {
		this.id = id;
		this.onlineNumber = onlineNumber;
		this.isPassword = isPassword;
		this.roomName = roomName;
		this.hostName = hostName;
	}

	public int getId() {
		return id;
	}

	public int getOnlineNumber() {
		return onlineNumber;
	}

	public int getIsPassword() {
		return isPassword;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getHostName() {
		return hostName;
	}
}
