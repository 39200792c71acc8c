/*
 * Native bindings for the logged-in user's session. They send events and short messages, return
 * the user's own ids and name, and look up users, departments and sessions. They also send call
 * invites with accept, reject, hang-up and busy replies, and read or notify group member state.
 */
package hcvs.hcvsa;

import hcvs.hcvca.bean.Depart;
import hcvs.hcvca.bean.GroupUserInfo;
import hcvs.hcvca.bean.User;

public class UserSessionMoudle {
	
	// ======= 发送一个事件
	public native void SendEvent(int scope, int eventsrc, int eventdes,
			int sender, int desID, int level, String info, String filepath,
			String recordPath);

	// ====== 发送短消息给用户
	public native void SendMessageToUser(int formType, int type,
			String message, int destUserID, int destSessionID);  
	

	// ====== 获取自己的用户信息
	public native int GetMySessionid();

	public native int GetMyUserid();

	public native String GetMyName();

	// ========== 查找部门信息
	public native int FindDepart(Depart pDepart, int notvisible);
	
	public native User FindUser(int userid);

	public native int GetSessionNumberByUserID(int destID);
	
	public native int GetSessionIdByUserID(int destID);

	// ====== 找到session
	public native User FindUserSession(int sessionid);

	// ====== 服务器错误信息
	public native void GetEventInfo();

	public native String GetUserName(int userid);

	public native int GetUserSessionRight(int sessionid);
	
	// ====== 获取部门信息
	public native void RequestGetDepartInfo(int departid);

	// ========= 轻量级、指挥调度、会议发送操作
	public native void SendCallInviteToUser(int destuserId, int type);

	// ====寻呼邀请码
	public native void SendCallInviteToUserByAccount(String account, int type);

	/**
	 * The reject, accept, hang-up and busy calls each take a destination id and a type.
	 */
	public native void OnMyRejectCall(int destID, int type);

	public native void OnMyAcceptCall(int destID, int type);

	public native void OnMyCallHandUp(int destID, int type);

	public native void SendCallBusyToUser(int destID, int type);

	// ===== 处理组成员状态信息
	public native int GetGroupUserNumber();

	/**
	 * Returns member states as GroupUserInfo objects; GetGroupUserNumber reports the count through
	 * a separate native call.
	 */
	public native GroupUserInfo[] GetAllGroupUserInfo();

	// ===== 请求获取GroupUser信息
	public native void RequestGroupUserInfo();

	public native void NotifyQuitGroupUser(int destID, int type);

	/**
	 * Each of the three send-notify calls takes a target id and an int b, not a boolean.
	 */
	public native void NotifySendGroupUserAudio(int destId, int b);

	public native void NotifySendGroupUserTP(int destId, int b);

	public native void NotifySendGroupUserAV(int destId, int b);

	/**
	 * destChannel is a Java char, a 16-bit unsigned value, not a byte.
	 */
	public native void NotifyOpenUserTPChannelInMeeting(int destId, char destChannel);

	public native User FindUserByAccount(String account);
	
	
}
