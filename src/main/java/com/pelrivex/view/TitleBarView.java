/*
 * Title bar inflated from a layout into this RelativeLayout. initView looks up every part once,
 * and the other methods only change those views. Callers choose what shows with setCommonTitle,
 * set the title text and attach click listeners. The two middle tab buttons are handed out for
 * callers to configure.
 */
package com.pelrivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivex.R;

/**
 * 标题栏：左边返回按钮、中间标题或两个切换按钮、右边按钮（默认显示“更多”，setBtnRight换成图标）
 */
public class TitleBarView extends RelativeLayout {

	private Button btnLeft;
	private TextView titleText;
	private LinearLayout titleTabs;
	private Button btnTitleLeft;
	private Button btnTitleRight;
	private RelativeLayout relRight;
	private ImageView imgRight;
	private TextView textRight;

	public TitleBarView(Context context) {
		super(context);
		initView(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated with this as parent, so the layout's views become children of the bar; the
		// findViewById lookups below depend on those ids being in title_bar_view.
		LayoutInflater.from(context).inflate(R.layout.title_bar_view, this);
		btnLeft = (Button) findViewById(R.id.title_btn_left);
		titleText = (TextView) findViewById(R.id.title_bar_view_text);
		titleTabs = (LinearLayout) findViewById(R.id.title_bar_view_tabs);
		btnTitleLeft = (Button) findViewById(R.id.btn_titleLeft);
		btnTitleRight = (Button) findViewById(R.id.btn_titleRight);
		relRight = (RelativeLayout) findViewById(R.id.title_rel_right);
		imgRight = (ImageView) findViewById(R.id.title_bar_view_right_img);
		textRight = (TextView) findViewById(R.id.title_bar_view_right_text);
	}

	/**
	 * 各部分的可见性（View.VISIBLE/INVISIBLE/GONE）
	 * @param leftBtnVisibility 左边返回按钮
	 * @param titleTextVisibility 标题
	 * @param tabsVisibility 中间两个切换按钮
	 * @param rightBtnVisibility 右边按钮
	 */
	public void setCommonTitle(int leftBtnVisibility, int titleTextVisibility,
			int tabsVisibility, int rightBtnVisibility) {
		btnLeft.setVisibility(leftBtnVisibility);
		titleText.setVisibility(titleTextVisibility);
		titleTabs.setVisibility(tabsVisibility);
		// The right side is controlled through its container, so its image and text hide or show
		// together.
		relRight.setVisibility(rightBtnVisibility);
	}

	/**
	 * Takes a string resource id; the String overload sets the text directly.
	 */
	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}

	/** 右边按钮换成图标 */
	public void setBtnRight(int drawableRes) {
		// Shows the image and hides the text label; nothing in this class switches back to the
		// text.
		imgRight.setImageResource(drawableRes);
		imgRight.setVisibility(View.VISIBLE);
		textRight.setVisibility(View.GONE);
	}

	/** 点击事件的View是 R.id.title_btn_left */
	public void setBtnLeftOnclickListener(View.OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	/** 点击事件的View是 R.id.title_rel_right */
	public void setBtnRightOnclickListener(View.OnClickListener listener) {
		// The listener is set on the container rather than on its image or text.
		relRight.setOnClickListener(listener);
	}

	/** 左边的切换按钮 R.id.btn_titleLeft */
	public Button getTitleLeft() {
		return btnTitleLeft;
	}

	/** 右边的切换按钮 R.id.btn_titleRight */
	public Button getTitleRight() {
		return btnTitleRight;
	}
}
