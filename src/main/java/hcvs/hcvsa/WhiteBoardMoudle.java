/*
 * Native bindings for the whiteboard. They cover starting and stopping, connecting to the data
 * server, operation and data locks, pointer display and position, page number and image size. They
 * also send status, background color, desktop and JPG images, and create, delete, move and clear
 * pen, line and rect objects. The add methods return an int, delete and move return a boolean, and
 * delete, move and clear take a sendData flag.
 */
package hcvs.hcvsa;

public class WhiteBoardMoudle {
	
	// ===== 启动白板
	public native boolean Start();
	
	// ===== 停止服务 
	public native void Stop();
	
	// ===== 开启白板服务
	public native void StartConnectDataServer();
	
	// ====== 关闭白板服务
	public native void StopConnectDataServer();
	
	// ===== 设置白板操作锁定，锁定设置为自己服务器发送的
	public native void SetOperationLock();
	
	// ===== 获取白板操作锁定
	public native boolean GetOperationLock();
	
	// ===== 设置锁定
	public native void SetDataLock(boolean lock);
	
	// ===== 通知会议模式开启了白板功能
	public native void SendMeetingStartWB(boolean showPage1);
	
	// ===== 设置肖相显示
	public native void ShowPointer(boolean show, boolean meeting);
	
	// ===== 设置肖相位置
	public native void SetPointerPos(int x, int y, boolean meeting);
	
	// ===== 处理接受发送服务器的数据信息
	public native void ProcessCommandData();
	
	// ===== 发送白板状态
	public native void SendWBStatus(int pageID, int status);
	
	// ===== 发送背景色给服务端
	public native void SendWBBKColor(int pageCount, char r, char g, char b);
	
	// ====== 白板发送桌面图片
	public native void SendDesktopJPG(int pageCount, String patkFileName);
	
	// ===== 白板发送JPG文件
	public native String  SendWBJpgToServer(String filePath, String filename);
	
	// ==== 发送CALL 给自己服务器来广播
	public native void SendWBCallToUser(boolean clear);
	
	//====== 发送HAND 给自己服务器
	public native void SendWBHandupToUser();
	
	// ===== 获取白板当前页面数
	public native int GetPageNumber();
	
	// ===== 设置当前页面数
	public native void SetPageNumber(int pageid);
	
	// ===== set Image Size
	public native void SetImageSize(int imageWidth, int mageHeight);
	
	// ===== 获取肖相位置
	public native int GetPointerPosY();
	
	// ===== 获取肖相位置
	public native int GetPointerPosX();
	
	// ===== 获取图片高度
	public native int GetImageHeight();
	
	// ===== 获取图片宽度
	public native int GetImageWidth();
	
	// ===== 创建PenObject
	public native int AddPenObject(int pageID, int userId, int pointCount,
			int penColor, int penStyle, short pxPos[], short pyPos[]);
	
	/**
	 * Unlike AddRectObject, this takes a single coordinate pair plus a dwStyle value; the color
	 * comes as three shorts followed by a line width.
	 */
	public native int AddLineObject(int pageID, int userId, int SX, int SY, int dwStyle, 
			short r, short g,short b, short lineWidth);
	
	/**
	 * Takes two coordinate pairs, SX, SY and LX, LY, then the r, g, b shorts and a line width, and
	 * returns an int from native code.
	 */
	public native int AddRectObject(int pageID, int userId, int SX, int SY,
			int LX, int LY, short r, short g, short b,  short lineWidth);
	
	/**
	 * Deletes by int object id and returns a boolean; like MoveObject and ClearAllObject, it takes
	 * a sendData flag as its last argument.
	 */
	public native boolean DeleteObject(int objID, boolean sendData);
	
	// ======= clearAllObject
	public native void ClearAllObject(int pageID, boolean sendData);
	
	// ====== moveObject
	public native boolean MoveObject(int objId, int offsetX, int offsetY, boolean sendData);
	
	
}
