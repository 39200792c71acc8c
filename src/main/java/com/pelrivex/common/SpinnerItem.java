package com.pelrivex.common;

/**
 * 下拉框的一项：key为值，value为显示的文字（toString返回它，ArrayAdapter直接显示）
 */
public class SpinnerItem {

	private int key;
	private String value;

	public SpinnerItem(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	@Override
	public String toString() {
		return value;
	}
}
