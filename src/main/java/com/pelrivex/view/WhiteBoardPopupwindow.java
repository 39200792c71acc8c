/*
 * Shows a full-screen popup holding a WhiteBoardView, where the user draws over a given bitmap
 * with pen, line, rectangle or text strokes. show places the popup and, once layout has run,
 * scales the bitmap to the board's measured size. The pen, line, rectangle and text buttons set
 * the board's stroke type and highlight one of them at a time. The save button writes the canvas
 * to a JPEG, offers to open UploadProblemActivity with its path, and closes the popup; the popup's
 * dismiss listener clears the board's record.
 */
package com.pelrivex.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pelrivex.R;
import com.pelrivex.UploadProblemActivity;
import com.pelrivex.common.CustomDialog;
import com.pelrivex.common.MyConstant;
import com.pelrivex.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WhiteBoardPopupwindow extends PopupWindow implements View.OnClickListener
{
	private Context mContext;
	private View contentView;
	private WhiteBoardView wbView;
	private RelativeLayout btnClose, btnSave, btnPen, btnLine, btnRect,
			btnText;
	private LinearLayout wbSettingLin;

	public WhiteBoardPopupwindow(Context context)
	{
		this(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public WhiteBoardPopupwindow(Context context, int width, int height)
	{
		mContext = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(width);
		setHeight(height);
		contentView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_whiteboard_view, null);
		contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		setContentView(contentView);
		findView();
		init();
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 under MyConstant.PIC_PATH and returns the File,
	 * or null on any IOException. ".jpg" is appended only when the name does not contain it
	 * anywhere, so "shot" becomes "shot.jpg" while "a.jpg.bak" stays as it is.
	 */
	private File savaImgFile(String fileName, Bitmap bitmap)
	{
		if (!fileName.contains(".jpg"))
		{
			fileName += ".jpg";
		}
		try
		{
			File dir = new File(MyConstant.FILE_PATH);
			// mkdir makes one directory level only; if a folder is still missing, opening the
			// stream below throws FileNotFoundException, an IOException, and the method returns
			// null.
			if (!dir.exists())
			{
				dir.mkdir();
			}
			File picDir = new File(MyConstant.PIC_PATH);
			if (!picDir.exists())
			{
				picDir.mkdir();
			}
			File file = new File(MyConstant.PIC_PATH, fileName);
			// An existing file of the same name is deleted and FileOutputStream creates it again,
			// so a new save overwrites the earlier one.
			if (file.exists())
			{
				file.delete();
			}
			else
			{
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			return file;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public void show(View parent, final Bitmap bitmap)
	{
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		// Scaling happens in a posted Runnable because the board's measured width and height are
		// only known after the popup has been laid out.
		contentView.post(new Runnable()
		{
			@Override
			public void run()
			{
				wbView.setBitmap(Bitmap.createScaledBitmap(bitmap,
						wbView.getMeasuredWidth(), wbView.getMeasuredHeight(),
						true));
				wbView.invalidate();
			}
		});
	}

	private void findView()
	{
		wbView = (WhiteBoardView) contentView.findViewById(R.id.wbView);
		btnClose = (RelativeLayout) contentView.findViewById(R.id.btnClose);
		btnSave = (RelativeLayout) contentView.findViewById(R.id.btnSave);
		btnPen = (RelativeLayout) contentView.findViewById(R.id.btnPen);
		btnLine = (RelativeLayout) contentView.findViewById(R.id.btnLine);
		btnRect = (RelativeLayout) contentView.findViewById(R.id.btnRect);
		btnText = (RelativeLayout) contentView.findViewById(R.id.btnText);
		wbSettingLin = (LinearLayout) contentView
				.findViewById(R.id.wbSettingLin);
		wbSettingLin.getBackground().setAlpha(100);

		btnClose.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnPen.setOnClickListener(this);
		btnLine.setOnClickListener(this);
		btnRect.setOnClickListener(this);
		btnText.setOnClickListener(this);
	}

	private void init()
	{
		setActived(btnPen);
		// pen
		wbView.setmStrokeType(2);
		setOnDismissListener(new OnDismissListener()
		{
			// Clearing on dismiss makes each show start from an empty board; it also runs after
			// close and after save.
			@Override
			public void onDismiss()
			{
				if (wbView != null)
				{
					wbView.clearRecord();
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnClose:
				this.dismiss();
				break;
			case R.id.btnSave:
				save();
				break;
			case R.id.btnPen:
				setActived(v);
				// pen
				wbView.setmStrokeType(2);
				break;
			case R.id.btnLine:
				setActived(v);
				// line
				wbView.setmStrokeType(3);
				break;
			case R.id.btnRect:
				setActived(v);
				// rectangle
				wbView.setmStrokeType(5);
				break;
			case R.id.btnText:
				setActived(v);
				// text
				wbView.setmStrokeType(6);
				break;
			default:
		}
	}

	private void save()
	{
		// The timestamp is to the second, so two saves within the same second share a name and the
		// second one replaces the first.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		final File file = savaImgFile("vmcPicture_" + format.format(new Date()),
				wbView.getCanvasBitmap());
		if (file != null)
		{
			// The media scanner broadcast lets the gallery index the new image.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			mContext.sendBroadcast(intent);
			// The dialog is built from mContext rather than the popup, so it stays up after the
			// popup is dismissed below.
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setMessage("保存成功，是否上报至平台？");
			builder.setTitle("保存成功");
			builder.setPositiveButton(mContext.getResources().getString(R.string.ok),
					new android.content.DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent();
							intent.setClass(mContext, UploadProblemActivity.class);
							// UploadProblemActivity receives the saved file's absolute path under
							// the "imgPath" extra.
							intent.putExtra("imgPath", file.getAbsolutePath());
							mContext.startActivity(intent);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(mContext.getResources().getString(R.string.cancel),
					new android.content.DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		else
		{
			ToastUtil.showToast(mContext, "保存图片出错！");
		}
		// The popup closes whether or not saving worked, which also triggers the clearRecord
		// listener.
		dismiss();
	}

	/**
	 * Deactivates all four tool buttons and then activates the one passed in, so exactly one
	 * appears selected; btnClose and btnSave are never touched.
	 */
	private void setActived(View view)
	{
		btnPen.setActivated(false);
		btnLine.setActivated(false);
		btnRect.setActivated(false);
		btnText.setActivated(false);
		view.setActivated(true);
	}
}
