/*
 * Decodes a video stream onto this SurfaceView. surfaceCreated binds a new AvcDecoder to the
 * surface and, the first time, creates a TPVideoData whose callback forwards each delivered
 * buffer. Buffers for other channel handles are ignored; the rest are copied into one reusable
 * array and decoded. surfaceDestroyed closes only the decoder, while onDetachedFromWindow also
 * unhooks and drops the TPVideoData. type, mId and channel are plain values kept for callers.
 */
package com.pelrivex.view;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import hcvs.hcvsa.TPVideoData;
import hcvs.videocodec.AvcDecoder;

import java.nio.ByteBuffer;

/**
 * Shows one remote stream opened by an OpenAVChannel event (types 3, 5, 9). While its surface
 * exists it receives the stream's H.264 frames through a TPVideoData (frames whose channel handle
 * is this view's pVideoData) and decodes them onto the surface with AvcDecoder.
 */
public class MyTPSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "MyTPSurfaceView";
	private static final int VIDEO_BUFFER_SIZE = 1024 * 1024;

	private int pVideoData;
	private int type;
	private int mId;
	private int channel;

	/**
	 * One lock covers the decoder, the TPVideoData and the frame array, so decoding on the thread
	 * that calls DeliverVideoData cannot overlap with closing on the UI thread.
	 */
	private final Object lock = new Object();
	private TPVideoData tpVideoData;
	private AvcDecoder avcDecoder;
	/**
	 * Frames longer than this 1024 * 1024 byte array are dropped.
	 */
	private byte[] frame = new byte[VIDEO_BUFFER_SIZE];

	public MyTPSurfaceView(Context context, int pVideoData) {
		super(context);
		this.pVideoData = pVideoData;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (lock) {
			avcDecoder = new AvcDecoder();
			avcDecoder.init(holder.getSurface());
			// The TPVideoData is kept when the surface is destroyed and recreated; only detaching
			// from the window clears it.
			if (tpVideoData == null) {
				tpVideoData = new TPVideoData();
				tpVideoData.setOnTPVideoData(new TPVideoData.OnTPVideoData() {
					@Override
					public void DeliverVideoData(ByteBuffer buff, int channelHandle, short frameType,
							short subType, boolean bsBusy, int timeStamp) {
						onVideoData(buff, channelHandle);
					}
				});
				if (!tpVideoData.Init(VIDEO_BUFFER_SIZE)) {
					Log.e(TAG, "TPVideoData Init failed, pVideoData=" + pVideoData);
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (lock) {
			closeDecoder();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// 移除视图后不再接收数据
		synchronized (lock) {
			if (tpVideoData != null) {
				tpVideoData.setOnTPVideoData(null);
				tpVideoData = null;
			}
			closeDecoder();
		}
		super.onDetachedFromWindow();
	}

	private void closeDecoder() {
		if (avcDecoder != null) {
			avcDecoder.close();
			avcDecoder = null;
		}
	}

	/**
	 * Called on the native delivery thread.
	 */
	private void onVideoData(ByteBuffer buff, int channelHandle) {
		if (buff == null || channelHandle != pVideoData) {
			return;
		}
		synchronized (lock) {
			// The decoder is null between surfaceDestroyed and the next surfaceCreated, so frames
			// arriving in that gap are dropped.
			if (avcDecoder == null) {
				return;
			}
			// duplicate() shares the content but has its own position, so copying out does not
			// move the caller's buffer.
			ByteBuffer data = buff.duplicate();
			int len = data.remaining();
			if (len <= 0 || len > frame.length) {
				return;
			}
			data.get(frame, 0, len);
			avcDecoder.decode(frame, 0, len, null, 0);
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
}
