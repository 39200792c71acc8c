/*
 * Press-and-hold voice recorder button. Touch down starts an AMR recording into a timestamped
 * file, moving outside the cancel area switches the label to a cancel prompt, and lifting the
 * finger stops it. A release in the cancel state, a system cancel, or detaching from the window
 * discards the file silently. A recording that failed to stop or lasted under one second is
 * discarded with a toast; otherwise the listener receives the length in seconds and the path.
 */
package com.pelrivex.view;

import java.io.File;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

/**
 * 录音条：按住录音，松开结束并回调时长和文件路径；手指移出按钮上方松开则取消，太短的录音丢弃
 */
public class AudioRecordButton extends Button {

	/** 最短录音（秒） */
	private static final float MIN_SECONDS = 1f;
	/** 手指上移超过这个距离（像素）为取消 */
	private static final int CANCEL_DISTANCE = 50;

	private static final String TEXT_NORMAL = "按住 说话";
	private static final String TEXT_RECORDING = "松开 结束";
	private static final String TEXT_WANT_CANCEL = "松开手指，取消发送";

	private Context context;
	private AudioRecordFinishListener mListener;
	private MediaRecorder mRecorder;
	private String mFilePath;
	private long mStartTime;
	private boolean isRecording = false;
	private boolean isWantCancel = false;

	public interface AudioRecordFinishListener {
		void onFinish(float seconds, String filePath);
	}

	public AudioRecordButton(Context context) {
		super(context);
		this.context = context;
		setText(TEXT_NORMAL);
	}

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setText(TEXT_NORMAL);
	}

	public void setAudioRecordFinishListener(AudioRecordFinishListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRecording) {
				// The label changes only when the cancel state flips, not on every move.
				boolean cancel = isOutside(event.getX(), event.getY());
				if (cancel != isWantCancel) {
					isWantCancel = cancel;
					setText(cancel ? TEXT_WANT_CANCEL : TEXT_RECORDING);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The release point itself is also checked, in case no move event reported leaving the
			// area.
			stopRecord(isWantCancel || isOutside(event.getX(), event.getY()));
			break;
		case MotionEvent.ACTION_CANCEL:
			stopRecord(true);
			break;
		default:
			break;
		}
		// Passing the event on keeps the Button's own pressed state and click handling.
		return super.onTouchEvent(event);
	}

	private boolean isOutside(float x, float y) {
		// Horizontal limits are the button edges, while vertical ones reach 50 px beyond them:
		// with height 100, y = -40 stays inside and y = -60 or y = 160 is outside.
		return x < 0 || x > getWidth() || y < -CANCEL_DISTANCE || y > getHeight() + CANCEL_DISTANCE;
	}

	private void startRecord() {
		if (isRecording) {
			return;
		}
		// The app-specific external directory is used, or the internal files directory when
		// getExternalFilesDir returns null.
		File dir = context.getExternalFilesDir("voice");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "voice");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mFilePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
			// The partial file is removed, and isRecording stays false, so the later release
			// returns early in stopRecord.
			new File(mFilePath).delete();
			Toast.makeText(context, "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
			return;
		}
		mStartTime = SystemClock.elapsedRealtime();
		isRecording = true;
		isWantCancel = false;
		setText(TEXT_RECORDING);
	}

	/** 停止录音；取消或太短时删除文件，否则回调 */
	private void stopRecord(boolean cancel) {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		isWantCancel = false;
		setText(TEXT_NORMAL);
		// Measured from the start of recording, so 800 ms gives 0.8 s, which is under MIN_SECONDS
		// and is discarded.
		float seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 没有录到数据时stop会抛异常
			ok = false;
		}
		releaseRecorder();
		if (cancel) {
			new File(mFilePath).delete();
			return;
		}
		if (!ok || seconds < MIN_SECONDS) {
			new File(mFilePath).delete();
			Toast.makeText(context, "录音时间太短", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mListener != null) {
			mListener.onFinish(seconds, mFilePath);
		}
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopRecord(true);
		super.onDetachedFromWindow();
	}
}
