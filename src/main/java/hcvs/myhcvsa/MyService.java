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
	 * Returning null gives binders no interface; SDK callbacks reach the app only through the bus.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUnti.d("MyService onBind");
		return null;
	}

	/**
	 * Calling getHCVSA here creates the shared HCVSA if nothing has created it yet.
	 */
	@Override
	public void onCreate() {
		LogUnti.d("MyService onCreate");
		BusProvider.getInstance().register(this);
		// This service becomes every listener on the single shared HCVSA, so each SDK event below
		// arrives here first.
		MyHCVSA.getHCVSA().setCMSSystemEventListener(this);
		MyHCVSA.getHCVSA().setMeetingEventListener(this);
		MyHCVSA.getHCVSA().setMonitorEventListener(this);
		MyHCVSA.getHCVSA().setPTTEventListener(this);
		MyHCVSA.getHCVSA().setOtherEventListener(this);
		MyHCVSA.getHCVSA().setUserSessionEventListener(this);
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

	/**
	 * Each callback below wraps its arguments in the same order into an event object, mostly of
	 * matching name, and posts it on the bus.
	 */
	@Override
	public void OnCMSReturnDepart(Depart depart) {
		BusProvider.getInstance().post(new OnCMSReturnDepart(depart));
	}

	@Override
	public void OnCMSReturnUser(User user) {
		BusProvider.getInstance().post(new OnCMSReturnUser(user));
	}

	@Override
	public void UserOnline(User user, String s) {
		BusProvider.getInstance().post(new UserOnline(user, s));
	}

	@Override
	public void UserOffline(User user) {
		BusProvider.getInstance().post(new UserOffline(user));
	}

	/**
	 * All seven values go into UserSendMessage in the order received, unchanged.
	 */
	@Override
	public void UserSendMessage(int i, int i1, String s, int i2, String s1,
			int i3, int i4) {
		BusProvider.getInstance().post(
				new UserSendMessage(i, i1, s, i2, s1, i3, i4));
	}

	@Override
	public void UserCallInvite(int i, int i1, int i2, String s) {
		BusProvider.getInstance().post(new UserCallInvite(i, i1, i2, s));
	}

	@Override
	public void UserAcceptCall(int i, int i1, int i2, String s) {
		BusProvider.getInstance().post(new UserAcceptCall(i, i1, i2, s));
	}

	@Override
	public void UserRejectCall(int i, int i1, int i2, String s) {
		BusProvider.getInstance().post(new UserRejectCall(i, i1, i2, s));
	}

	@Override
	public void UserBusyCall(int i, int i1, int i2, String s) {
		BusProvider.getInstance().post(new UserBusyCall(i, i1, i2, s));
	}

	@Override
	public void UserACKCall(int i, int i1, int i2, String s) {
		BusProvider.getInstance().post(new UserACKCall(i, i1, i2, s));
	}

	@Override
	public void UserHandUpCall(int i, int i1, int i2, String s) {
		BusProvider.getInstance().post(new UserHandUpCall(i, i1, i2, s));
	}

	@Override
	public void MyAcceptCall(int i, int i1, int i2, String s) {
		BusProvider.getInstance().post(new MyAcceptCall(i, i1, i2, s));
	}

	@Override
	public void ReturnMeetingRoomInfo(MeetingRoom meetingRoom) {
		BusProvider.getInstance().post(new ReturnMeetingRoomInfo(meetingRoom));
	}

	/**
	 * The method shares its name with the event class; new here builds this package's
	 * MeetingLoginResult.
	 */
	@Override
	public void MeetingLoginResult(int i) {
		BusProvider.getInstance().post(new MeetingLoginResult(i));
	}

	@Override
	public void MeetingLoginStatus(int i) {
		BusProvider.getInstance().post(new MeetingLoginStatus(i));
	}

	/**
	 * Posts a data-free MeetingForceQuit event; the class, not the method, is constructed here.
	 */
	@Override
	public void MeetingForceQuit() {
		BusProvider.getInstance().post(new MeetingForceQuit());
	}

	@Override
	public void UserInviteMyJoinMeeting(int i, String s, String s1) {
		BusProvider.getInstance()
				.post(new UserInviteMyJoinMeeting(i, s, s1));
	}

	@Override
	public void OnCMSLoginStatus(int i) {
		BusProvider.getInstance().post(new OnCMSLoginStatus(i));
	}

	@Override
	public void OnCMSLoginResult(int i) {
		BusProvider.getInstance().post(new OnCMSLoginResult(i));
	}

	@Override
	public void OnCMSLoginEnd() {
		BusProvider.getInstance().post(new OnCMSLoginEnd());
	}

	@Override
	public void OnCMSNewVersion(String s) {
		BusProvider.getInstance().post(new OnCMSNewVersion(s));
	}

	@Override
	public void OnCMSForceUserOffline() {
		BusProvider.getInstance().post(new OnCMSForceUserOffline());
	}

	@Override
	public void OnVTDUConnectInfo(int i, int i1, String s) {
		BusProvider.getInstance().post(new OnVTDUConnectInfo(i, i1, s));
	}

	@Override
	public void GroupUserStatusChanged(int i, int i1) {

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

	/**
	 * These end callbacks carry no data, so the posted events are markers only.
	 */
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

	@Override
	public void NewUserJoinGroup(User user) {

	}

	@Override
	public void UserQuitGroup(int i, int i1) {

	}

	@Override
	public void PTTSendCallResult(int i, int i1, int i2, int i3) {
		BusProvider.getInstance().post(new PTTSendCallResult(i, i1, i2, i3));
	}

	@Override
	public void PTTUserCall(int i, int i1, int i2, String s) {
		BusProvider.getInstance().post(new PTTUserCall(i, i1, i2, s));
	}

	@Override
	public void PTTHandUp(int i, int i1) {
		BusProvider.getInstance().post(new PTTHandUp(i, i1));
	}

	/**
	 * The SDK gives the port as a short; OnReturnWebPort widens it to int on read.
	 */
	@Override
	public void Return_WebPort(short i) {
		BusProvider.getInstance().post(new OnReturnWebPort(i));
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
	 * The event is posted between the two debug logs, so seeing both means post returned.
	 */
	@Override
	public void ReturnEventInfo(int event, String strInfo) {
		Log.d("df", "OnReturnWindowInfo 555");
		BusProvider.getInstance().post(new OnReturnEventInfo(event, strInfo));
		Log.d("df", "OnReturnWindowInfo 666");
	}

	@Override
	public void OnDownloadFileEvent(int event, int per) {

	}

	@Override
	public void OnPTZCommand(int obj, int channel, short command, int extra1) {

	}

	/**
	 * Argument order must match the OpenAVChannel constructor: type, id, channel, type2,
	 * pVideoData.
	 */
	@Override
	public void OpenAVChannel(int i, int i1, int i2, int i3, int i4) {
		BusProvider.getInstance().post(new OpenAVChannel(i, i1, i2, i3, i4));
	}

	/**
	 * CloseAVChannel here is the event class in this package, built from the four arguments in
	 * order.
	 */
	@Override
	public void CloseAVChannel(int i, int i1, int i2, int i3) {
		BusProvider.getInstance().post(new CloseAVChannel(i, i1, i2, i3));
	}

	@Override
	public void StartBroadcastMessage(MessageBroadcast[] messageBroadcasts) {
		BusProvider.getInstance().post(
				new StartBroadcastMessage(messageBroadcasts));
	}

	@Override
	public void StopBroadcastMessage() {
		BusProvider.getInstance().post(new StopBroadcastMessage());
	}

	@Override
	public void StartBroadcastAudio(int i, int i1) {
		BusProvider.getInstance().post(new StartBroadcastAudio(i, i1));
	}

}
