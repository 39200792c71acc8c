/*
 * Relays video frames from native code to a Java listener. Init is native. OnDeliverVideoData
 * forwards each frame, with its handle, frame type, subtype, busy flag and timestamp, to the
 * registered OnTPVideoData.
 */
package hcvs.hcvsa;

import java.nio.ByteBuffer;

public class TPVideoData {
	private OnTPVideoData onTPVideoData;
	
	public native boolean Init(int buffSize);
	
	/**
	 * Because of the null check, frames that arrive before setOnTPVideoData is called, or after it
	 * is set to null, are dropped without notice.
	 */
	public void OnDeliverVideoData(ByteBuffer buff, int channelHandle, short frameType, short subType, boolean bsBusy, int timeStamp) {
		if(onTPVideoData !=null) {
			onTPVideoData.DeliverVideoData(buff, channelHandle, frameType, subType, bsBusy, timeStamp);
		}
	}
	
	public OnTPVideoData getOnTPVideoData() {
		return onTPVideoData;
	}

	public void setOnTPVideoData(OnTPVideoData onTPVideoData) {
		this.onTPVideoData = onTPVideoData;
	}



	public interface OnTPVideoData {
		public void DeliverVideoData(ByteBuffer buff,  int channelHandle, short frameType, short subType, boolean bsBusy, int timeStamp);
	}
	
}
