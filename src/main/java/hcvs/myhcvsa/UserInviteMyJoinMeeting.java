/*
 * Invitation to join a meeting room, giving the room's id and name and the inviter's name. The
 * constructor is package-private, so only hcvs.myhcvsa code builds it, and the public setters can
 * change each value later.
 */
package hcvs.myhcvsa;

/**
 * 邀请加入会议
 */
public class UserInviteMyJoinMeeting {
    /**
     * Room id as given, usable to match a MeetingRoom id.
     */
    private int roomid;
    private String room_name;
    /**
     * The inviter's name; it is not the receiving user.
     */
    private String user_name;

    /** (room id, room name, inviter's name) */
    UserInviteMyJoinMeeting(int roomid, String room_name, String user_name) {
        this.roomid = roomid;
        this.room_name = room_name;
        this.user_name = user_name;
    }

    public int getRoomid() {
        return roomid;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
