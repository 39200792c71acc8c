/*
 * Native bindings for monitoring. They open, reopen and close channels, fetch node info, start and
 * stop talk, send PTZ commands, save a frame to a bitmap file, and look up Device, Channel and
 * VirtualNode objects by id. Every body is native, so the Java side only fixes the signatures.
 */
package hcvs.hcvsa;

import hcvs.hcvca.bean.Channel;
import hcvs.hcvca.bean.Device;
import hcvs.hcvca.bean.VirtualNode;

public class MonitorMoudle {
	
	// ====== 监控
	public native void RequestCMSOpenChannel(int channelId, int mS, int sS,
			int CS, boolean openVideo);

	/**
	 * Reopen and close take only the channel id, without the three extra integers and video flag
	 * of the open request.
	 */
	public native void RequestReOpenChannel(int cId);

	// ====== 获取节点信息
	public native void RequestGetNodeInfo(int sessionId, int groudId,
			int parentId);

	public native void RequestCloseChannel(int cId);

	public native void RequestStartTalk(int nodeId, int deviceId);

	public native void RequestStopTalk(int nodeId);

	// nodeType =0 monitor
	public native void SendPTZCommand(int channelId, int cmd, int speed,
			int nodeType);

	/**
	 * The bitmap is written to the given path; bitCount and videoHandle are passed to native code
	 * unchanged.
	 */
	public native void SaveToBitmap(int channelId, int videoHandle, int bitCount,
			String path);

	// ====== 获取设备信息
	public native Device FindDevice(int deviceID);

	public native Channel FindChannel(int channelID);

	// type NODE VGROUP SESSION
	public native VirtualNode FindNode(int id);
	
}
