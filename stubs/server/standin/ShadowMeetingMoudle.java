package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import hcvs.hcvsa.MeetingMoudle;

/** Stand-in for MeetingMoudle's natives: the directory's rooms, joined through the CMS stand-in. */
@Implements(MeetingMoudle.class)
public class ShadowMeetingMoudle {

    @Implementation
    protected void RequestMeetingList(int section) {
        Cms.get().meetingList();
    }

    @Implementation
    protected void JoinMeetingRoom(int roomId, String password) {
        Cms.get().joinMeeting(roomId, password);
    }

    @Implementation
    protected void ExitMeetingRoom() {
        Cms.get().exitMeeting();
    }

    @Implementation
    protected boolean IsOpenMeetingExtChannel() {
        return false;
    }
}
