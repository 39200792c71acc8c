/*
 * Listener for meeting-module callbacks: organisation and user lists, presence, text messages,
 * each step of a call, room info, login, invitations and forced quit. ReturnDepartEnd and
 * ReturnUserEnd take no arguments, so the call itself is the whole signal.
 */
package hcvs.hcvsa;

import hcvs.hcvca.bean.Depart;
import hcvs.hcvca.bean.MeetingRoom;
import hcvs.hcvca.bean.User;

/**
 * 会议模块事件：组织和用户、消息、呼叫、会议室
 */
public interface MeetingEvent {

	public void OnCMSReturnDepart(Depart depart);

	public void OnCMSReturnUser(User user);

	/**
	 * deviceId is passed as a String next to the User.
	 */
	public void UserOnline(User user, String deviceId);

	public void UserOffline(User user);

	/**
	 * Seven values per message: sender, receiver, text, group flag, nickname and two font ints.
	 */
	public void UserSendMessage(int sender, int receiver, String message, int group_msg,
			String nick_name, int fontSize, int fontStyle);

	/**
	 * Every call-step callback from here down takes the same four values: group id, call type,
	 * called id, and the caller id as text.
	 */
	public void UserCallInvite(int group_id, int call_type, int called, String caller_id);

	public void UserAcceptCall(int group_id, int call_type, int called, String caller_id);

	public void UserRejectCall(int group_id, int call_type, int called, String caller_id);

	public void UserBusyCall(int group_id, int call_type, int called, String caller_id);

	public void UserACKCall(int group_id, int call_type, int called, String caller_id);

	public void UserHandUpCall(int group_id, int call_type, int called, String caller_id);

	public void MyAcceptCall(int group_id, int call_type, int called, String caller_id);

	public void ReturnMeetingRoomInfo(MeetingRoom room);

	/**
	 * Result and status are separate callbacks, each with a single int code.
	 */
	public void MeetingLoginResult(int result);

	public void MeetingLoginStatus(int status);

	public void UserInviteMyJoinMeeting(int meeting_id, String meeting_name, String orig_name);

	public void MeetingForceQuit();

	public void ReturnDepartEnd();

	public void ReturnUserEnd();
}
