package com.pelrivex.common;

/**
 * 弹出菜单（TitlePopup、CustomSpinner）的一项：序号和标题
 */
public class ActionItem {
	private int index;
	private String mTitle;

	public ActionItem(int index, String title) {
		this.index = index;
		this.mTitle = title;
	}

	public int getIndex() {
		return index;
	}

	public String getmTitle() {
		return mTitle;
	}
}
