/*
 * Listener for video-monitoring callbacks: nodes, devices and channels one per call, three
 * no-argument end signals, the talk start outcome, and the AV channel open outcome keyed by device
 * record id.
 */
package hcvs.hcvsa;

import hcvs.hcvca.bean.Channel;
import hcvs.hcvca.bean.Device;
import hcvs.hcvca.bean.VirtualNode;

/**
 * 视频监控模块事件：节点、设备、通道、对讲
 */
public interface MonitorEvent {

	public void OnCMSReturnNode(VirtualNode node);

	public void OnCMSReturnDevice(Device device);

	public void OnCMSReturnChannel(Channel channel);

	public void StartTalkSucceed();

	public void StartTalkFailed();

	/**
	 * A failure brings a code with the device record id; success brings only the id.
	 */
	public void OpenAVChannelFailed(int deviceRecordId, int code);

	public void OpenAVChannelSucceed(int deviceRecordId);

	public void ReturnNodeEnd();

	public void ReturnDeviceEnd();

	public void ReturnChannelEnd();
}
