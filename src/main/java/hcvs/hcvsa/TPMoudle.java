/*
 * Native start and stop of the TP service; start reports its result as a boolean.
 */
package hcvs.hcvsa;

public class TPMoudle {
	
	// ====== 启动 TP服务
	public native boolean StartTPServer();
	
	// ======= 停止TP服务
	public native void StopTPServer();
	
}
