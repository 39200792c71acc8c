/*
 * Callback interface that receives broadcast audio state, broadcast messages, a stop-message
 * notice, PTZ commands with a session and channel number, and a web port.
 */
package hcvs.hcvsa;

import hcvs.hcvca.bean.MessageBroadcast;

public interface OtherEvent {
	/**
	 * Stop is 0 and start is 1; compare the state argument against these constants rather than
	 * against literal numbers.
	 */
	public static final int  BROADCAST_AUDIO_TYPE_STOP = 0 ;
	public static final int  BROADCAST_AUDIO_TYPE_START = 1 ;
	
	
	public void StartBroadcastAudio(int state, int sessionID);
	
	public void StartBroadcastMessage(MessageBroadcast msg[]);
	
	public void StopBroadcastMessage();
	
	public void OnPTZCommand(int sessionID, int channelNo, short cmd, int speed);
	
	public void Return_WebPort(short port);
}
