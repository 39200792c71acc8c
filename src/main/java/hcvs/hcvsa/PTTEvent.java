/*
 * Listener for push-to-talk and broadcast callbacks: a call's send result, an incoming call, and
 * its hang-up.
 */
package hcvs.hcvsa;

/**
 * 对讲和广播事件
 */
public interface PTTEvent {

	public void PTTSendCallResult(int msgType, int msgID, int fromID, int groupID);

	public void PTTUserCall(int callType, int userID, int persons, String ptt_id);

	public void PTTHandUp(int fromID, int groupID);
}
