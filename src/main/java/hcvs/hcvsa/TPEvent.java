/*
 * Callback interface for opening and closing audio-video channels. Each call carries an HCVS
 * channel-type code, a channel id, a timeout and a channel handle, and the open call also carries
 * a mainSub value.
 */
package hcvs.hcvsa;

public interface TPEvent {
	
	public static final int HCVS_TYPE_DEVICE_CHANNEL   = 1;
	public static final int HCVS_TYPE_MY_CHANNEL       = 2;
	public static final int HCVS_TYPE_USER_CHANNEL     = 3;             // 个人操作会打开我本地的6通道
	public static final int HCVS_TYPE_WB_CHANNEL       = 4;             // 白板通道
	public static final int HCVS_TYPE_MEETING_CHANNEL  = 5;          // 会议观看他人
	public static final int HCVS_TYPE_ENDPOINT_CHANNEL = 6;    // 远程控制终端用
	public static final int HCVS_TYPE_ZJT_CHANNEL      = 7;          // 指挥调度用
	public static final int HCVS_TYPE_DEVICE_TALK_CHANNEL = 8;      // 设备 语音
	public static final int HCVS_TYPE_TP_CHANNEL		= 9;         //TP Channel
	/**
	 * Broadcast audio uses 100, outside the 1 to 9 range of the other channel types, so any check
	 * by range has to treat it separately.
	 */
	public static final int HCVS_TYPE_BROADCAST_AUDIO = 100;
	
	// ======== 打开音视频通道
	public void OpenAVChannel(int hcvsType,  int channelID, int timeout, int channelHandle, int mainSub);
	
	// ======== 关闭音视频通道
	public void CloseAVChannel(int hcvsType,  int channelID, int timeout, int channelHandle);
	
}
