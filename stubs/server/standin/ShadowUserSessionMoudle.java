package standin;

import com.fasterxml.jackson.databind.JsonNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import hcvs.hcvca.bean.User;
import hcvs.hcvsa.UserSessionMoudle;

/** Stand-in for UserSessionMoudle's natives: answers from the CMS stand-in's directory and sessions. */
@Implements(UserSessionMoudle.class)
public class ShadowUserSessionMoudle {

    @Implementation
    protected int GetMySessionid() {
        return Cms.get().mySession();
    }

    @Implementation
    protected int GetMyUserid() {
        return Cms.get().myUserId();
    }

    @Implementation
    protected String GetMyName() {
        return Cms.get().myName();
    }

    @Implementation
    protected int GetUserSessionRight(int sessionid) {
        return Cms.get().myRight();
    }

    @Implementation
    protected void RequestGetDepartInfo(int departid) {
        Cms.get().requestDepart(departid);
    }

    @Implementation
    protected int GetSessionNumberByUserID(int userId) {
        return Cms.get().sessionsOf(userId).size();
    }

    @Implementation
    protected int GetSessionIdByUserID(int userId) {
        java.util.List<Integer> live = Cms.get().sessionsOf(userId);
        return live.isEmpty() ? 0 : live.get(0);
    }

    @Implementation
    protected User FindUserSession(int sessionid) {
        JsonNode u = Cms.get().sessionUser(sessionid);
        return u == null ? null : new User(u.get("id").asInt(), u.get("depart").asInt(), sessionid, "",
                u.get("name").asText());
    }

    @Implementation
    protected void SendMessageToUser(int destSession, int type, String message, int destUserID, int unused) {
        Cms.get().sendMessage(destSession, message);
    }

    @Implementation
    protected void SendCallInviteToUser(int destSession, int type) {
        Cms.get().invite(destSession, type);
    }

    @Implementation
    protected void OnMyAcceptCall(int destSession, int type) {
        Cms.get().acceptCall(destSession, type);
    }

    @Implementation
    protected void OnMyRejectCall(int destSession, int type) {
        Cms.get().rejectCall(destSession, type);
    }

    @Implementation
    protected void OnMyCallHandUp(int destSession, int type) {
        Cms.get().handUp(destSession, type);
    }

    @Implementation
    protected void GetEventInfo() {
        Cms.get().getEventInfo();
    }

    @Implementation
    protected void SendEvent(int scope, int sender, int parent, int uploadTime, int eventTime, int eventId,
                             String address, String description, String filePath) {
        Cms.get().sendEvent(scope, sender, parent, uploadTime, eventTime, eventId, address, description, filePath);
    }
}
