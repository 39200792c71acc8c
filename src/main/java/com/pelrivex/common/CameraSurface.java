package com.pelrivex.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import hcvs.videocodec.AvcEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Local camera preview that feeds the native encoder channel m_nChannel: every preview frame goes
 * to native code either as YUV (soft encoding) or as H.264 encoded here with AvcEncoder (hard
 * encoding). The camera opens when the surface is created and closes when it is destroyed.
 */
public class CameraSurface extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CameraSurface";

	private static final int ENCODE_HARD = 1;
	private static final int FRAME_RATE = 15;
	// 码率未设置（0）时用384kbps
	private static final int DEFAULT_CODE_RATE = 384;
	private static final int H264_BUFFER_SIZE = 1024 * 1024;

	public interface OnGetBitmap {
		void onReturnBitmap(Bitmap bitmap);
	}

	/** 本地视频通道号 */
	public int m_nChannel = 0;
	/** 交换每帧的U、V（NV21变NV12）后再编码 */
	public boolean m_is_swap_uv = false;

	private int encodeType;
	private int codeRate;
	private int cameraDeflection;
	private int cameraFacing;
	private int definition;

	private Camera mCamera = null;
	private AvcEncoder mEncoder = null;
	private boolean mSurfaceReady = false;
	private boolean mReleased = false;
	private boolean mWantBitmap = false;
	private OnGetBitmap onGetBitmap;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	// preview size, and the size after the deflection is applied
	private int mWidth, mHeight;
	private int mOutWidth, mOutHeight;
	private byte[] mFrame;
	private byte[] mH264;
	private ByteBuffer m_camera_preview_buffer = null;
	private ByteBuffer m_encoder_bufer = null;
	private long mStartTime;

	/**
	 * @param encodeType 0 soft (native), 1 hard (MediaCodec)
	 * @param codeRate kbps, 0 = unset
	 * @param cameraDeflection 0/90/180/270 degrees clockwise
	 * @param cameraFacing Camera.CameraInfo.CAMERA_FACING_BACK(0) / FRONT(1)
	 * @param definition 0 极速, 4 流畅, 1 标清, 2 高清, 3 超清
	 */
	public CameraSurface(Activity activity, int encodeType, int codeRate, int cameraDeflection,
			int cameraFacing, int definition) {
		super(activity);
		this.encodeType = encodeType;
		this.codeRate = codeRate;
		this.cameraDeflection = cameraDeflection;
		this.cameraFacing = cameraFacing;
		this.definition = definition;
		getHolder().addCallback(this);
	}

	/**
	 * Opens the camera with the current settings and registers the channel with native code; the
	 * preview (and so the frames) starts once the surface exists. Does nothing while the camera is
	 * open or after unInit().
	 */
	public void StartCamera() {
		if (mReleased || mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open(findCamera(cameraFacing));
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera failed", e);
			mCamera = null;
		}
		if (mCamera == null) {
			return;
		}
		try {
			Camera.Parameters params = mCamera.getParameters();
			Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
			if (size != null) {
				params.setPreviewSize(size.width, size.height);
			}
			params.setPreviewFormat(ImageFormat.NV21);
			mCamera.setParameters(params);
			Camera.Size used = mCamera.getParameters().getPreviewSize();
			mWidth = used.width;
			mHeight = used.height;
			mCamera.setDisplayOrientation(cameraDeflection);
		} catch (RuntimeException e) {
			Log.e(TAG, "camera parameters failed", e);
			mCamera.release();
			mCamera = null;
			return;
		}
		if (cameraDeflection == 90 || cameraDeflection == 270) {
			mOutWidth = mHeight;
			mOutHeight = mWidth;
		} else {
			mOutWidth = mWidth;
			mOutHeight = mHeight;
		}

		int frameSize = mWidth * mHeight * 3 / 2;
		mFrame = new byte[frameSize];
		mH264 = new byte[H264_BUFFER_SIZE];
		m_camera_preview_buffer = ByteBuffer.allocateDirect(frameSize);
		m_encoder_bufer = ByteBuffer.allocateDirect(H264_BUFFER_SIZE);
		if (encodeType == ENCODE_HARD) {
			try {
				mEncoder = new AvcEncoder(mOutWidth, mOutHeight, FRAME_RATE, getCodeRate() * 1000);
			} catch (IOException e) {
				// 没有硬编码器时由本地库软编码
				Log.e(TAG, "hard encoder not available, soft encoding", e);
				mEncoder = null;
			}
		}
		OnOpenCamera(m_nChannel, m_camera_preview_buffer, m_encoder_bufer, mOutWidth, mOutHeight, true);

		mStartTime = SystemClock.elapsedRealtime();
		mCamera.addCallbackBuffer(new byte[frameSize]);
		mCamera.addCallbackBuffer(new byte[frameSize]);
		mCamera.setPreviewCallbackWithBuffer(this);
		if (mSurfaceReady) {
			startPreview();
		}
	}

	/**
	 * Closes the camera and the native channel; StartCamera() opens them again.
	 */
	public void StopCamera() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.stopPreview();
		} catch (RuntimeException e) {
			Log.e(TAG, "stop preview failed", e);
		}
		mCamera.release();
		mCamera = null;
		OnCloseCamera(m_nChannel);
		if (mEncoder != null) {
			mEncoder.close();
			mEncoder = null;
		}
	}

	/**
	 * Closes the camera for good: the surface no longer reopens it.
	 */
	public void unInit() {
		StopCamera();
		mReleased = true;
		getHolder().removeCallback(this);
	}

	/**
	 * Switches between the front and the back camera (reopening it if it is open).
	 */
	public void cameraFacingChanged() {
		if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		} else {
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		if (mCamera != null) {
			StopCamera();
			StartCamera();
		}
	}

	/**
	 * Takes the next preview frame as a picture; it arrives on the main thread through
	 * OnGetBitmap.
	 */
	public void getBitmap() {
		mWantBitmap = true;
	}

	public void setOnGetBitmap(OnGetBitmap onGetBitmap) {
		this.onGetBitmap = onGetBitmap;
	}

	// 以下设置在下次StartCamera()时生效
	public int getCurrentCodeRate() {
		return codeRate;
	}

	public void setCurrentCodeRate(int codeRate) {
		this.codeRate = codeRate;
	}

	public int getCurrentdefinition() {
		return definition;
	}

	public void setCurrentdefinition(int definition) {
		this.definition = definition;
	}

	public void setCurrentCameraDeflection(int cameraDeflection) {
		this.cameraDeflection = cameraDeflection;
	}

	public int getCurrentCameraFacing() {
		return cameraFacing;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		if (mCamera == null) {
			StartCamera();
		} else {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		StopCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null || mCamera == null) {
			return;
		}
		int frameSize = mWidth * mHeight * 3 / 2;
		if (data.length >= frameSize) {
			int timestamp = (int) (SystemClock.elapsedRealtime() - mStartTime);
			rotate(data, mFrame, mWidth, mHeight, cameraDeflection);
			if (mWantBitmap) {
				mWantBitmap = false;
				returnBitmap(mFrame, mOutWidth, mOutHeight);
			}
			if (m_is_swap_uv) {
				swapUV(mFrame, mOutWidth * mOutHeight);
			}
			if (mEncoder != null) {
				int size = mEncoder.offerEncoder(mFrame, mH264);
				if (size > 0) {
					m_encoder_bufer.clear();
					m_encoder_bufer.put(mH264, 0, size);
					OnCameraH264Data(m_nChannel, size, mOutWidth, mOutHeight, timestamp, mEncoder.isKeyFrame(), false);
				}
			} else {
				m_camera_preview_buffer.clear();
				m_camera_preview_buffer.put(mFrame, 0, frameSize);
				OnCameraYUVData(m_nChannel, frameSize, mOutWidth, mOutHeight, timestamp, getCodeRate());
			}
		}
		camera.addCallbackBuffer(data);
	}

	private void startPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "start preview failed", e);
		} catch (RuntimeException e) {
			Log.e(TAG, "start preview failed", e);
		}
	}

	private int getCodeRate() {
		return codeRate > 0 ? codeRate : DEFAULT_CODE_RATE;
	}

	/**
	 * The first camera with the given facing, else camera 0.
	 */
	private static int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The supported size nearest in area to the definition's size: 极速 176x144, 流畅 320x240,
	 * 标清 640x480, 高清 1280x720, 超清 1920x1080.
	 */
	private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
		if (sizes == null) {
			return null;
		}
		int area;
		switch (definition) {
		case 0:
			area = 176 * 144;
			break;
		case 4:
			area = 320 * 240;
			break;
		case 2:
			area = 1280 * 720;
			break;
		case 3:
			area = 1920 * 1080;
			break;
		default:
			area = 640 * 480;
			break;
		}
		Camera.Size best = null;
		for (Camera.Size s : sizes) {
			if (best == null || Math.abs(s.width * s.height - area) < Math.abs(best.width * best.height - area)) {
				best = s;
			}
		}
		return best;
	}

	/**
	 * Rotates an NV21 frame clockwise by 0/90/180/270 degrees.
	 */
	private static void rotate(byte[] src, byte[] dst, int w, int h, int degrees) {
		int ySize = w * h;
		rotatePlane(src, 0, dst, 0, w, h, 1, degrees);
		rotatePlane(src, ySize, dst, ySize, w / 2, h / 2, 2, degrees);
	}

	private static void rotatePlane(byte[] src, int srcOff, byte[] dst, int dstOff, int w, int h,
			int pixelBytes, int degrees) {
		if (degrees != 90 && degrees != 180 && degrees != 270) {
			System.arraycopy(src, srcOff, dst, dstOff, w * h * pixelBytes);
			return;
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int to;
				if (degrees == 90) {
					to = x * h + (h - 1 - y);
				} else if (degrees == 180) {
					to = (h - 1 - y) * w + (w - 1 - x);
				} else {
					to = (w - 1 - x) * h + y;
				}
				for (int b = 0; b < pixelBytes; b++) {
					dst[dstOff + to * pixelBytes + b] = src[srcOff + (y * w + x) * pixelBytes + b];
				}
			}
		}
	}

	private static void swapUV(byte[] frame, int ySize) {
		for (int i = ySize; i + 1 < frame.length; i += 2) {
			byte t = frame[i];
			frame[i] = frame[i + 1];
			frame[i + 1] = t;
		}
	}

	private void returnBitmap(byte[] nv21, int w, int h) {
		// NV21转ARGB（整数BT.601）
		int ySize = w * h;
		int[] argb = new int[ySize];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int lum = Math.max((nv21[y * w + x] & 0xff) - 16, 0) * 1192;
				int uv = ySize + (y >> 1) * w + (x & ~1);
				int v = (nv21[uv] & 0xff) - 128;
				int u = (nv21[uv + 1] & 0xff) - 128;
				int r = clamp(lum + 1634 * v);
				int g = clamp(lum - 833 * v - 400 * u);
				int b = clamp(lum + 2066 * u);
				argb[y * w + x] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
		final Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onGetBitmap != null) {
					onGetBitmap.onReturnBitmap(bitmap);
				}
			}
		});
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 262143 ? 262143 : c);
	}

	public native void OnOpenCamera(int id, ByteBuffer buffer, ByteBuffer buffer1, int width, int height, boolean bopened);

	public native void OnCameraH264Data(int id, int size, int width, int height, int timestamp, boolean keyframe, boolean snapshot);

	public native void OnCameraYUVData(int id, int size, int width, int height, int timestamp, int codeRate);

	public native void OnCloseCamera(int id);
}
