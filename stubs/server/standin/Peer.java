package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the CMS stand-in: another directory user acting from another client. What a peer does
 * reaches the app as the CMS would send it; what the app sends to the peer's session lands in
 * {@link #inbox} and the peer's call state.
 */
public class Peer {

    private final Cms cms;
    public final JsonNode user;
    public int session;
    /** Texts the app sent to this peer's session. */
    public final List<String> inbox = new ArrayList<String>();
    /** Call type of the app's pending invitation to this peer, 0 when none. */
    public int invitedBy;
    public boolean inCall;
    public boolean busy;
    public boolean talking;
    int room;

    Peer(Cms cms, JsonNode user) {
        this.cms = cms;
        this.user = user;
    }

    int id() {
        return user.get("id").asInt();
    }

    String name() {
        return user.get("name").asText();
    }

    /**
     * Logs this user in from another client, at the directory's "ip" where given; the app sees the
     * user come online.
     */
    public Peer online() {
        session = cms.newSession(user);
        cms.addPeer(session, this);
        String ip = user.has("ip") ? user.get("ip").asText() : "192.168.1." + (session % 250);
        cms.toApp("UserOnline", user.get("depart").asInt(), id(), session, "", name(), ip);
        return this;
    }

    public void offline() {
        cms.endSession(session);
        cms.removePeer(session);
        cms.toApp("UserOffline", user.get("depart").asInt(), id(), session, "", name());
        session = 0;
    }

    /** Sends a text to the app's user: sender session, then the sender's user id. */
    public void say(String text) {
        cms.toApp("UserSendMessage", session, id(), text, 0, name(), 12, 0);
    }

    /** Invites the app's user to a voice (1) or video (2) call. */
    public void call(int type) {
        invitedBy = type;
        cms.toApp("UserCallInvite", session, type, id(), name());
    }

    /** Accepts the app's invitation; the peer's media channel opens for the app. */
    public void accept() {
        inCall = true;
        cms.toApp("UserAcceptCall", session, invitedBy, id(), name());
        cms.toApp("OpenAVChannel", 3, session, 0, 0, session);
    }

    public void reject() {
        cms.toApp("UserRejectCall", session, invitedBy, id(), name());
        cms.endCall(session);
    }

    public void hangUp() {
        inCall = false;
        cms.toApp("CloseAVChannel", 3, session, 0, 0);
        cms.toApp("UserHandUpCall", session, invitedBy, id(), name());
        cms.endCall(session);
    }

    /** Starts a PTT call (types 0-2) or a broadcast (10-12) that reaches the app's user. */
    public void pttCall(int type) {
        talking = true;
        cms.toApp("PTTUserCall", type, id(), session, name());
    }

    public void pttHangUp(int type) {
        talking = false;
        cms.toApp("PTTHandUp", type, session);
    }

    /** The operator's audio broadcast from this user's client: start (true) or stop. */
    public void broadcastAudio(boolean start) {
        cms.toApp("StartBroadcastAudio", start ? 1 : 0, session);
    }

    /** Enters a meeting room from this user's client. */
    public void enterMeeting(int roomId) {
        room = roomId;
    }

    /** Invites the app's user into a meeting room. */
    public void inviteToMeeting(int roomId) {
        room = roomId;
        cms.invitedTo(roomId);
        JsonNode r = cms.find("rooms", "id", roomId);
        cms.toApp("UserInviteMyJoinMeeting", 0, name(), roomId, r.get("name").asText());
    }

    /** Reports this user's position to the location web server. */
    public void reportPosition(double lon, double lat) {
        cms.web.store(0, id(), lon, lat);
    }
}
