/*
 * Callback interface for group membership and session events. Group members and groups arrive one
 * item per call, and each list is closed by its matching End callback.
 */
package hcvs.hcvsa;

import hcvs.hcvca.bean.Group;
import hcvs.hcvca.bean.GroupMember;
import hcvs.hcvca.bean.User;

public interface UserSessionEvent {
	
	public void NewUserJoinGroup(User user);
	public void UserQuitGroup(int sessionID, int result);
	
	public void GroupUserStatusChanged(int sessionID, int statusid);
	
	public void  ReturnGroupUserInfo(GroupMember groupMember);
	public void  ReturnGroupUserInfoEnd();
	
	public void  ReturnGroupInfo(Group group);
	public void  ReturnGroupInfoEnd();
	
	public void  ReturnEventInfo(int sessionID, String desUserName);

	
}
