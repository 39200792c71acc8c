/*
 * Wraps one MeetingRoom, kept by reference; the constructor is package-private and the setter
 * public.
 */
package hcvs.myhcvsa;

import hcvs.hcvca.bean.MeetingRoom;

/**
 * 返回会议室信息
 */
public class ReturnMeetingRoomInfo {
    private MeetingRoom meetingRoom;

    ReturnMeetingRoomInfo(MeetingRoom meetingRoom) {
        this.meetingRoom = meetingRoom;
    }

    public MeetingRoom getMeetingRoom() {
        return meetingRoom;
    }

    public void setMeetingRoom(MeetingRoom meetingRoom) {
        this.meetingRoom = meetingRoom;
    }
}
