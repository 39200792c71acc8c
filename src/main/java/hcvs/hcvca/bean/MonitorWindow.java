/*
 * Wraps one layout window's pixel Rect, kept by reference, so later changes to that Rect show
 * through getRect.
 */
package hcvs.hcvca.bean;

import android.graphics.Rect;

/**
 * 视频布局中的一个窗口在容器中的矩形（像素）。
 */
public class MonitorWindow {

	private Rect rect;

	public MonitorWindow(Rect rect) {
		this.rect = rect;
	}

	public Rect getRect() {
		return rect;
	}
}
