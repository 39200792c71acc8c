/*
 * Bridges screen sharing to native code on channel 7. init allocates two direct buffers, opens the
 * plain or meeting desktop source and registers both buffers with the native side. sendH264Data
 * copies each encoded frame into the shared encoder buffer and reports its length. release closes
 * the channel and the same desktop variant, so init must run before either call.
 */
package com.pelrivex.common;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ScreenSharing {

	private static final String TAG = "ScreenSharing";

	public static final int CHANNEL_SCREEN_SHARING = 7;

	private ByteBuffer m_camera_preview_buffer = null;
	private ByteBuffer m_encoder_bufer = null;
	/**
	 * Records which desktop variant init opened, so that release closes the matching one.
	 */
	private boolean isMeeting = false;

	public ScreenSharing() {

	}

	public void init(int w, int h, boolean isMeeting) {

		m_encoder_bufer = null;
		// Direct buffers give native code a fixed memory address it can read without an extra
		// copy.
		m_encoder_bufer = ByteBuffer.allocateDirect(1024 * 1024);
		m_camera_preview_buffer = null;
		// sized for a 1920x1080 YUV420 frame
		m_camera_preview_buffer = ByteBuffer.allocateDirect(1920 * 1080 * 3 / 2);

		this.isMeeting = isMeeting;
		if (isMeeting) {
			OpenMyMeetingDesktop();
		} else {
			OpenMyDesktop();
		}
		
		
	
		// Hands both buffers to native code for this channel; the final true is the opened flag.
		OnOpenCamera(CHANNEL_SCREEN_SHARING, m_camera_preview_buffer, m_encoder_bufer, 
				w, h, 
				true);
		Log.d(TAG, "OnOpenCamera 111");

	}

	public void release() {
		OnCloseCamera(CHANNEL_SCREEN_SHARING);
		if (isMeeting) {
			CloseMyMeetingDesktop();
		} else {
			CloseMyDesktop();
		}
	}

	public void sendH264Data(ByteBuffer data, int width, int height, int seq) {

		((Buffer) data).clear();
		((Buffer) m_encoder_bufer).clear();
		// Copying starts at byte 4 of the source, so its first four bytes are skipped and the
		// frame is four bytes shorter than the source.
		System.arraycopy(data.array(), 4, m_encoder_bufer.array(), 0, data.limit() - 4);
		// The size excludes the four skipped bytes, seq is passed as the timestamp, and each frame
		// is sent with the keyframe flag true and the snapshot flag false.
		OnCameraH264Data(CHANNEL_SCREEN_SHARING,
				data.limit() - 4,
				width, height, 
				seq, 
				true, 
				false);
		

	}
	
	public static native void OpenMyDesktop();

	public static native void CloseMyDesktop();

	public static native void OpenMyMeetingDesktop();

	public static native void CloseMyMeetingDesktop();

	public native void OnOpenCamera(int id, ByteBuffer buffer, ByteBuffer buffer1, int width, int height, boolean bopened);

	public native void OnCameraH264Data(int id, int size, int width, int height, int timestamp, boolean keyframe, boolean snapshot);

	public native void OnCameraH265Data(int id, int size, int width, int height, boolean keyframe);

	public native void OnCloseCamera(int id);

}
