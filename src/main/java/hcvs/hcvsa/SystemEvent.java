/*
 * Listener for CMS system callbacks: login status, result and end, a new version URL, forced
 * offline, VTDU connection info, and download progress per file id.
 */
package hcvs.hcvsa;

/**
 * CMS系统事件（登录、版本、VTDU连接等）
 */
public interface SystemEvent {

	public void OnCMSLoginStatus(int status);

	public void OnCMSLoginResult(int result);

	public void OnCMSLoginEnd();

	public void OnCMSNewVersion(String url);

	public void OnCMSForceUserOffline();

	public void OnVTDUConnectInfo(int userID, int vtduID, String vtduName);

	public void OnDownloadFileEvent(int fileid, int procent);
}
