/*
 * A button that shows a talk dialog for as long as it is held: pressing marks it activated and
 * shows the dialog, while lifting or cancelling the gesture clears that state and dismisses it.
 */
package com.pelrivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class PTTTalkButton extends Button {
	private PTTDialog pttDialog;
	private Context context;
	/**
	 * Used when inflating from XML.
	 */
	public PTTTalkButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	public PTTTalkButton(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	/**
	 * The dialog is built once per button with a fixed title and reused for every press.
	 */
	private void init(Context context){
		pttDialog = new PTTDialog.Builder(context)
		.setTitle("正在与对讲!!!")
		.create();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.setActivated(true);
			pttDialog.show();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.setActivated(false);
			pttDialog.dismiss();
			break;
		default:
			break;
		}
		// Passing every event on to Button keeps its normal press and click handling.
		return super.onTouchEvent(event);
	}
}
