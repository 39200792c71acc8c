/*
 * Listener for meeting-control callbacks: organisation and member lists, members going online or
 * offline, encoding options, video layout windows, and audio and video switches per window or per
 * user. An implementer must write a body for every method, because the interface gives no default
 * bodies.
 */
package hcvs.hcvsa;

import hcvs.hcvca.bean.MCUMixVideoWindow;

/**
 * 会议控制事件
 */
public interface MeetingControlEvent {

	public void ReturnMeetingDepart(int id, int parentId, String parentName);

	public void ReturnMeetingMember(int orgId, int userId, int userType, String userName);

	public void NotifyMeetingMemberOnline(int orgId, int userId, int userType, int opType);

	public void NotifyMeetingMemberOffline(int userId);

	/**
	 * Codec, resolution and audio options arrive as int arrays, so a change in their layout
	 * changes every implementer.
	 */
	public void OnReturnEncodeInfo(int video_encode, int[] videoCodec, int[] videoResolution,
			int[] audioCodec, int[] audioRate);

	public void OnReturnVWLInfo(int index_num, int start_index, int index_count);

	public void OnVideoLoop(boolean open);

	public void OnVideoBestir(boolean open);

	public void OnAllUserWaveInOpen(boolean open);

	public void OnAllUserWaveOutOpen(boolean open);

	public void OnVmlTypeChanged(int value);

	public void OnVmlTypeShowNameChanged(boolean show);

	public void OnVmlTypeShowVolChanged(boolean show);

	/**
	 * The whole window set of the mixed video arrives in one call, as an array.
	 */
	public void OnReturnWindowInfo(MCUMixVideoWindow[] windows);

	/**
	 * windowindex is the same window number used by the close, fullscreen and mute callbacks
	 * below.
	 */
	public void OnNotifyOpenDeviceChannel(int windowindex, int channel);

	public void OnNotifyCloseWindow(int windowindex);

	public void OnNotifyWindowFullscreen(int windowindex);

	public void OnNotifyWindowMute(int windowindex, boolean ismute);

	public void OnNotifyOpenVideoType(int nMonIndex);

	public void OnNotifyUserWaveInOpen(int userID, boolean open);

	public void OnNotifyUserWaveOutOpen(int userID, boolean open);
}
