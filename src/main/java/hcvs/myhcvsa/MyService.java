/*
 * Android Service that relays callbacks from the shared HCVSA instance onto the BusProvider event
 * bus. onCreate registers the service on the bus and sets it as HCVSA's system, meeting, monitor,
 * PTT, other, user-session and TP listener. Each forwarding callback then builds a new event
 * object from its arguments, unchanged and in the same order, and posts it, so subscribers choose
 * events by class. Several callbacks have empty bodies and post nothing.
 */
package hcvs.myhcvsa;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelrivex.util.BusProvider;
import com.pelrivex.util.LogUnti;

import hcvs.hcvca.bean.Channel;
import hcvs.hcvca.bean.Depart;
import hcvs.hcvca.bean.Device;
import hcvs.hcvca.bean.Group;
import hcvs.hcvca.bean.GroupMember;
import hcvs.hcvca.bean.MeetingRoom;
import hcvs.hcvca.bean.MessageBroadcast;
import hcvs.hcvca.bean.User;
import hcvs.hcvca.bean.VirtualNode;
import hcvs.hcvsa.MeetingEvent;
import hcvs.hcvsa.MonitorEvent;
import hcvs.hcvsa.OtherEvent;
import hcvs.hcvsa.PTTEvent;
import hcvs.hcvsa.SystemEvent;
import hcvs.hcvsa.TPEvent;
import hcvs.hcvsa.UserSessionEvent;

/**
 * 中转service层
 * 
 */
public class MyService extends Service implements SystemEvent, MeetingEvent,
		MonitorEvent, UserSessionEvent, OtherEvent, PTTEvent, TPEvent {

	/**
	 * Binding gives no IBinder; the service does its work through its HCVSA callbacks and bus
	 * posts, not through a client interface.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUnti.d("MyService onBind");
		return null;
	}

	@Override
	public void onCreate() {
		LogUnti.d("MyService onCreate");
		BusProvider.getInstance().register(this);
		// getHCVSA creates the HCVSA instance on first use, so these setters work even if
		// initMyHCVSA was never called.
		MyHCVSA.getHCVSA().setCMSSystemEventListener(this);
		MyHCVSA.getHCVSA().setMeetingEventListener(this);
		MyHCVSA.getHCVSA().setMonitorEventListener(this);
		MyHCVSA.getHCVSA().setPTTEventListener(this);
		MyHCVSA.getHCVSA().setOtherEventListener(this);
		MyHCVSA.getHCVSA().setUserSessionEventListener(this);
		// The TP callbacks use setTPEvent rather than a set...Listener method, but it likewise
		// takes this service as the target.
		MyHCVSA.getHCVSA().setTPEvent(this);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		LogUnti.d("MyService onDestroy");
		// The bus registration and the HCVSA listeners set in onCreate are undone; the next
		// onCreate sets them again.
		BusProvider.getInstance().unregister(this);
		MyHCVSA.getHCVSA().setCMSSystemEventListener(null);
		MyHCVSA.getHCVSA().setMeetingEventListener(null);
		MyHCVSA.getHCVSA().setMonitorEventListener(null);
		MyHCVSA.getHCVSA().setPTTEventListener(null);
		MyHCVSA.getHCVSA().setOtherEventListener(null);
		MyHCVSA.getHCVSA().setUserSessionEventListener(null);
		MyHCVSA.getHCVSA().setTPEvent(null);
		super.onDestroy();
	}

	@Override
	public void OnCMSReturnDepart(Depart depart) {
		// Each forwarding method has this shape: one new event object per callback, built from the
		// arguments as received and posted at once, with the event class named after the callback
		// unless noted.
		BusProvider.getInstance().post(new OnCMSReturnDepart(depart));
	}

	@Override
	public void OnCMSReturnUser(User user) {
		BusProvider.getInstance().post(new OnCMSReturnUser(user));
	}

	@Override
	public void UserOnline(User user, String ip) {
		BusProvider.getInstance().post(new UserOnline(user, ip));
	}

	@Override
	public void UserOffline(User user) {
		BusProvider.getInstance().post(new UserOffline(user));
	}

	/**
	 * All seven values go through unchanged, in the callback's parameter order, so the
	 * UserSendMessage constructor has to keep that same order.
	 */
	@Override
	public void UserSendMessage(int user_sessionid, int userid, String messageString, int group_msg, String name,
			int fontSize, int fontStyle) {
		BusProvider.getInstance().post(
				new UserSendMessage(user_sessionid, userid, messageString, group_msg, name, fontSize, fontStyle));
	}

	@Override
	public void UserCallInvite(int sessionid, int invite_type, int userid, String name) {
		BusProvider.getInstance().post(new UserCallInvite(sessionid, invite_type, userid, name));
	}

	@Override
	public void UserAcceptCall(int sessionid, int invite_type, int userid, String name) {
		BusProvider.getInstance().post(new UserAcceptCall(sessionid, invite_type, userid, name));
	}

	@Override
	public void UserRejectCall(int sessionid, int invite_type, int userid, String name) {
		BusProvider.getInstance().post(new UserRejectCall(sessionid, invite_type, userid, name));
	}

	@Override
	public void UserBusyCall(int sessionid, int invite_type, int userid, String name) {
		BusProvider.getInstance().post(new UserBusyCall(sessionid, invite_type, userid, name));
	}

	@Override
	public void UserACKCall(int sessionid, int invite_type, int userid, String name) {
		BusProvider.getInstance().post(new UserACKCall(sessionid, invite_type, userid, name));
	}

	@Override
	public void UserHandUpCall(int sessionid, int invite_type, int userid, String name) {
		BusProvider.getInstance().post(new UserHandUpCall(sessionid, invite_type, userid, name));
	}

	@Override
	public void MyAcceptCall(int sessionid, int invite_type, int userid, String name) {
		BusProvider.getInstance().post(new MyAcceptCall(sessionid, invite_type, userid, name));
	}

	@Override
	public void ReturnMeetingRoomInfo(MeetingRoom meetingRoom) {
		BusProvider.getInstance().post(new ReturnMeetingRoomInfo(meetingRoom));
	}

	/**
	 * `new MeetingLoginResult(...)` names the event class in this package, not this method,
	 * because `new` always takes a type. MyHCVSA.meetingLoginResult is not written here;
	 * subscribers get the value only from the event.
	 */
	@Override
	public void MeetingLoginResult(int result) {
		BusProvider.getInstance().post(new MeetingLoginResult(result));
	}

	@Override
	public void MeetingLoginStatus(int status) {
		// As above, MyHCVSA.meetingLoginStatus is left untouched; the status reaches the bus only
		// inside the event.
		BusProvider.getInstance().post(new MeetingLoginStatus(status));
	}

	@Override
	public void MeetingForceQuit() {
		BusProvider.getInstance().post(new MeetingForceQuit());
	}

	@Override
	public void UserInviteMyJoinMeeting(int roomid, String room_name, String user_name) {
		BusProvider.getInstance()
				.post(new UserInviteMyJoinMeeting(roomid, room_name, user_name));
	}

	@Override
	public void OnCMSLoginStatus(int status) {
		BusProvider.getInstance().post(new OnCMSLoginStatus(status));
	}

	@Override
	public void OnCMSLoginResult(int result) {
		BusProvider.getInstance().post(new OnCMSLoginResult(result));
	}

	@Override
	public void OnCMSLoginEnd() {
		BusProvider.getInstance().post(new OnCMSLoginEnd());
	}

	@Override
	public void OnCMSNewVersion(String newversion) {
		BusProvider.getInstance().post(new OnCMSNewVersion(newversion));
	}

	@Override
	public void OnCMSForceUserOffline() {
		BusProvider.getInstance().post(new OnCMSForceUserOffline());
	}

	@Override
	public void OnVTDUConnectInfo(int type, int channelid, String logString) {
		BusProvider.getInstance().post(new OnVTDUConnectInfo(type, channelid, logString));
	}

	/**
	 * Empty body, so group user status changes are received but nothing is posted to the bus.
	 */
	@Override
	public void GroupUserStatusChanged(int sessionID, int statusid) {

	}

	@Override
	public void OnCMSReturnNode(VirtualNode virtualNode) {
		BusProvider.getInstance().post(new OnCMSReturnNode(virtualNode));
	}

	@Override
	public void OnCMSReturnDevice(Device device) {
		BusProvider.getInstance().post(new OnCMSReturnDevice(device));
	}

	@Override
	public void OnCMSReturnChannel(Channel channel) {
		BusProvider.getInstance().post(new OnCMSReturnChannel(channel));
	}

	@Override
	public void StartTalkSucceed() {
		BusProvider.getInstance().post(new StartTalkSucceed());
	}

	@Override
	public void StartTalkFailed() {
		BusProvider.getInstance().post(new StartTalkFailed());
	}

	@Override
	public void ReturnNodeEnd() {
		BusProvider.getInstance().post(new ReturnNodeEnd());
	}

	@Override
	public void ReturnDeviceEnd() {
		BusProvider.getInstance().post(new ReturnDeviceEnd());
	}

	@Override
	public void ReturnChannelEnd() {
		BusProvider.getInstance().post(new ReturnChannelEnd());
	}

	@Override
	public void ReturnDepartEnd() {
		BusProvider.getInstance().post(new ReturnDepartEnd());
	}

	@Override
	public void ReturnUserEnd() {
		BusProvider.getInstance().post(new ReturnUserEnd());
	}

	@Override
	public void ReturnGroupInfo(Group group) {
		BusProvider.getInstance().post(new ReturnGroupInfo(group));
	}

	/**
	 * Unlike ReturnNodeEnd, ReturnDeviceEnd and the other list-end callbacks, nothing is posted
	 * here, so bus subscribers get no end marker for group lists; ReturnGroupUserInfoEnd below is
	 * likewise empty.
	 */
	@Override
	public void ReturnGroupInfoEnd() {

	}

	@Override
	public void ReturnGroupUserInfo(GroupMember user) {
		BusProvider.getInstance().post(new ReturnGroupUserInfo(user));
	}

	@Override
	public void ReturnGroupUserInfoEnd() {

	}

	/**
	 * No event is posted when a user joins a group, and UserQuitGroup below is also empty.
	 */
	@Override
	public void NewUserJoinGroup(User user) {

	}

	@Override
	public void UserQuitGroup(int sessionID, int result) {

	}

	@Override
	public void PTTSendCallResult(int type, int id, int level, int errorid) {
		BusProvider.getInstance().post(new PTTSendCallResult(type, id, level, errorid));
	}

	@Override
	public void PTTUserCall(int type, int level, int send_sessionid, String send_username) {
		BusProvider.getInstance().post(new PTTUserCall(type, level, send_sessionid, send_username));
	}

	@Override
	public void PTTHandUp(int type, int sessionid) {
		BusProvider.getInstance().post(new PTTHandUp(type, sessionid));
	}

	/**
	 * The event class here is OnReturnWebPort, not a same-named class; the short is passed as
	 * received, and OnReturnWebPort.getPort later widens it to an unsigned int.
	 */
	@Override
	public void Return_WebPort(short port) {
		BusProvider.getInstance().post(new OnReturnWebPort(port));
	}

	@Override
	public void OpenAVChannelSucceed(int channelid) {
		BusProvider.getInstance().post(new OpenAVChannelSucceed(channelid));
	}

	@Override
	public void OpenAVChannelFailed(int channelid, int errorid) {
		BusProvider.getInstance().post(new OpenAVChannelFailed(channelid, errorid));
	}

	/**
	 * The two Log.d calls under tag "df" bracket the post; if posting throws, only the first line
	 * reaches the log.
	 */
	@Override
	public void ReturnEventInfo(int event, String strInfo) {
		Log.d("df", "OnReturnWindowInfo 555");
		BusProvider.getInstance().post(new OnReturnEventInfo(event, strInfo));
		Log.d("df", "OnReturnWindowInfo 666");
	}

	/**
	 * Download progress and the PTZ command below are both ignored; neither posts an event.
	 */
	@Override
	public void OnDownloadFileEvent(int event, int per) {

	}

	@Override
	public void OnPTZCommand(int sessionID, int channelNo, short cmd, int speed) {

	}

	/**
	 * pVideoData is forwarded as a plain int, the one extra value OpenAVChannel carries beyond the
	 * four that CloseAVChannel below holds.
	 */
	@Override
	public void OpenAVChannel(int type, int id, int channel, int type2, int pVideoData) {
		BusProvider.getInstance().post(new OpenAVChannel(type, id, channel, type2, pVideoData));
	}

	@Override
	public void CloseAVChannel(int type, int id, int channel, int type2) {
		// As with MeetingLoginResult, `new CloseAVChannel` refers to the event class, whose
		// package-private constructor is reachable from this package.
		BusProvider.getInstance().post(new CloseAVChannel(type, id, channel, type2));
	}

	@Override
	public void StartBroadcastMessage(MessageBroadcast[] messageBroadcasts) {
		// The MessageBroadcast array is handed on as the same reference; this method makes no
		// copy.
		BusProvider.getInstance().post(
				new StartBroadcastMessage(messageBroadcasts));
	}

	@Override
	public void StopBroadcastMessage() {
		BusProvider.getInstance().post(new StopBroadcastMessage());
	}

	@Override
	public void StartBroadcastAudio(int type, int user_sessionid) {
		BusProvider.getInstance().post(new StartBroadcastAudio(type, user_sessionid));
	}

}
