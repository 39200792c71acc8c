package hcvs.hcvsa;

/**
 * 会议控制接口. Its events come through MeetingControlEvent; nothing calls into it yet.
 */
public class MeetingControl {

}
