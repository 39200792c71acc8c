package hcvs.hcvsa;

/**
 * 单兵设备接口. Every method is native, like the other modules.
 */
public class PhoneDBMoudle {

	// ====== 以设备id登录单兵服务器，成功返回true
	public native boolean StartDevice(int deviceId, int serverPort);

	// ====== 退出单兵服务器
	public native void StopDevice();

	public native boolean IsDeviceLogined();

}
