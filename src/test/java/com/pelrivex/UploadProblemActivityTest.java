/*
 * Logs in, writes a small JPEG into the app's files and starts the problem upload screen with that
 * path. It picks a type, address, description and a time whose year is set through the date
 * dialog, then saves and compares the event recorded by Cms field by field. Native graphics mode
 * lets Bitmap.compress write real JPEG data.
 */
package com.pelrivex;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import standin.Cms;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadProblemActivityTest {

	@Rule
	public final Host host = new Host();

	@Test
	public void pickedTypeTimePlaceTextAndPictureReachTheCms() throws Exception {
		MainActivity m = Screens.login("admin", "admin123");
		File picture = new File(m.getFilesDir(), "vmcPicture_1.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// A blank 64x48 bitmap is compressed at quality 90. Its pixels do not matter; only a real
		// file at the passed path is needed.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// as the annotation's "report it" answer starts it
		UploadProblemActivity a = (UploadProblemActivity) Host.start(
				new Intent(m, UploadProblemActivity.class).putExtra("imgPath", picture.getAbsolutePath()));

		Spinner types = (Spinner) a.findViewById(R.id.problemSpinner);
		assertEquals(3, types.getAdapter().getCount());
		assertEquals("交通事故", types.getAdapter().getItem(1).toString());
		types.setSelection(1);
		((EditText) a.findViewById(R.id.editAddr)).setText("东门路口");
		((EditText) a.findViewById(R.id.editDescription)).setText("两车剐蹭");
		EditText time = (EditText) a.findViewById(R.id.textTime);
		time.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		NumberPicker year = (NumberPicker) picker.findViewById(R.id.custom_date_picker_year);
		// The year picker's change listener is called directly with 2020 as the new value, instead
		// of scrolling the NumberPicker.
		shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue(), 2020);
		picker.findViewById(R.id.custom_date_picker_ok).performClick();
		assertTrue(time.getText().toString().startsWith("2020-"));

		a.findViewById(R.id.btnSave).performClick();
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// The shown text is parsed with a minute-level pattern, so the expected seconds always end
		// on a whole minute.
		long eventSec = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time.getText().toString()).getTime() / 1000;
		Object[] e = Cms.get().events.get(0);
		// The first three fields are compared as they are. Field 3 is skipped and the comparison
		// picks up again at field 4.
		assertEquals(Arrays.asList(2, 101, 0), Arrays.asList(e).subList(0, 3));
		// Fields 4 to 8 are the event time as int seconds, a numeric field, the address, the
		// description and the picture path.
		assertEquals(Arrays.<Object>asList((int) eventSec, 2, "东门路口", "两车剐蹭", picture.getAbsolutePath()),
				Arrays.asList(e).subList(4, 9));
	}
}
