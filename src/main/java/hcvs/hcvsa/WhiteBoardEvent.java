/*
 * Callback interface for whiteboard events. It covers the data-server login result and status,
 * desktop images, start and stop, operation locks, pointer show and move, and status. It also
 * covers object delete, move and clear, background color, and newly added pen, line and rect
 * objects. The constants give the login result codes and the shape codes.
 */
package hcvs.hcvsa;

import hcvs.hcvca.bean.whiteboard.WBLineObj;
import hcvs.hcvca.bean.whiteboard.WBPenObj;
import hcvs.hcvca.bean.whiteboard.WBRectObj;

public interface WhiteBoardEvent {
	
	// ====== 连接服务器结果通知
	public static final int WB_LOGIN_RESULT_SUCCESS = 0;
	public static final int WB_LOGIN_RESULT_TIME_OUT = 1;
	public static final int WB_LOGIN_RESULT_FAILURE = 2;
	public static final int WB_LOGIN_RESULT_SERVER_OFFLINE = 3;
	
	// ====== 白板操作
	public static final int WB_SHAPE_NULL = 0;
	public static final int WB_SHAPE_PEN = 1;
	public static final int WB_SHAPE_PLOYGON = 2;
	public static final int WB_SHAPE_LINE = 3;
	public static final int WB_SHAPE_RECT = 4;
	public static final int WB_SHAPE_ELLIPSE = 5;
	public static final int WB_SHAPE_COLUMN = 6;
	public static final int WB_SHAPE_CUBOID = 7;
	public static final int WB_SHAPE_TEXT = 8;
	public static final int WB_SHAPE_BITMAP = 9;
	public static final int WB_SHAPE_SELECT = 101;
	public static final int WB_SHAPE_DELETE = 102;
	
	
	// ====== 连接数据服务器
	public void LoginDataServerResult(int sesstID, String addr, short port);
	
	// ====== 数据服务器连接情况
	public void LoginDataServerStatus(int status);
	
	// ====== 收到桌面图片
	public void RecvDesktopJPG(int pageCount, byte[] pInfo);
	
	// ====== 收到服务端白板数据信息
	public void RecvServerCommandData();
	
	// ====== 通知打开白板
	public void StartWB(int sessionID, int pageCount, boolean clear);
	
	// ====== 停止白板处理
	public void StopWB();
	
	// ====== 获取全部白板信息
	public void WBUserRequestGetAll(int id);
	
	// ===== 白板操作锁定
	public void UserOperationLock(int userID, boolean lock);
	
	// ===== 用户显示肖相
	public void UserShowPoint(int userID, boolean show);
	
	
	// ===== 用户移动
	public void UserMovePoint(int userID, int pointX, int pointY);
	
	// ===== 白板状态操作
	public void WBStatus(int status, int formid);
	
	// ===== 删除对象
	public void UserDeleteObject(int userID, int objectId);
	
	// ==== 移动对象
	public void UserMoveObject(int userID, int objectId, int OffsetX, int OffsetY);
	
	// ==== 清除全部
	public void UserClearObject(int userID, int pageID);
	
	// ==== 白板背景色
	public void WBBKColor(int pageCount, char dc, char c1, char c2);
	
	// ===== Pen
	public void OnAddPen(int userID, WBPenObj pen);
	
	// ===== Line
	public void OnAddLine(int userID, WBLineObj line);
	
	// ===== Rect
	public void OnAddRect(int userID, WBRectObj rect);
	
	
	
}
