/*
 * Native bindings for meeting rooms: join a room with an id and a password, exit, request one
 * section of the meeting list, and query meeting state.
 */
package hcvs.hcvsa;

public class MeetingMoudle {
	
	// ====== 加入会议室
	public native void JoinMeetingRoom(int roomId, String pass);

	// ====== 离开会议
	public native void ExitMeetingRoom();

	// ====== 请求section 页数据
	public native void RequestMeetingList(int section);
	
	public native boolean IsOpenMeetingExtChannel();

	public native boolean IsMeeting();

}
