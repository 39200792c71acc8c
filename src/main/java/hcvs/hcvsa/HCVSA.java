/*
 * Bridges a set of native CMS client libraries to Java: native code calls the private callbacks
 * here, which turn primitive arguments into bean objects and pass them to whichever listener is
 * registered for that kind of event. Command-data notifications, for both CMS and whiteboard
 * traffic, are not parsed on the calling thread; they are posted as Messages to a Handler built in
 * the constructor, which later runs the parsing on its own Looper thread. Six modules are built
 * eagerly in the constructor and three more lazily by their getters. OnCMSCreate or OnCMSCreate2
 * creates the native environment and, in AudioTrack mode, opens a Java-side AudioPlay;
 * OnCMSDestroy tears down both.
 */
package hcvs.hcvsa;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hcvs.audio.AudioPlay;
import hcvs.hcvca.bean.Channel;
import hcvs.hcvca.bean.Depart;
import hcvs.hcvca.bean.Device;
import hcvs.hcvca.bean.Group;
import hcvs.hcvca.bean.GroupMember;
import hcvs.hcvca.bean.MCUMixVideoWindow;
import hcvs.hcvca.bean.MeetingRoom;
import hcvs.hcvca.bean.MessageBroadcast;
import hcvs.hcvca.bean.PathRecord;
import hcvs.hcvca.bean.Position;
import hcvs.hcvca.bean.User;
import hcvs.hcvca.bean.VirtualNode;
import hcvs.hcvca.bean.whiteboard.WBLineObj;
import hcvs.hcvca.bean.whiteboard.WBPenObj;
import hcvs.hcvca.bean.whiteboard.WBRectObj;

import java.util.ArrayList;

/**
 * cms外部接口类
 */
public class HCVSA {
    public static final int HCVS_VIDEO_MUTE = 1;
    public static final int HCVS_VIDEO_NOT_MUTE = 0;
    /**
     * Private message codes for myHandler. handleMessage switches on msg.what, so these two values
     * must stay distinct from each other; they are only used inside this class.
     */
    private static final int ON_CMS_COMMANDDATA = 101;
    private static final int ON_RECV_WB_SERVER_COMMAND_DATA = 99;
    /**
     * PTZ command codes: each continuous command in the 101 to 115 range has a stop code exactly
     * 100 higher, for example TB_CMD_LEFT 103 is ended by TB_CMD_STOP_LEFT 203 and TB_CMD_AUTO 111
     * by TB_CMD_STOP_AUTO 211.
     */
    public static final int TB_CMD_AUTO = 111;
    /**
     * Numbered open/close pairs use consecutive codes, open odd and close the next even value:
     * OPEN_1 5 with CLOSE_1 6, OPEN_2 7 with CLOSE_2 8, up to OPEN_4 11 with CLOSE_4 12.
     */
    public static final int TB_CMD_CLOSE_1 = 6;
    public static final int TB_CMD_CLOSE_2 = 8;
    public static final int TB_CMD_CLOSE_3 = 10;
    public static final int TB_CMD_CLOSE_4 = 12;
    public static final int TB_CMD_DF = 106;
    public static final int TB_CMD_DN = 105;
    public static final int TB_CMD_DOWN = 102;
    /**
     * Preset codes take the lowest values, set preset 1 and go to preset 2, so they never overlap
     * the 5 to 12 or 101 to 215 ranges.
     */
    public static final int TB_CMD_DO_PREPOINT = 2;
    public static final int TB_CMD_FB = 108;
    public static final int TB_CMD_FS = 107;
    public static final int TB_CMD_HB = 110;
    public static final int TB_CMD_HS = 109;
    public static final int TB_CMD_LEFT = 103;
    public static final int TB_CMD_LEFT_DOWN = 113;
    public static final int TB_CMD_LEFT_UP = 112;
    public static final int TB_CMD_OPEN_1 = 5;
    public static final int TB_CMD_OPEN_2 = 7;
    public static final int TB_CMD_OPEN_3 = 9;
    public static final int TB_CMD_OPEN_4 = 11;
    public static final int TB_CMD_RIGHT = 104;
    public static final int TB_CMD_RIGHT_DOWN = 115;
    public static final int TB_CMD_RIGHT_UP = 114;
    public static final int TB_CMD_SET_PREPOINT = 1;
    public static final int TB_CMD_STOP_AUTO = 211;
    public static final int TB_CMD_STOP_DF = 206;
    public static final int TB_CMD_STOP_DN = 205;
    public static final int TB_CMD_STOP_DOWN = 202;
    public static final int TB_CMD_STOP_FB = 208;
    public static final int TB_CMD_STOP_FS = 207;
    public static final int TB_CMD_STOP_HB = 210;
    public static final int TB_CMD_STOP_HS = 209;
    public static final int TB_CMD_STOP_LEFT = 203;
    public static final int TB_CMD_STOP_LEFT_DOWN = 213;
    public static final int TB_CMD_STOP_LEFT_UP = 212;
    public static final int TB_CMD_STOP_RIGHT = 204;
    public static final int TB_CMD_STOP_RIGHT_DOWN = 215;
    public static final int TB_CMD_STOP_RIGHT_UP = 214;
    public static final int TB_CMD_STOP_UP = 201;
    public static final int TB_CMD_UP = 101;
    /**
     * Stream types run main 0, sub 1, phone 2; the private TB_STREAM_TYPE_NUMBER of 3 equals how
     * many there are, so a valid type t satisfies 0 <= t < 3.
     */
    public static final int TB_STREAM_TYPE_MAIN = 0;
    private static final int TB_STREAM_TYPE_NUMBER = 3;
    public static final int TB_STREAM_TYPE_PHONE = 2;
    public static final int TB_STREAM_TYPE_SUB = 1;

    static {
        // Runs once when the class is first initialized, so every native method below is bound
        // before any instance exists; if any of the six libraries cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and class initialization fails.
        System.loadLibrary("TBBase");
        System.loadLibrary("TBTeam");
        System.loadLibrary("TBVtdu");

        System.loadLibrary("AVBase");
        System.loadLibrary("CMSSession");
        System.loadLibrary("CMSClient");
    }

    /**
     * Receives the command-data notifications that native callbacks post; assigned once in the
     * constructor and never replaced.
     */
    private Handler myHandler = null;
    /**
     * Created only by OnCMSCreate or OnCMSCreate2 when AudioPlay is in AudioTrack mode;
     * OnCMSDestroy closes it and resets it to null, so the next create builds a new player.
     */
    private AudioPlay m_AudioPlay = null;
    //会议控制接口
    private MeetingControl meetingControl = null;
    //会议接口
    private MeetingMoudle meetingMoudle = null;
    //视频监控接口
    private MonitorMoudle monitorMoudle = null;
    //会话接口
    private UserSessionMoudle userSessionMoudle = null;
    //PTT
    private PTTMoudle pttMoudle = null;
    //地图接口
    private MapMoudle mapMoudle = null;
    //TP
    private PhoneDBMoudle phoneDBMoudle = null;
    /**
     * tpMoudle, phoneDBMoudle and whiteBoardMoudle stay null until their getters are first called,
     * because the constructor does not build them.
     */
    private TPMoudle tpMoudle = null;
    //白板
    private WhiteBoardMoudle whiteBoardMoudle = null;

    /**
     * Each listener field below holds at most one registration; a setter replaces the previous
     * one, and every callback that reads a field returns without action while it is null, so
     * events that arrive before registration are lost, not queued.
     */
    private SystemEvent cmsSystemEvent = null; // CMS系统事件
    private MonitorEvent monitorEvent = null; // 监控模块事件
    private MeetingEvent meetingEvent = null; // 会议模块事件
    private MeetingControlEvent meetingControlEvent = null; // 会议控制事件
    /**
     * Besides extension events, this listener also receives the web port, PTZ requests and the
     * text and audio broadcast callbacks.
     */
    private OtherEvent otherEvent = null;//电站接口
    private PTTEvent pttEvent = null;
    private MapEvent mapEvent = null;
    private UserSessionEvent userSessionEvent = null;//会话模块
    private WhiteBoardEvent whiteBoardEvent = null;//白板模块
    private TPEvent tpEvent = null;//TP模块
    private InputKeyEvent inputKeyEvent = null; //外部输入设备接口

    public HCVSA() {
        // The no-argument Handler binds to the Looper of the constructing thread, so HCVSA must be
        // created on a thread that has a Looper, such as the main thread, or the constructor
        // throws; handleMessage then always runs on that thread.
        myHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ON_CMS_COMMANDDATA:
                        // The native command parser runs here, on the Handler thread, and not
                        // inside the native callback that posted the message.
                        ProcessCMSCommand();
                        break;
                    case ON_RECV_WB_SERVER_COMMAND_DATA:
                        // The whiteboard module is created lazily by getWhiteBoardMoudle, so
                        // whiteboard command data that arrives before that getter has been called
                        // is dropped here.
                        if (null != whiteBoardMoudle) {
                            whiteBoardMoudle.ProcessCommandData();
                        }
                        break;
                }
            }
        };

        // These six are created eagerly; the phone, TP and whiteboard modules are deferred to
        // their getters.
        meetingControl = new MeetingControl();
        meetingMoudle = new MeetingMoudle();
        monitorMoudle = new MonitorMoudle();
        userSessionMoudle = new UserSessionMoudle();
        pttMoudle = new PTTMoudle();
        mapMoudle = new MapMoudle();
    }

    /**
     * 获取会议控制接口
     */
    public MeetingControl getMeetingControlMoudle() {
        // Returns the instance built in the constructor, so every caller shares the same object.
        return meetingControl;
    }

    /**
     * 获取会议接口
     */
    public MeetingMoudle getMeetingMoudle() {
        return meetingMoudle;
    }

    /**
     * 获取监控接口
     */
    public MonitorMoudle getMonitorMoudle() {
        return monitorMoudle;
    }

    /**
     * 获取会话接口
     */
    public UserSessionMoudle getUserSessionMoudle() {
        return userSessionMoudle;
    }


    /**
     * 获取电话接口模块
     */
    public PhoneDBMoudle getPhoneDBMoudle() {

        // Built on the first call and cached, so later calls return the same instance.
        if (phoneDBMoudle == null) {
            phoneDBMoudle = new PhoneDBMoudle();
        }

        return phoneDBMoudle;
    }

    /**
     * 获取TP接口模块
     */
    public TPMoudle getTPMoudle() {

        if (tpMoudle == null) {
            tpMoudle = new TPMoudle();
        }

        return tpMoudle;
    }

    public MapMoudle getMapMoudle() {
        // mapMoudle is already set by the constructor, so this normally returns that instance; a
        // new one is made only while the field is null.
        if (mapMoudle == null) {
            mapMoudle = new MapMoudle();
        }

        return mapMoudle;
    }

    /**
     * 获取白板接口模块
     */
    public WhiteBoardMoudle getWhiteBoardMoudle() {

        // Calling this getter is what turns on whiteboard command processing, because the handler
        // skips ProcessCommandData while this field is null.
        if (whiteBoardMoudle == null) {
            whiteBoardMoudle = new WhiteBoardMoudle();
        }

        return whiteBoardMoudle;
    }

    public PTTMoudle getPTTMoudle() {
        // Like getMapMoudle, this returns the constructor's instance unless the field is null.
        if (pttMoudle == null) {
            pttMoudle = new PTTMoudle();
        }

        return pttMoudle;
    }

    /**
     * 设置CMS系统事件响应
     */
    public void setCMSSystemEventListener(SystemEvent listener) {
        // Passing null unregisters the listener: the system callbacks then return immediately.
        cmsSystemEvent = listener;
    }

    /**
     * 设置视频监控事件响应
     */
    public void setMonitorEventListener(MonitorEvent listener) {
        monitorEvent = listener;
    }

    /**
     * 设置会议事件响应
     */
    public void setMeetingEventListener(MeetingEvent listener) {
        // Also drives the depart and user lists, presence changes, text messages, call signalling
        // and meeting-room events.
        meetingEvent = listener;
    }

    /**
     * 设置会议控制事件响应
     */
    public void setMeetingControlEventListener(MeetingControlEvent listener) {
        // Receives meeting membership, MCU encode and window info, and the per-window and per-user
        // audio/video notifications.
        meetingControlEvent = listener;
    }

    /**
     * 设置其他扩展事件响应(电站等)
     *
     * @param listener
     */
    public void setOtherEventListener(OtherEvent listener) {
        // Besides extension events, this listener gets Return_WebPort, OnPTZCommand, and the
        // start/stop broadcast callbacks.
        this.otherEvent = listener;
    }

    /**
     * 对讲事件
     *
     * @param listener
     */
    public void setPTTEventListener(PTTEvent listener) {
        this.pttEvent = listener;
    }

    public void setMapEventListener(MapEvent listtener) {
        this.mapEvent = listtener;
    }

    public void setUserSessionEventListener(UserSessionEvent listener) {
        this.userSessionEvent = listener;
    }

    /**
     * 设置白板事件
     *
     * @param listener 白板事件
     */
    public void setWhiteBoardEventListner(WhiteBoardEvent listener) {
        this.whiteBoardEvent = listener;
    }

    /**
     * tp事件
     *
     * @param listener
     */
    public void setTPEvent(TPEvent listener) {
        this.tpEvent = listener;
    }

    public void setInputKeyEventListener(InputKeyEvent listener) {
        this.inputKeyEvent = listener;
    }

    /**
     * JNI调用接口：命令数据触发
     */
    private void OnCMSCommandData(int cmd) {
        // Wraps the command code in a Message (what ON_CMS_COMMANDDATA, arg1 cmd) and returns at
        // once, so the native thread is not held while the Handler later runs ProcessCMSCommand.
        Message msg = new Message();
        msg.what = ON_CMS_COMMANDDATA;
        msg.arg1 = cmd;
        myHandler.sendMessage(msg);
    }

    /**
     * JNI调用接口：CMS登录状态
     */
    private void OnCMSLoginStatus(int status) {
        // This private method has no Java caller in this class, so any caller must look it up by
        // name and signature; renaming it or changing its parameters breaks that lookup, and the
        // same holds for every private callback here.
        if (cmsSystemEvent == null) {
            return;
        }
        cmsSystemEvent.OnCMSLoginStatus(status);
    }

    /**
     * JNI调用接口：CMS登录结果
     */
    private void OnCMSLoginResult(int result) {
        if (cmsSystemEvent == null) {
            return;
        }
        cmsSystemEvent.OnCMSLoginResult(result);
    }

    /**
     * JNI调用接口：CMS登录结束
     */
    private void OnCMSLoginEnd() {
        if (cmsSystemEvent == null) {
            return;
        }
        cmsSystemEvent.OnCMSLoginEnd();
    }

    /**
     * JNI调用接口：CMS新版本升级
     */
    private void OnCMSNewVersion(String url) {
        if (cmsSystemEvent == null) {
            return;
        }
        cmsSystemEvent.OnCMSNewVersion(url);
    }

    /**
     * JNI调用接口：返回Web服务端口
     */
    private void Return_WebPort(short port) {
        // Routed to otherEvent, not cmsSystemEvent, so a listener registered only for system
        // events never sees the web port.
        if (otherEvent == null) {
            return;
        }
        otherEvent.Return_WebPort(port);
    }

    /**
     * JNI调用接口：CMS强制用户下线
     */
    private void OnCMSForceUserOffline() {
        if (cmsSystemEvent == null) {
            return;
        }
        cmsSystemEvent.OnCMSForceUserOffline();
    }

    /**
     * JNI调用接口：VTDU关联信息
     */
    private void OnVTDUConnectInfo(int userID, int vtduID, String vtduName) {
        if (cmsSystemEvent == null) {
            return;
        }
        cmsSystemEvent.OnVTDUConnectInfo(userID, vtduID, vtduName);
    }

    /**
     * JNI调用接口：下载文件信息
     */
    private void OnDownloadFileEvent(int fileid, int procent) {
        if (cmsSystemEvent == null) {
            return;
        }
        cmsSystemEvent.OnDownloadFileEvent(fileid, procent);
    }

    /**
     * JNI调用接口：节点信息返回
     */
    private void OnCMSReturnNode(int id, int parentId, String parentName, int device_number, int child_node_number) {
        if (monitorEvent == null) {
            return;
        }
        // The child node count is stored through setChannel_number, while device_number goes
        // through setDevice_number.
        VirtualNode node = new VirtualNode(id, parentId, parentName);
        node.setDevice_number(device_number);
        node.setChannel_number(child_node_number);
        monitorEvent.OnCMSReturnNode(node);
    }

    /**
     * JNI调用接口：设备信息返回
     */
    private void OnCMSReturnDevice(int id, int children_node_id, int device_type, int extern_id,
                                   int device_number, int access_mode, double longitude, double latitude,
                                   int device_access_ip, int device_access_port, String device_name, boolean device_encrypted) {
        if (monitorEvent == null) {
            return;
        }
        // The Device constructor takes its arguments in a different order from this callback: node
        // id, type and number first, then id and extern id, with ip/port before longitude/latitude
        // and the encrypted flag before the name; a change to either signature must keep this
        // mapping aligned.
        Device device = new Device(children_node_id, device_type, device_number, id, extern_id, access_mode, device_access_ip, device_access_port, longitude, latitude, device_encrypted, device_name);
        monitorEvent.OnCMSReturnDevice(device);
    }

    /**
     * JNI调用接口：通道信息返回
     */
    private void OnCMSReturnChannel(int id, int device_id, int channel_type, int channel_number, int channel_mode, int channel_encoding, double longitude, double latitude, int device_access_ip, int device_access_port, String channel_name) {
        if (monitorEvent == null) {
            return;
        }
        // Channel takes ip and port before longitude and latitude, the reverse of this callback's
        // order; the other arguments keep their positions.
        Channel channel = new Channel(id, device_id, channel_type, channel_number, channel_mode, channel_encoding, device_access_ip, device_access_port, longitude, latitude, channel_name);
        monitorEvent.OnCMSReturnChannel(channel);
    }


    /**
     * JNI调用接口：组织信息返回
     */
    private void OnCMSReturnDepart(int id, int parent_id, String parent_name, int child_node_number) {
        if (meetingEvent == null) {
            return;
        }
        Depart depart = new Depart(id, parent_id, parent_name);
        // The count of child nodes is stored as the depart's user number.
        depart.setUser_number(child_node_number);
        meetingEvent.OnCMSReturnDepart(depart);
    }

    /**
     * JNI调用接口：用户信息返回
     */
    private void OnCMSReturnUser(int org_id, int user_id, int device_type, String device_credence, String user_name) {
        if (meetingEvent == null) {
            return;
        }
        // User takes user_id first and org_id second, swapping the callback's first two
        // parameters; UserOnline and UserOffline use the same mapping.
        User user = new User(user_id, org_id, device_type, device_credence, user_name);
        meetingEvent.OnCMSReturnUser(user);
    }

    /**
     * JNI调用接口：用户上线
     */
    private void UserOnline(int org_id, int user_id, int device_type, String device_credence, String user_name,
                            String device_id) {
        if (meetingEvent == null) {
            return;
        }
        User user = new User(user_id, org_id, device_type, device_credence, user_name);
        // device_id travels to the listener beside the User object, not inside it.
        meetingEvent.UserOnline(user, device_id);
    }

    /**
     * JNI调用接口：用户下线
     */
    private void UserOffline(int org_id, int user_id, int device_type, String device_credence, String user_name) {
        if (meetingEvent == null) {
            return;
        }
        User user = new User(user_id, org_id, device_type, device_credence, user_name);
        meetingEvent.UserOffline(user);
    }

    /**
     * JNI调用接口：新用户加入会话组
     */
    private void NewUserJoinGroup(int group_id, int user_id, int user_type, String user_extern_id, String user_name,
                                  String user_rename) {
        if (userSessionEvent == null) {
            return;
        }
        // group_id fills the second User constructor slot, the one the org callbacks fill with
        // org_id, and user_extern_id fills the credence slot.
        User user = new User(user_id, group_id, user_type, user_extern_id, user_name);
        userSessionEvent.NewUserJoinGroup(user);
    }

    /**
     * JNI调用接口：用户退出会话组
     */
    private void UserQuitGroup(int group_id, int user_id) {
        if (userSessionEvent == null) {
            return;
        }
        userSessionEvent.UserQuitGroup(group_id, user_id);
    }

    /**
     * JNI调用接口：会话组用户状态变更
     */
    private void GroupUserStatusChanged(int user_id, int user_status) {
        if (userSessionEvent == null) {
            return;
        }
        userSessionEvent.GroupUserStatusChanged(user_id, user_status);
    }

    /**
     * JNI调用接口：对讲成功
     */
    private void StartTalkSucceed() {
        if (monitorEvent == null) {
            return;
        }
        monitorEvent.StartTalkSucceed();
    }

    /**
     * JNI调用接口：对讲失败
     */
    private void StartTalkFailed() {
        if (monitorEvent == null) {
            return;
        }
        monitorEvent.StartTalkFailed();
    }

    /**
     * JNI调用接口：打开视频通道失败
     */
    private void OpenAVChannelFailed(int deviceRecordId, int code) {
        if (monitorEvent == null) {
            return;
        }
        monitorEvent.OpenAVChannelFailed(deviceRecordId, code);
    }

    /**
     * JNI调用接口：打开视频通道成功
     */
    private void OpenAVChannelSucceed(int deviceRecordId) {
        if (monitorEvent == null) {
            return;
        }
        monitorEvent.OpenAVChannelSucceed(deviceRecordId);
    }

    /**
     * JNI调用接口：用户消息
     */
    private void UserSendMessage(int sender, int receiver, String message, int group_msg, String nick_name,
                                 int fontSize, int fontStyle) {
        if (meetingEvent == null) {
            return;
        }
        meetingEvent.UserSendMessage(sender, receiver, message, group_msg, nick_name, fontSize, fontStyle);
    }

    /**
     * JNI调用接口：呼叫请求
     */
    private void UserCallInvite(int group_id, int call_type, int called, String caller_id) {
        if (meetingEvent == null) {
            return;
        }
        // The call-signalling callbacks from here through MyAcceptCall share the parameters
        // (group_id, call_type, called, caller_id) and forward them unchanged; only the
        // MeetingEvent method that receives them differs.
        meetingEvent.UserCallInvite(group_id, call_type, called, caller_id);
    }

    /**
     * JNI调用接口：接受呼叫
     */
    private void UserAcceptCall(int group_id, int call_type, int called, String caller_id) {
        if (meetingEvent == null) {
            return;
        }
        meetingEvent.UserAcceptCall(group_id, call_type, called, caller_id);
    }

    /**
     * JNI调用接口：拒绝呼叫
     */
    private void UserRejectCall(int group_id, int call_type, int called, String caller_id) {
        if (meetingEvent == null) {
            return;
        }
        meetingEvent.UserRejectCall(group_id, call_type, called, caller_id);
    }

    /**
     * JNI调用接口：不在线/忙
     */
    private void UserBusyCall(int group_id, int call_type, int called, String caller_id) {
        if (meetingEvent == null) {
            return;
        }
        meetingEvent.UserBusyCall(group_id, call_type, called, caller_id);
    }

    /**
     * JNI调用接口：发起者发送握手请求
     */
    private void UserACKCall(int group_id, int call_type, int called, String caller_id) {
        if (meetingEvent == null) {
            return;
        }
        meetingEvent.UserACKCall(group_id, call_type, called, caller_id);
    }

    /**
     * JNI调用接口：受邀者发送握手回应
     */
    private void UserHandUpCall(int group_id, int call_type, int called, String caller_id) {
        if (meetingEvent == null) {
            return;
        }
        meetingEvent.UserHandUpCall(group_id, call_type, called, caller_id);
    }

    /**
     * JNI调用接口：接收到接受呼叫命令
     */
    private void MyAcceptCall(int group_id, int call_type, int called, String caller_id) {
        if (meetingEvent == null) {
            return;
        }
        meetingEvent.MyAcceptCall(group_id, call_type, called, caller_id);
    }

    /**
     * CMS发起者接受到接受到拒绝呼叫命令
     */
    private void MyRejectCall(int groupId, int callType, int called, String callerID) {
    }

    /**
     * CMS受邀者接受到发起者握手请求后，发送握手回应后，启动会话
     */
    private void MyCallHandUp(int groupId, int callType, int called, String callerID) {
    }

    /**
     * 返回会议室信息
     */
    private void ReturnMeetingRoomInfo(int org_id, int group_id, int duration_id, int recordable,
                                       String room_domain, String room_id) {
        if (meetingEvent == null) {
            return;
        }
        // MeetingRoom takes group_id before org_id, swapping the first two callback parameters;
        // the remaining four keep their order.
        MeetingRoom meetingRoom = new MeetingRoom(group_id, org_id, duration_id, recordable, room_domain, room_id);
        meetingEvent.ReturnMeetingRoomInfo(meetingRoom);
    }

    /**
     * 会议室登录结果
     */
    private void MeetingLoginResult(int result) {
        if (meetingEvent == null) {
            return;
        }
        meetingEvent.MeetingLoginResult(result);
    }

    /**
     * 会议室状态
     */
    private void MeetingLoginStatus(int status) {
        if (meetingEvent == null) {
            return;
        }
        meetingEvent.MeetingLoginStatus(status);
    }

    /**
     * 用户邀请加入会议
     */
    private void UserInviteMyJoinMeeting(int action, String orig_name, int meeting_id, String meeting_name) {
        if (meetingEvent == null) {
            return;
        }
        // The listener receives meeting_id, meeting_name and orig_name in that order, which
        // differs from the callback's order.
        meetingEvent.UserInviteMyJoinMeeting(meeting_id, meeting_name, orig_name);
    }

    /**
     * 会议室被结束
     */
    private void MeetingForceQuit() {
        if (meetingEvent == null) {
            return;
        }
        meetingEvent.MeetingForceQuit();
    }

    /**
     * 结束返回节点标识
     */
    private void ReturnNodeEnd() {
        if (monitorEvent == null) {
            return;
        }
        // End markers carry no data; the node, device and channel markers go to monitorEvent, the
        // depart and user markers to meetingEvent, and the group markers to userSessionEvent.
        monitorEvent.ReturnNodeEnd();
    }

    /**
     * 结束返回设备标识
     */
    private void ReturnDeviceEnd() {
        if (monitorEvent == null) {
            return;
        }
        monitorEvent.ReturnDeviceEnd();
    }

    /**
     * 结束返回通道标识
     */
    private void ReturnChannelEnd() {
        if (monitorEvent == null) {
            return;
        }
        monitorEvent.ReturnChannelEnd();
    }

    /**
     * 结束返回组织标识
     */
    private void ReturnDepartEnd() {
        if (meetingEvent == null) {
            return;
        }
        meetingEvent.ReturnDepartEnd();
    }

    /**
     * 结束返回用户标识
     */
    private void ReturnUserEnd() {
        if (meetingEvent == null) {
            return;
        }
        meetingEvent.ReturnUserEnd();
    }

    /**
     * 结束返回分组标识
     */
    private void ReturnGroupInfoEnd() {
        if (userSessionEvent == null) {
            return;
        }
        userSessionEvent.ReturnGroupInfoEnd();
    }

    /**
     * 结束返回分组内用户标识
     */
    private void ReturnGroupUserInfoEnd() {
        if (userSessionEvent == null) {
            return;
        }
        userSessionEvent.ReturnGroupUserInfoEnd();
    }

    /**
     * 返回会议组织信息
     */
    private void ReturnMeetingDepart(int id, int parentId, String parentName) {
        if (meetingControlEvent == null) {
            return;
        }
        meetingControlEvent.ReturnMeetingDepart(id, parentId, parentName);
    }

    /**
     * 返回会议成员信息
     */
    private void ReturnMeetingMember(int orgId, int userId, int userType, String userName) {
        if (meetingControlEvent == null) {
            return;
        }
        meetingControlEvent.ReturnMeetingMember(orgId, userId, userType, userName);
    }

    /**
     * 通知会议成员上线
     */
    private void NotifyMeetingMemberOnline(int orgId, int userId, int userType, int opType) {
        if (meetingControlEvent == null) {
            return;
        }
        meetingControlEvent.NotifyMeetingMemberOnline(orgId, userId, userType, opType);
    }

    /**
     * 通知会议成员下线
     */
    private void NotifyMeetingMemberOffline(int userId) {
        if (meetingControlEvent == null) {
            return;
        }
        meetingControlEvent.NotifyMeetingMemberOffline(userId);
    }

    /**
     * 获取MCU当前可用的编码进行资源
     */
    private void OnReturnEncodeInfo(int video_encode, int[] videoCodec, int[] videoResolution,
                                    int[] audioCodec, int[] audioRate) {
        // The log reads videoCodec[0] and videoCodec[1] before the listener check, so the array
        // must be non-null with at least two entries even when no listener is registered, or this
        // throws.
        Log.i("fff", "video_codec[0]=" + videoCodec[0] + ",,,video_codec[1]=" + videoCodec[1]);

        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnReturnEncodeInfo(video_encode, videoCodec, videoResolution, audioCodec, audioRate);
    }

    /**
     * 返回视频监看窗口支持的最大路数
     */
    private void OnReturnVWLInfo(int index_num, int start_index, int index_count) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnReturnVWLInfo(index_num, start_index, index_count);
    }

    /**
     * 视频轮询通知
     */
    private void OnVideoLoop(boolean open) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnVideoLoop(open);
    }

    /**
     * 视频强制视频通知
     */
    private void OnVideoBestir(boolean open) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnVideoBestir(open);
    }

    /**
     * 所有用户是否能够听到声音通知
     */
    private void OnAllUserWaveInOpen(boolean open) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnAllUserWaveInOpen(open);
    }

    private void OnAllUserWaveOutOpen(boolean open) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnAllUserWaveOutOpen(open);
    }

    /**
     * 设置画面合成格式通用
     */
    private void OnVmlTypeChanged(int value) {
        if (null == meetingControlEvent) {
            return;
        }

        // The composition type value is passed on as a raw int; this class does not check its
        // range.
        meetingControlEvent.OnVmlTypeChanged(value);
    }

    private void OnVmlTypeShowNameChanged(boolean show) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnVmlTypeShowNameChanged(show);
    }

    private void OnVmlTypeShowVolChanged(boolean show) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnVmlTypeShowVolChanged(show);
    }

    /**
     * 获取会议窗口信息
     */
    private void OnReturnWindowInfo(MCUMixVideoWindow[] windows) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnReturnWindowInfo(windows);
    }

    /**
     * 通知打开多通道设备的某通道到某窗口
     */
    private void OnNotifyOpenDeviceChannel(int windowindex, int channel) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnNotifyOpenDeviceChannel(windowindex, channel);
    }

    /**
     * 通知关闭指定的视频窗口
     */
    private void OnNotifyCloseWindow(int windowindex) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnNotifyCloseWindow(windowindex);
    }

    /**
     * 通知设置视频窗口全屏显示
     */
    private void OnNotifyWindowFullscreen(int windowindex) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnNotifyWindowFullscreen(windowindex);
    }

    /***
     * 通知静音/取消静音指定的视频窗口
     */
    private void OnNotifyWindowMute(int windowindex, boolean ismute) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnNotifyWindowMute(windowindex, ismute);
    }

    /***
     * 通知打开视频成像
     */
    private void OnNotifyOpenVideoType(int nMonIndex) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnNotifyOpenVideoType(nMonIndex);
    }

    /**
     * 通知开启/关闭用户声音广播
     */
    private void OnNotifyUserWaveInOpen(int userID, boolean open) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnNotifyUserWaveInOpen(userID, open);
    }

    /**
     * 通知开启/关闭用户声音接收
     */
    private void OnNotifyUserWaveOutOpen(int userID, boolean open) {
        if (null == meetingControlEvent) {
            return;
        }

        meetingControlEvent.OnNotifyUserWaveOutOpen(userID, open);
    }

    /***
     * 广播的呼叫处理
     */
    public void PTTSendCallResult(int msgType, int msgID, int fromID, int groupID) {
        // Unlike most callbacks here this one is public, so application code can also call it to
        // push a result straight to the PTT listener.
        if (null == pttEvent) {
            return;
        }

        pttEvent.PTTSendCallResult(msgType, msgID, fromID, groupID);
    }

    private void PTTUserCall(int callType, int userID, int persons, String ptt_id) {
        if (null == pttEvent) {
            return;
        }

        pttEvent.PTTUserCall(callType, userID, persons, ptt_id);
    }

    public void PTTHandUp(int fromID, int groupID) {
        if (null == pttEvent) {
            return;
        }

        pttEvent.PTTHandUp(fromID, groupID);
    }

    public void ReturnPathRecordPosition(int trace_id, int num, int total, int time_start, double[] lon, double[] lat, int[] state) {
        // The listener check comes first, so no PathRecord or Position objects are built when
        // nobody listens.
        if (null == mapEvent) {
            return;
        }

        // Builds one PathRecord from parallel arrays: point i takes lon[i], lat[i] and state[i],
        // and every point is tagged with trace_id and num.
        PathRecord path = new PathRecord();
        ArrayList<Position> list = new ArrayList<Position>();
        // The loop count is time_start, not an array length, so lon, lat and state each need at
        // least time_start entries; with time_start 3 the record holds points 0, 1 and 2, and with
        // 0 or less the list is empty.
        for (int i = 0; i < time_start; i++) {
            Position po = new Position(trace_id, num, lon[i], lat[i], state[i]);
            list.add(po);
        }
        // Header fields map trace_id to type, num to id, total to sn and time_start to number, so
        // number equals the size of the positions list when time_start is positive.
        path.setType(trace_id);
        path.setId(num);
        path.setSn(total);
        path.setNumber(time_start);
        path.setPositions(list);

        mapEvent.ReturnPathRecordPosition(path);
    }

    public void ReturnPosition(int trace_id, int num, int total, double lon, double lat, int state) {
        if (null == mapEvent) {
            return;
        }
        // total is not stored in the Position; it reaches the listener as a separate argument.
        Position po = new Position(trace_id, num, lon, lat, state);
        mapEvent.ReturnPosition(total, po);
    }

    public void ReturnGroupInfo(int group_id, int group_type, String group_name) {
        if (null == userSessionEvent) {
            return;
        }

        // Each Group is built here with 0 as its last constructor argument.
        Group group = new Group(group_id, group_type, group_name, 0);
        userSessionEvent.ReturnGroupInfo(group);
    }

    public void UserInputKey(int user_id, int keycode) {
        if (null == inputKeyEvent) {
            return;
        }

        inputKeyEvent.UserInputKey(user_id, keycode);
    }

    public void OpenAVChannel(int hcvsType, int device_id, int channel_id, int code, int channelType) {
        // Channel open and close requests from native code are routed to the TP listener, not the
        // monitor listener.
        if (null == tpEvent) {
            return;
        }

        tpEvent.OpenAVChannel(hcvsType, device_id, channel_id, code, channelType);
    }

    public void CloseAVChannel(int hcvsType, int device_id, int channel_id, int code) {
        if (null == tpEvent) {
            return;
        }

        tpEvent.CloseAVChannel(hcvsType, device_id, channel_id, code);
    }


    public void ReturnGroupUserInfo(int org_id, int group_id, int user_id, int permission, String device_id) {
        if (null == userSessionEvent) {
            return;
        }

        // device_id is stored through setRename and permission through setRight.
        GroupMember member = new GroupMember();
        member.setGroupid(group_id);
        member.setUserid(user_id);
        member.setRight(permission);
        member.setRename(device_id);

        userSessionEvent.ReturnGroupUserInfo(member);
    }

    public void ReturnEventInfo(int group_id, String event_id) {
        if (null == userSessionEvent) {
            return;
        }
        // The two debug lines bracket the listener call, so seeing the first without the second in
        // the log shows the listener threw or did not return.
        Log.d("df", "OnReturnWindowInfo 333");
        userSessionEvent.ReturnEventInfo(group_id, event_id);
        Log.d("df", "OnReturnWindowInfo 444");
    }

    /**
     * 创建CMS环境，音频播放模式为0时由AudioPlay打开播放
     */
    public int OnCMSCreate(String serverAddress, int serverPort, String account, String password) {
        // The native environment is created first; the audio setup below runs whatever result it
        // returns, and that result is what the caller gets back.
        int result = CMSCreate(serverAddress, serverPort, account, password);
        // Only AudioTrack mode gets a Java-side player here; in any other mode no AudioPlay is
        // created and only a log line is written.
        if (AudioPlay.getM_audio_play_mode() == AudioPlay.CONFIG_AUDIO_PLAY_MODE_AUDIO_TRACK) {
            // A player left from an earlier create is reused and opened again rather than
            // replaced.
            if (m_AudioPlay == null) {
                m_AudioPlay = new AudioPlay();
            }
            if (m_AudioPlay != null) {
                m_AudioPlay.Open(0, 16000);
            }
            Log.i("fff", "HCVSA\u91c7\u7528AudioTrack\u64ad\u653e\uff01");
        } else {
            Log.i("fff", "HCVSA\u91c7\u7528Opensl ES\u64ad\u653e\uff01");
        }
        return result;
    }

    public int OnCMSCreate2(String serverAddress, int serverPort, String account, String password, int cms_id) {
        // Same as OnCMSCreate except that cms_id is passed to CMSCreate2; the audio steps are a
        // copy of OnCMSCreate's.
        int result = CMSCreate2(serverAddress, serverPort, account, password, cms_id);
        if (AudioPlay.getM_audio_play_mode() == AudioPlay.CONFIG_AUDIO_PLAY_MODE_AUDIO_TRACK) {
            if (m_AudioPlay == null) {
                m_AudioPlay = new AudioPlay();
            }
            if (m_AudioPlay != null) {
                m_AudioPlay.Open(0, 16000);
            }
            Log.i("fff", "HCVSA\u91c7\u7528AudioTrack\u64ad\u653e\uff01");
        } else {
            Log.i("fff", "HCVSA\u91c7\u7528Opensl ES\u64ad\u653e\uff01");
        }
        return result;
    }

    /**
     * 销毁CMS环境并关闭音频播放
     */
    public void OnCMSDestroy() {
        // The native environment is torn down before the player is closed; clearing the field
        // afterwards makes a second destroy skip the audio step and makes the next create build a
        // fresh player.
        CMSDestroy();
        if (m_AudioPlay != null) {
            m_AudioPlay.Close();
            m_AudioPlay = null;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //下面是接口函数：

    /**
     * 创建会议环境
     */
    public native boolean Create();

    /**
     * 获取系统名称
     */
    public native String GetSystemName();

    public native String GetMeetingName();

    /**
     * 设置是否使用硬件回声消除
     */
    public native void SetAudioAEC(boolean enable);

    /**
     * 是否使用硬件回声消除
     */
    public native boolean GetAudioAEC();

    /**
     * 返回音频采样率
     */
    public native int GetAudioEngineSamplesPerSec();

    /**
     * 设置音频引擎的采样率
     */
    public native void SetAudioEngineSamplesPerSec(int enable);

    /**
     * Static natives, so the play and capture mute state can be read or set without an HCVSA
     * instance; the mute value is an int, not a boolean.
     */
    public static native void SetAudioPlayMute(int mute);

    public static native int GetAudioPlayMute();

    public static native void SetAudioCaptureMute(int mute);

    public static native int GetAudioCaptureMute();

    /**
     * 设置播放音量
     */
    public native void SetPlayControlVolume(int vo);

    /**
     * Two getters exist per direction: the control-volume getter pairs with its setter, while
     * GetPlayVolume and GetCaptureVolume are separate natives.
     */
    public native int GetPlayControlVolume();

    public native int GetPlayVolume();

    /**
     * 设置采集音量
     */
    public native void SetCaptureControlVolume(int vo);

    public native int GetCaptureControlVolume();

    public native int GetCaptureVolume();

    /**
     * 重新连接CMS服务器
     */
    public native void Reconnect();

    public native void CMSConnectActivity();

    /**
     * 与CMS服务器断开
     */
    public native void Disconnect();

    /**
     * 主动触发CMS命令解析，由界面线程的Handler调用
     */
    public native void ProcessCMSCommand();

    /**
     * Index-taking forms of OpenMyVideoChannel and CloseMyVideoChannel; the open returns a boolean
     * result and the close returns nothing.
     */
    public native boolean OpenMyVideoChannel2(int idx);

    public native void CloseMyVideoChannel2(int idx);

    /**
     * 打开本地视频流
     */
    public native boolean OpenMyVideoChannel();

    /**
     * 关闭本地视频流
     */
    public native void CloseMyVideoChannel();

    /**
     * 设置通道硬解码
     */
    public native void RequestSetChannelHardDecode(int idx, int focus, int flag, boolean hard);

    public native void OnTimer();

    /**
     * Static, so receive start and stop can be signalled without an instance.
     */
    public static native void NotifyRecvVideo();

    public static native void NotifyStopRecvVideo();

    //JNI回调：白板用户协同员响应函数
    //--------------------------------------------------------
    //数据通道登陆结果
    private void LoginDataServerResult(int result, String dbServerIP, short dbPort) {
        if (null == whiteBoardEvent) {
            return;
        }
        // The data-server port arrives as a short and is forwarded unchanged along with the
        // address string.
        whiteBoardEvent.LoginDataServerResult(result, dbServerIP, dbPort);
    }

    //数据通道状态
    private void LoginDataServerStatus(int status) {
        if (null == whiteBoardEvent) {
            return;
        }

        whiteBoardEvent.LoginDataServerStatus(status);
    }

    //收到数据服务器的命令数据，转到界面线程处理
    private void RecvServerCommandData(int wParam) {
        // Same pattern as OnCMSCommandData: the notification is posted as
        // ON_RECV_WB_SERVER_COMMAND_DATA and the parsing runs later on the Handler thread through
        // WhiteBoardMoudle.ProcessCommandData, provided that module exists.
        Message msg = new Message();
        msg.what = ON_RECV_WB_SERVER_COMMAND_DATA;
        msg.arg1 = wParam;
        myHandler.sendMessage(msg);
    }

    //用户拖拽对象
    private void UserMoveObject(int user_id, int obj_id, int total_pages, int current_page) {
        if (null == whiteBoardEvent) {
            return;
        }

        whiteBoardEvent.UserMoveObject(user_id, obj_id, total_pages, current_page);
    }

    //删除对象
    private void UserDeleteObject(int user_id, int obj_id) {
        if (null == whiteBoardEvent) {
            return;
        }

        whiteBoardEvent.UserDeleteObject(user_id, obj_id);
    }

    //清除对象
    private void UserClearObject(int user_id, int current_page) {
        if (null == whiteBoardEvent) {
            return;
        }

        whiteBoardEvent.UserClearObject(user_id, current_page);
    }

    //用户演示指点
    private void UserShowPoint(int user_id, boolean point) {
        if (null == whiteBoardEvent) {
            return;
        }

        whiteBoardEvent.UserShowPoint(user_id, point);
    }

    //用户更新演示指点
    private void UserMovePoint(int user_id, int x, int y) {
        if (null == whiteBoardEvent) {
            return;
        }

        whiteBoardEvent.UserMovePoint(user_id, x, y);
    }

    //用户操作锁定
    private void UserOperationLock(int user_id, boolean lock) {
        if (null == whiteBoardEvent) {
            return;
        }

        whiteBoardEvent.UserOperationLock(user_id, lock);
    }

    //用户涂鸦_直线
    private void OnAddLine(int user_id, WBLineObj line) {
        if (null == whiteBoardEvent) {
            return;
        }

        // The drawing objects for lines, pens and rectangles are passed to the listener exactly as
        // received.
        whiteBoardEvent.OnAddLine(user_id, line);
    }

    //用户涂鸦_铅笔
    private void OnAddPen(int user_id, WBPenObj pen) {
        if (null == whiteBoardEvent) {
            return;
        }

        whiteBoardEvent.OnAddPen(user_id, pen);
    }

    //用户涂鸦_矩形
    private void OnAddRect(int user_id, WBRectObj rect) {
        if (null == whiteBoardEvent) {
            return;
        }

        whiteBoardEvent.OnAddRect(user_id, rect);
    }

    //--------------------------------------------------------
    //请求PTZ控制
    private void OnAndroidPTZCommand(int channelRecordID, int progressValue, short pan, int tilt) {
        if (null == otherEvent) {
            return;
        }

        // Forwarded to otherEvent under the name OnPTZCommand; pan arrives as a short and tilt as
        // an int, and both pass unchanged.
        otherEvent.OnPTZCommand(channelRecordID, progressValue, pan, tilt);
    }

    //广播文字消息
    private void StartBroadcastMessage(MessageBroadcast[] arr) {
        if (null == otherEvent) {
            return;
        }

        // The broadcast array goes to the listener as received; stopping is signalled separately
        // by StopBroadcastMessage.
        otherEvent.StartBroadcastMessage(arr);
    }

    //停止广播文字消息
    private void StopBroadcastMessage() {
        if (null == otherEvent) {
            return;
        }

        otherEvent.StopBroadcastMessage();
    }

    //用户申请接收远端白板
    private void StartWB(int kind, int user_id, boolean point) {
        if (null == whiteBoardEvent) {
            return;
        }

        // Starting and stopping remote whiteboard sessions both go to the whiteboard listener, so
        // one listener sees the whole lifecycle.
        whiteBoardEvent.StartWB(kind, user_id, point);
    }

    //白板申请已经关闭
    private void StopWB() {
        if (null == whiteBoardEvent) {
            return;
        }

        whiteBoardEvent.StopWB();
    }

    //收到远端桌面jpg
    private void RecvDesktopJPG(int user_id, byte[] data) {
        // data.length is logged before the listener check, so data must be non-null even when no
        // whiteboard listener is registered.
        Log.d("dfdf", "RecvDesktopJPG len=" + data.length);
        if (null == whiteBoardEvent) {
            return;
        }

        whiteBoardEvent.RecvDesktopJPG(user_id, data);
    }

    //通知用户发送定制的所有数据文件
    private void WBUserRequestGetAll(int user_id) {
        if (null == whiteBoardEvent) {
            return;
        }

        whiteBoardEvent.WBUserRequestGetAll(user_id);
    }

    //开始广播音频
    private void StartBroadcastAudio(int state, int sessionID) {
        if (null == otherEvent) {
            return;
        }

        // Audio broadcast state goes to otherEvent, the same listener that handles text
        // broadcasts.
        otherEvent.StartBroadcastAudio(state, sessionID);
    }

    //改变背景色白板
    private void WBBKColor(int R, char G, char B, char user_id) {
        if (null == whiteBoardEvent) {
            return;
        }

        // R is an int while G, B and user_id are chars; all four pass through without conversion,
        // so the listener receives the same types.
        whiteBoardEvent.WBBKColor(R, G, B, user_id);
    }

    //白板状态
    private void WBStatus(int onstartupdata, int status) {
        if (null == whiteBoardEvent) {
            return;
        }

        // Both status values are forwarded as raw ints; this class does not interpret them.
        whiteBoardEvent.WBStatus(onstartupdata, status);
    }

    //--------------------------------------------------------

    private native void CMSDestroy();

    /**
     * Private natives wrapped by OnCMSCreate, OnCMSCreate2 and OnCMSDestroy, which add the
     * AudioPlay handling around them; callers reach them only through those wrappers.
     */
    private native int CMSCreate(String serverAddress, int serverPort, String account, String password);

    private native int CMSCreate2(String serverAddress, int serverPort, String account, String password, int cms_id);

}
