/*
 * Opens VideoMonitorActivity after login and takes a snapshot into the whiteboard popup. It then
 * draws a pen stroke, a line, a text label and a rectangle, and saves the result. The save closes
 * the popup and asks in a dialog whether to report; answering yes starts UploadProblemActivity
 * with the image path. The file is checked as a JPEG in MyConstant.PIC_PATH, and its pixels are
 * checked for each drawn shape in red.
 */
package com.pelrivex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrivex.MainActivity;
import com.pelrivex.R;
import com.pelrivex.UploadProblemActivity;
import com.pelrivex.VideoMonitorActivity;
import com.pelrivex.common.MyConstant;
import com.pelrivex.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make bitmaps hold real pixels, so the saved JPEG can be decoded and its pixels
 * tested.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteBoardPopupwindowTest {

	@Rule
	public final Host host = new Host();

	/**
	 * Down at (x0,y0), a single move to (x1,y1), then up there; equal start and end points make a
	 * tap.
	 */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/**
	 * Depth-first search for the first EditText in a view tree, or null; used to reach the text
	 * dialog's input field.
	 */
	private static EditText edit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = edit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void annotatedSnapshotIsSavedAsJpegAndOffered() throws Exception {
		MainActivity m = Screens.login("admin", "admin123");
		Activity monitor = Host.start(new Intent(m, VideoMonitorActivity.class).putExtra("channelid", 111)
				.putExtra("deviceid", 11).putExtra("name", "大楼NVR-大厅").putExtra("channeLIsOpen", true));
		// This button opens the whiteboard popup over the current snapshot.
		monitor.findViewById(R.id.relBtnSavePic).performClick();
		Host.idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View board = popup.getContentView();
		WhiteBoardView wb = (WhiteBoardView) board.findViewById(R.id.wbView);

		// No tool chosen yet, so this uses the default pen, from (10,10) to (50,60).
		drag(wb, 10, 10, 50, 60);
		board.findViewById(R.id.btnLine).performClick();
		drag(wb, 20, 100, 200, 100);
		board.findViewById(R.id.btnText).performClick();
		// With the text tool, a tap at (80,300) asks for the label in a dialog.
		drag(wb, 80, 300, 80, 300);
		AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
		edit(input.getWindow().getDecorView()).setText("嫌疑车辆");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		board.findViewById(R.id.btnRect).performClick();
		drag(wb, 60, 150, 160, 250);
		// The last stroke record is the rectangle, type 5, with the dragged corners as its bounds.
		assertEquals(5, wb.curStrokeRecord.type);
		assertEquals(new RectF(60, 150, 160, 250), wb.curStrokeRecord.rect);

		board.findViewById(R.id.btnSave).performClick();
		Dialog asked = ShadowDialog.getLatestDialog();
		assertEquals("保存成功，是否上报至平台？", ((TextView) asked.findViewById(R.id.custom_dialog_message)).getText());
		// The popup is already closed while the report question is showing.
		assertFalse(popup.isShowing());
		asked.findViewById(R.id.custom_dialog_positive).performClick();
		Intent report = shadowOf(monitor).getNextStartedActivity();
		assertEquals(UploadProblemActivity.class.getName(), report.getComponent().getClassName());
		File jpeg = new File(report.getStringExtra("imgPath"));
		assertEquals(new File(MyConstant.PIC_PATH), jpeg.getParentFile());
		// The name must be vmcPicture_ plus digits and dashes, ending in .jpg.
		assertTrue(jpeg.getName().matches("vmcPicture_[-0-9]+\\.jpg"));
		FileInputStream in = new FileInputStream(jpeg);
		// The first two bytes must be 0xFF 0xD8, the JPEG start marker.
		assertEquals(0xFFD8, in.read() << 8 | in.read());
		in.close();

		// the JPEG holds the snapshot with what was drawn on it: pen, line, rectangle and text in red
		Bitmap saved = BitmapFactory.decodeFile(jpeg.getPath());
		// (12,12) is near the start of the pen stroke from (10,10).
		assertTrue(red(saved.getPixel(12, 12)));
		// (110,100) lies on the horizontal line at y=100, which runs from x=20 to x=200.
		assertTrue(red(saved.getPixel(110, 100)));
		// (60,200) lies on the rectangle's left edge, which spans y=150 to 250.
		assertTrue(red(saved.getPixel(60, 200)));
		assertFalse(red(saved.getPixel(110, 200)));
		// The rectangle's inside keeps the snapshot's colour: not red, with a blue channel over
		// 100.
		assertTrue(Color.blue(saved.getPixel(110, 200)) > 100);
		int text = 0;
		for (int x = 80; x < saved.getWidth(); x++) {
			for (int y = 260; y < 310; y++) {
				text += red(saved.getPixel(x, y)) ? 1 : 0;
			}
		}
		// More than 1000 red pixels from x=80 rightwards and y=260 to 309 show the label was drawn
		// above the tap point.
		assertTrue(text > 1000);
	}

	private static boolean red(int c) {
		// Red means a red channel over 200 with green and blue both under 60, so JPEG artefacts
		// still pass.
		return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
	}
}
