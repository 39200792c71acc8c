/*
 * Simulates the server side in one lazily created singleton, which loads its directory JSON on
 * construction and is discarded by reset after its location server stops. Each request method logs
 * itself as "Name arg,arg", updates session, call, meeting, PTT or channel state, and queues
 * replies through toApp or toObject. Queuing does nothing until attach has supplied the app
 * object; after that, every queued item triggers a reflective OnCMSCommandData(1) call on that
 * object. process then drains the queue in first-in order on the calling thread, outside the lock,
 * finding each target method by name and argument count. Operator methods and peers inject
 * server-side events through the same queue, and tests read the results back through log, events,
 * got, setting and cameraFrames.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import hcvs.hcvca.bean.MessageBroadcast;
import hcvs.videorender.VideoPlay;

/**
 * Stand-in for the CMS server together with the native client libraries (TBBase ... CMSClient)
 * that HCVSA loads. It holds the directory read from stubs/server/directory.json, the live
 * sessions and what the app sent. The shadows in this package hand every native call of the app
 * here; answers go back as the native library sends them: queued, announced with HCVSA's own
 * OnCMSCommandData, and delivered by its ProcessCMSCommand on the main looper.
 * Other users and the server operator act through {@link Peer} and the operator methods below.
 */
public class Cms {

    private static Cms instance;

    public static synchronized Cms get() {
        if (instance == null) {
            instance = new Cms();
        }
        return instance;
    }

    /** Drops all state, as a fresh server and a reloaded library would have. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.web.stop();
        }
        instance = null;
    }

    public final JsonNode dir;
    public final int cmsPort;
    public final int devicePort;
    public final LocationServer web;

    /** Every request the app made, as "Name arg,arg,...", in order. */
    public final List<String> log = new ArrayList<String>();
    /** Events the app reported (SendEvent), each as its arguments. */
    public final List<Object[]> events = new ArrayList<Object[]>();

    private final Map<Integer, JsonNode> sessions = new LinkedHashMap<Integer, JsonNode>();
    private final Map<Integer, Peer> peers = new HashMap<Integer, Peer>();
    private final List<Object[]> queue = new ArrayList<Object[]>();
    private int nextSession = 1001;

    private Object hcvsa;
    Object videoPlay;
    boolean serverOnline = true;
    private String[] credentials;
    private int mySession;
    private JsonNode me;

    // app-side state held by the native library
    final Map<String, Integer> settings = new HashMap<String, Integer>();
    final Map<Integer, Integer> openChannels = new LinkedHashMap<Integer, Integer>();
    private final Set<Integer> decoders = new HashSet<Integer>();
    /** Camera channels CameraSurface opened, with the frames received on each. */
    public final Map<Integer, Integer> cameraFrames = new HashMap<Integer, Integer>();
    private boolean myChannelOpen;
    private int callSession;
    private int callType;
    private int meetingRoom;
    private int invitedRoom;
    private int pttType = -1;
    private boolean deviceLogined;
    private String newVersion;

    private Cms() {
        try {
            dir = new ObjectMapper().readTree(new File("stubs/server/directory.json"));
        } catch (Exception e) {
            throw new IllegalStateException("directory data", e);
        }
        cmsPort = dir.get("cmsPort").asInt();
        devicePort = dir.get("devicePort").asInt();
        web = new LocationServer(this);
    }

    // ------------------------------------------------------------------ delivery

    void attach(Object hcvsa) {
        this.hcvsa = hcvsa;
    }

    /** Queues a callback of HCVSA and announces it, as the library does from its own thread. */
    synchronized void toApp(String method, Object... args) {
        toObject(hcvsa, method, args);
    }

    synchronized void toObject(Object target, String method, Object... args) {
        if (target == null) {
            return;
        }
        queue.add(new Object[]{target, method, args});
        if (hcvsa != null) {
            invoke(hcvsa, "OnCMSCommandData", 1);
        }
    }

    /** Drops the callbacks still queued for this object (a player whose screen was released). */
    synchronized void forget(Object target) {
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (queue.get(i)[0] == target) {
                queue.remove(i);
            }
        }
    }

    /** ProcessCMSCommand: runs the queued callbacks on the thread that calls it (the main looper). */
    void process() {
        while (true) {
            Object[] item;
            synchronized (this) {
                if (queue.isEmpty()) {
                    return;
                }
                item = queue.remove(0);
            }
            invoke(item[0], (String) item[1], (Object[]) item[2]);
        }
    }

    static Object invoke(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (Exception e) {
                        throw new RuntimeException(name, e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name);
    }

    synchronized void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? " " : ",").append(args[i]);
        }
        log.add(sb.toString());
    }

    /** A setting the app handed to the native library (e.g. "samplesPerSec"), null when none. */
    public synchronized Integer setting(String name) {
        return settings.get(name);
    }

    /** Whether the app made a request that starts with this text, e.g. "SendMessageToUser 1002,". */
    public synchronized boolean got(String prefix) {
        for (String s : log) {
            if (s.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ directory

    JsonNode user(int id) {
        return find("users", "id", id);
    }

    JsonNode find(String list, String key, int value) {
        for (JsonNode n : dir.get(list)) {
            if (n.get(key).asInt() == value) {
                return n;
            }
        }
        return null;
    }

    List<JsonNode> children(String list, String key, int value) {
        List<JsonNode> out = new ArrayList<JsonNode>();
        for (JsonNode n : dir.get(list)) {
            if (n.get(key).asInt() == value) {
                out.add(n);
            }
        }
        return out;
    }

    synchronized List<Integer> sessionsOf(int userId) {
        List<Integer> out = new ArrayList<Integer>();
        for (Map.Entry<Integer, JsonNode> e : sessions.entrySet()) {
            if (e.getValue().get("id").asInt() == userId) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    synchronized JsonNode sessionUser(int session) {
        return sessions.get(session);
    }

    synchronized int newSession(JsonNode user) {
        int s = nextSession++;
        sessions.put(s, user);
        return s;
    }

    synchronized void endSession(int session) {
        sessions.remove(session);
    }

    // ------------------------------------------------------------------ login

    static boolean isThisMachine(String ip) {
        return "127.0.0.1".equals(ip) || "localhost".equals(ip);
    }

    static String md5Slice(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.substring(8, 24);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized int create(String ip, int port, String account, String password) {
        record("OnCMSCreate", ip, port, account, password);
        credentials = new String[]{ip, String.valueOf(port), account, password};
        return login() ? 0 : 1;
    }

    private boolean login() {
        int result = check(credentials[0], Integer.parseInt(credentials[1]), credentials[2], credentials[3]);
        if (result != 0) {
            toApp("OnCMSLoginStatus", 1);
            toApp("OnCMSLoginResult", result);
            return false;
        }
        me = findAccount(credentials[2]);
        mySession = newSession(me);
        toApp("OnCMSLoginStatus", 2);
        toApp("OnCMSLoginResult", 0);
        return true;
    }

    private int check(String ip, int port, String account, String password) {
        if (!serverOnline || !isThisMachine(ip) || port != cmsPort) {
            return 18;
        }
        JsonNode u = findAccount(account);
        if (u == null) {
            return 2;
        }
        String pw = u.get("password").asText();
        if (!pw.equals(password) && !md5Slice(pw).equals(password)) {
            return 4;
        }
        return 0;
    }

    private JsonNode findAccount(String account) {
        for (JsonNode n : dir.get("users")) {
            if (n.get("account").asText().equals(account)) {
                return n;
            }
        }
        return null;
    }

    synchronized void destroy() {
        record("OnCMSDestroy");
        logoff();
        credentials = null;
    }

    private void logoff() {
        if (mySession != 0) {
            endSession(mySession);
        }
        mySession = 0;
        me = null;
        callSession = 0;
        meetingRoom = 0;
        pttType = -1;
        deviceLogined = false;
        openChannels.clear();
        decoders.clear();
        myChannelOpen = false;
    }

    synchronized void disconnect() {
        record("Disconnect");
        logoff();
    }

    synchronized void reconnect() {
        record("Reconnect");
        if (credentials != null && mySession == 0 && login()) {
            pushLists();
        }
    }

    synchronized void connectActivity() {
        record("CMSConnectActivity");
        if (mySession != 0) {
            pushLists();
        }
    }

    /** What a client gets once it is connected: the top of each tree, the PTT groups, the web port. */
    private void pushLists() {
        for (JsonNode d : children("departs", "parent", 0)) {
            pushDepart(d);
        }
        for (JsonNode d : children("departs", "parent", 0)) {
            pushUsers(d.get("id").asInt());
        }
        toApp("ReturnDepartEnd");
        toApp("ReturnUserEnd");
        for (JsonNode n : children("nodes", "parent", 0)) {
            pushNode(n);
        }
        toApp("ReturnNodeEnd");
        for (JsonNode g : dir.get("groups")) {
            toApp("ReturnGroupInfo", g.get("id").asInt(), g.get("type").asInt(), g.get("name").asText());
            for (JsonNode m : g.get("members")) {
                JsonNode u = user(m.asInt());
                // org (the member's department), group, user, right, display name, as HCVSA declares them
                toApp("ReturnGroupUserInfo", u.get("depart").asInt(), g.get("id").asInt(), u.get("id").asInt(),
                        u.get("right").asInt(), u.get("name").asText());
            }
        }
        toApp("Return_WebPort", (short) web.port());
        toApp("OnCMSLoginEnd");
        if (newVersion != null) {
            toApp("OnCMSNewVersion", newVersion);
        }
    }

    private void pushDepart(JsonNode d) {
        toApp("OnCMSReturnDepart", d.get("id").asInt(), d.get("parent").asInt(), d.get("name").asText(),
                children("users", "depart", d.get("id").asInt()).size());
    }

    private void pushUsers(int depart) {
        for (JsonNode u : children("users", "depart", depart)) {
            List<Integer> live = sessionsOf(u.get("id").asInt());
            if (live.isEmpty()) {
                live.add(0);
            }
            for (int s : live) {
                toApp("OnCMSReturnUser", depart, u.get("id").asInt(), s, "", u.get("name").asText());
            }
        }
    }

    private void pushNode(JsonNode n) {
        toApp("OnCMSReturnNode", n.get("id").asInt(), n.get("parent").asInt(), n.get("name").asText(),
                children("devices", "node", n.get("id").asInt()).size(),
                children("nodes", "parent", n.get("id").asInt()).size());
    }

    // ------------------------------------------------------------------ user session module

    synchronized int mySession() {
        return mySession;
    }

    /** Whether the app's user holds a session on the server now. */
    public synchronized boolean signedIn() {
        return mySession != 0;
    }

    synchronized int myUserId() {
        return me == null ? 0 : me.get("id").asInt();
    }

    synchronized String myName() {
        return me == null ? "" : me.get("name").asText();
    }

    synchronized int myRight() {
        return me == null ? 0 : me.get("right").asInt();
    }

    synchronized void requestDepart(int departId) {
        record("RequestGetDepartInfo", departId);
        for (JsonNode d : children("departs", "parent", departId)) {
            pushDepart(d);
        }
        pushUsers(departId);
        toApp("ReturnDepartEnd");
        toApp("ReturnUserEnd");
    }

    synchronized void sendMessage(int destSession, String text) {
        record("SendMessageToUser", destSession, text);
        Peer p = peers.get(destSession);
        if (p != null) {
            p.inbox.add(text);
        }
    }

    synchronized void invite(int destSession, int type) {
        record("SendCallInviteToUser", destSession, type);
        JsonNode u = sessionUser(destSession);
        if (u == null) {
            toApp("UserHandUpCall", destSession, type, 0, "");
            return;
        }
        if (callSession != 0 || (peers.get(destSession) != null && peers.get(destSession).busy)) {
            toApp("UserBusyCall", destSession, type, u.get("id").asInt(), u.get("name").asText());
            return;
        }
        callSession = destSession;
        callType = type;
        peers.get(destSession).invitedBy = type;
    }

    synchronized void acceptCall(int destSession, int type) {
        record("OnMyAcceptCall", destSession, type);
        callSession = destSession;
        callType = type;
        Peer p = peers.get(destSession);
        if (p != null) {
            p.inCall = true;
            toApp("OpenAVChannel", 3, destSession, 0, 0, destSession);
        }
    }

    synchronized void rejectCall(int destSession, int type) {
        record("OnMyRejectCall", destSession, type);
        endCall(destSession);
    }

    synchronized void handUp(int destSession, int type) {
        record("OnMyCallHandUp", destSession, type);
        endCall(destSession);
    }

    synchronized void endCall(int destSession) {
        Peer p = peers.get(destSession);
        if (p != null) {
            p.inCall = false;
            p.invitedBy = 0;
        }
        if (callSession == destSession) {
            callSession = 0;
        }
    }

    synchronized int callSession() {
        return callSession;
    }

    synchronized void getEventInfo() {
        record("GetEventInfo");
        for (JsonNode e : dir.get("events")) {
            toApp("ReturnEventInfo", e.get("id").asInt(), e.get("name").asText());
        }
    }

    synchronized void sendEvent(Object... args) {
        record("SendEvent", args);
        events.add(args);
    }

    // ------------------------------------------------------------------ monitor module

    synchronized void requestNode(int id, int type) {
        record("RequestGetNodeInfo", id, type);
        if (type == 0) {
            for (JsonNode n : children("nodes", "parent", id)) {
                pushNode(n);
            }
            toApp("ReturnNodeEnd");
            for (JsonNode d : children("devices", "node", id)) {
                toApp("OnCMSReturnDevice", d.get("id").asInt(), id, d.get("type").asInt(), 0,
                        children("channels", "device", d.get("id").asInt()).size(), 0,
                        d.get("lon").asDouble(), d.get("lat").asDouble(), 0, 0, d.get("name").asText(), false);
            }
            toApp("ReturnDeviceEnd");
        } else {
            for (JsonNode c : children("channels", "device", id)) {
                toApp("OnCMSReturnChannel", c.get("id").asInt(), id, find("devices", "id", id).get("type").asInt(),
                        c.get("number").asInt(), 0, 0, c.get("lon").asDouble(), c.get("lat").asDouble(), 0, 0,
                        c.get("name").asText());
            }
            toApp("ReturnChannelEnd");
        }
    }

    synchronized void openChannel(int window, int channelId, int stream) {
        record("RequestCMSOpenChannel", window, channelId, stream);
        JsonNode c = find("channels", "id", channelId);
        if (c == null || mySession == 0) {
            toApp("OpenAVChannelFailed", channelId, c == null ? 1 : 2);
            return;
        }
        openChannels.put(channelId, window);
        toApp("OnVTDUConnectInfo", 2, channelId, "已连接转发服务器 VTDU-1（" + (stream == 0 ? "主码流" : "子码流") + "）");
        toApp("OpenAVChannelSucceed", channelId);
        // the native player draws only into windows the VideoPlay has
        if (videoPlay != null && window < ((VideoPlay) videoPlay).m_nMaxWindowNumber) {
            decoders.add(channelId);
            toObject(videoPlay, "OnRegisterH264Decoder", (long) channelId, window, 704, 576);
        }
    }

    synchronized void closeChannel(int channelId) {
        record("RequestCloseChannel", channelId);
        openChannels.remove(channelId);
        if (decoders.remove(channelId)) {
            toObject(videoPlay, "OnUnRegisterH264Decoder", (long) channelId);
        }
    }

    synchronized void startTalk(int deviceId) {
        record("RequestStartTalk", deviceId);
        JsonNode d = find("devices", "id", deviceId);
        toApp(d != null && d.get("talk").asBoolean() ? "StartTalkSucceed" : "StartTalkFailed");
    }

    // ------------------------------------------------------------------ meeting module

    synchronized void meetingList() {
        record("RequestMeetingList");
        for (JsonNode r : dir.get("rooms")) {
            int id = r.get("id").asInt();
            // online count, room id, password flag, recordable, name, host
            toApp("ReturnMeetingRoomInfo", inRoom(id), id, r.get("password").asText().isEmpty() ? 0 : 1, 0,
                    r.get("name").asText(), r.get("host").asText());
        }
    }

    private int inRoom(int id) {
        int n = 0;
        for (Peer p : peers.values()) {
            if (p.room == id) {
                n++;
            }
        }
        return n + (meetingRoom == id ? 1 : 0);
    }

    synchronized void joinMeeting(int roomId, String password) {
        record("JoinMeetingRoom", roomId, password);
        JsonNode r = find("rooms", "id", roomId);
        toApp("MeetingLoginStatus", 1);
        if (r == null) {
            toApp("MeetingLoginResult", 12);
        } else if (roomId != invitedRoom && !r.get("password").asText().equals(password == null ? "" : password)) {
            toApp("MeetingLoginResult", 4);
        } else {
            meetingRoom = roomId;
            invitedRoom = 0;
            toApp("MeetingLoginStatus", 2);
            toApp("MeetingLoginResult", 0);
            toApp("OnVTDUConnectInfo", 5, roomId, "已连接转发服务器 VTDU-1");
            toObject(videoPlay, "OnRegisterH264Decoder", (long) roomId, 0, 704, 576);
        }
    }

    /** A member's invitation lets the app's user into that room without its password. */
    synchronized void invitedTo(int roomId) {
        invitedRoom = roomId;
    }

    synchronized void exitMeeting() {
        record("ExitMeetingRoom");
        meetingRoom = 0;
    }

    synchronized int meetingRoom() {
        return meetingRoom;
    }

    // ------------------------------------------------------------------ PTT module

    synchronized int pttLoginStatus() {
        return mySession != 0 && serverOnline ? 2 : 0;
    }

    synchronized boolean pttStart(int type, int destId) {
        record("PTTStart", type, destId);
        if (pttLoginStatus() != 2) {
            return false;
        }
        int result = 0;
        int kind = type % 10; // 0 user, 1 depart, 2 group; 10-12 the same for broadcasts
        if (kind == 0) {
            List<Integer> live = sessionsOf(destId);
            if (live.isEmpty()) {
                result = 3;
            } else if (peers.get(live.get(0)) != null && peers.get(live.get(0)).talking) {
                result = 2;
            }
        } else if (find(kind == 1 ? "departs" : "groups", "id", destId) == null) {
            result = 3;
        }
        pttType = result == 0 ? type : -1;
        // type, target, my session, result (read as getErrorid)
        toApp("PTTSendCallResult", type, destId, mySession, result);
        return true;
    }

    synchronized void pttStop() {
        record("PTTStop");
        pttType = -1;
    }

    synchronized int pttTalking() {
        return pttType;
    }

    // ------------------------------------------------------------------ phone device module

    synchronized boolean startDevice(int deviceId, int port) {
        record("StartDevice", deviceId, port);
        deviceLogined = mySession != 0 && deviceId > 0 && port == devicePort;
        return deviceLogined;
    }

    synchronized void stopDevice() {
        record("StopDevice");
        deviceLogined = false;
    }

    synchronized boolean deviceLogined() {
        return deviceLogined;
    }

    // ------------------------------------------------------------------ my audio/video channel

    synchronized boolean openMyChannel() {
        record("OpenMyVideoChannel");
        if (mySession == 0) {
            return false;
        }
        myChannelOpen = true;
        toApp("OpenAVChannel", 2, mySession, 0, 0, 0);
        return true;
    }

    synchronized void closeMyChannel() {
        record("CloseMyVideoChannel");
        if (myChannelOpen) {
            myChannelOpen = false;
            toApp("CloseAVChannel", 2, mySession, 0, 0);
        }
    }

    synchronized void frame(int channel) {
        Integer n = cameraFrames.get(channel);
        cameraFrames.put(channel, n == null ? 1 : n + 1);
    }

    public synchronized boolean myChannelOpen() {
        return myChannelOpen;
    }

    // ------------------------------------------------------------------ peers and the operator

    /** Another directory user, acting from elsewhere. */
    public synchronized Peer peer(String account) {
        return new Peer(this, findAccount(account));
    }

    synchronized void addPeer(int session, Peer p) {
        peers.put(session, p);
    }

    synchronized void removePeer(int session) {
        peers.remove(session);
        if (callSession == session) {
            callSession = 0;
        }
    }

    /** The operator forces the app's user off the server. */
    public synchronized void forceOffline() {
        if (mySession != 0) {
            logoff();
            toApp("OnCMSForceUserOffline");
        }
    }

    /** The server goes down: the app's session is lost and it is told "server offline". */
    public synchronized void dropServer() {
        serverOnline = false;
        if (mySession != 0) {
            logoff();
            toApp("OnCMSLoginResult", 18);
        }
    }

    public synchronized void restoreServer() {
        serverOnline = true;
    }

    /** The operator announces a client version; sent now and to every client that connects. */
    public synchronized void announceVersion(String version) {
        newVersion = version;
        if (mySession != 0) {
            toApp("OnCMSNewVersion", version);
        }
    }

    /** The operator's text broadcast: texts with their start and stop times (epoch seconds, 0 = always). */
    public synchronized void broadcastText(MessageBroadcast... messages) {
        toApp("StartBroadcastMessage", (Object) messages);
    }

    public synchronized void stopBroadcastText() {
        toApp("StopBroadcastMessage");
    }

    /** The operator puts the app's user out of the meeting room. */
    public synchronized void forceQuitMeeting() {
        if (meetingRoom != 0) {
            meetingRoom = 0;
            toApp("MeetingForceQuit");
        }
    }

    synchronized Set<Integer> liveUsers() {
        Set<Integer> out = new HashSet<Integer>();
        for (JsonNode u : sessions.values()) {
            out.add(u.get("id").asInt());
        }
        return out;
    }
}
