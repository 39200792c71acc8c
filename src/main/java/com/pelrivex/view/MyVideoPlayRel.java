/*
 * Lays out live video tiles inside a RelativeLayout: remote streams arrive as bus events and
 * become MyTPSurfaceView tiles, while the local camera becomes a CameraSurface tile, all held in
 * one list whose order is the slot order. Open and close events add or remove tiles, then updateUI
 * picks a grid, a column of thumbnails, or a picture-in-picture arrangement around
 * fullScreenSurfaceView. A touch listener on each tile lets the user drag it onto another tile to
 * swap their slots, or double-tap it to make it full screen and back. release must be called when
 * done, since the constructors register the view with the event bus.
 */
package com.pelrivex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.pelrivex.bean.UserConfig;
import com.pelrivex.common.CameraSurface;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.LogUnti;
import com.pelrivex.util.SharedPreUtil;

import hcvs.audio.AudioCapture;
import hcvs.hcvca.bean.MonitorWindow;
import hcvs.hcvsa.TPEvent;
import hcvs.myhcvsa.CloseAVChannel;
import hcvs.myhcvsa.MyHCVSA;
import hcvs.myhcvsa.OpenAVChannel;
import hcvs.videorender.VideoPlayLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyVideoPlayRel extends RelativeLayout {

	/**
	 * Callbacks to the host: OnOpenMyCamera fires after a camera tile is added and laid out, and
	 * OnViewClick fires on each tap with the tile found under the tap point.
	 */
	public interface MyVideoPlayLinstener {
		void OnOpenMyCamera(CameraSurface view);

		void OnViewClick(SurfaceView view);
	}

	private VideoPlayLayout videoPlayLayout;

	/**
	 * Every tile, local or remote; list order decides which layout slot each tile gets, and drag
	 * swaps reorder it.
	 */
	private List<SurfaceView> myTPSurfaceViewList = new ArrayList<SurfaceView>();

	private Context mContext;
	private UserConfig userConfig;

	/**
	 * Divisor for thumbnail size in the small and picture-in-picture layouts, and also the number
	 * of thumbnails stacked per column; with 6 a thumbnail is one sixth of the width and height.
	 */
	private int scale = 6;
	private boolean isSmallLayout = false;
	private boolean isOnlyChannel0 = false;

	private Handler mHandler = new Handler();

	/**
	 * Both are applied per grid cell in updateUINormal: margin is taken off the cell width and
	 * height, and padding is added to its left and top.
	 */
	private int margin = 0;
	private int padding = 0;

	private MyVideoPlayLinstener myVideoPlayLinstener;

	private AudioCapture audioCapture;

	/**
	 * When non-null, updateUI uses the picture-in-picture layout with this tile filling the view;
	 * it is set when a meeting channel opens or by a double tap.
	 */
	private SurfaceView fullScreenSurfaceView;

	public MyVideoPlayRel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyVideoPlayRel(Context context) {
		super(context);
		init(context);
	}

	public MyVideoPlayRel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Unregisters from the bus first so no open or close event arrives mid-teardown, then stops
	 * audio capture, removes every tile (uninitialising cameras) and closes the local video
	 * channel.
	 */
	public void release() {
		BusProvider.getInstance().unregister(this);
		audioUnit();
		removeAllView();
		MyHCVSA.getHCVSA().CloseMyVideoChannel();
	}

	private void removeAllView() {
		for (SurfaceView surfaceView : myTPSurfaceViewList) {
			if (surfaceView instanceof CameraSurface) {
				((CameraSurface) surfaceView).unInit();
			}
			removeView(surfaceView);
			System.gc();
		}
		myTPSurfaceViewList.clear();
	}

	/**
	 * Shared by all constructors; reads the user config later used to build camera tiles, and
	 * registers for bus events, which release undoes.
	 */
	private void init(Context context) {
		this.mContext = context;
		userConfig = SharedPreUtil.getInstance().getUserConfig();
		videoPlayLayout = new VideoPlayLayout();
		BusProvider.getInstance().register(this);
	}

	/**
	 * x and y are screen coordinates (raw touch points); they are made relative to this layout
	 * before being compared with the tiles' bounds. Bounds are inclusive, and the touched view is
	 * skipped so a drag or tap finds the tile under it.
	 */
	private SurfaceView getSurfaceViewByPoint(int x, int y,
			SurfaceView currentSurfaceView) {
		// For example, with this layout at screen (0, 200), a touch at raw (50, 260) is tested as
		// (50, 60) against each tile's layout-relative bounds.
		int[] location = new int[2];
		getLocationOnScreen(location);
		x -= location[0];
		y -= location[1];
		SurfaceView surfaceView;
		for (int i = 0; i < myTPSurfaceViewList.size(); i++) {
			surfaceView = myTPSurfaceViewList.get(i);
			if (surfaceView == currentSurfaceView) {
				continue;
			}
			int left = surfaceView.getLeft();
			int right = surfaceView.getRight();
			int top = surfaceView.getTop();
			int bottom = surfaceView.getBottom();

			if (x >= left && x <= right && y >= top && y <= bottom) {
				return surfaceView;
			}
		}
		return null;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers alter the tiles laid
	 * out here.
	 */
	public List<SurfaceView> getMyTPSurfaceViewList() {
		return myTPSurfaceViewList;
	}

	@Subscribe
	public void OpenAVChannel(OpenAVChannel openAVChannel) {
		LogUnti.d("OpenAVChannel 222 type = " + openAVChannel.getType());
		if (openAVChannel.getType() != TPEvent.HCVS_TYPE_USER_CHANNEL
				&& openAVChannel.getType() != TPEvent.HCVS_TYPE_MY_CHANNEL
				&& openAVChannel.getType() != TPEvent.HCVS_TYPE_TP_CHANNEL
				&& openAVChannel.getType() != TPEvent.HCVS_TYPE_MEETING_CHANNEL) {
			return;
		}
		// Meeting channel 1 is only shown while the meeting extension channel is open.
		if (openAVChannel.getType() == TPEvent.HCVS_TYPE_MEETING_CHANNEL && openAVChannel.getChannel() == 1
				&& !MyHCVSA.getHCVSA().getMeetingMoudle()
						.IsOpenMeetingExtChannel()) {
			return;
		}

		if (openAVChannel.getType() == TPEvent.HCVS_TYPE_USER_CHANNEL
				|| openAVChannel.getType() == TPEvent.HCVS_TYPE_TP_CHANNEL
				|| openAVChannel.getType() == TPEvent.HCVS_TYPE_MEETING_CHANNEL) {
			// Remote streams get a tile tagged with type, id and channel, which CloseAVChannel
			// later matches on to remove it.
			MyTPSurfaceView mMyTPSurfaceView = new MyTPSurfaceView(mContext,
					openAVChannel.getpVideoData());
			mMyTPSurfaceView.setType(openAVChannel.getType());
			mMyTPSurfaceView.setmId(openAVChannel.getId());
			mMyTPSurfaceView.setChannel(openAVChannel.getChannel());
			addView(mMyTPSurfaceView);
			myTPSurfaceViewList.add(mMyTPSurfaceView);
			addListener(mMyTPSurfaceView);
			// A meeting stream takes over full screen, switching updateUI to picture-in-picture.
			if (openAVChannel.getType() == TPEvent.HCVS_TYPE_MEETING_CHANNEL) {
				fullScreenSurfaceView = mMyTPSurfaceView;
			}

		} else if (openAVChannel.getType() == TPEvent.HCVS_TYPE_MY_CHANNEL) {
			// The local channel opens a camera tile and restarts audio capture; openMyCarmera
			// already lays out once, and updateUI below runs again.
			openMyCarmera(openAVChannel.getChannel());
			audioInit();
		}
		updateUI();
	}

	/**
	 * Stops any running capture first, so the null check always passes and each call starts a
	 * fresh AudioCapture.
	 */
	public void audioInit() {
		audioUnit();
		if (audioCapture == null) {
			audioCapture = new AudioCapture(
					new AudioCapture.MyAudioRecordLinstener() {
						@Override
						public void OnAudioRecord(byte[] data) {
						}
					});
			audioCapture.start();
		}
	}

	private void audioUnit() {
		if (audioCapture != null) {
			audioCapture.stopRecord();
			audioCapture = null;
		}
	}

	/**
	 * Only channels 0 and 1 are accepted, and null is returned if a camera tile for that channel
	 * already exists, so a duplicate open adds nothing. The context must be an Activity, since it
	 * is cast for the CameraSurface.
	 */
	public SurfaceView openMyCarmera(int channel) {
		if (channel != 0 && channel != 1) {
			return null;
		}
		for (int i = 0; i < myTPSurfaceViewList.size(); i++) {
			SurfaceView sv = myTPSurfaceViewList.get(i);
			if(sv instanceof CameraSurface){
				CameraSurface cameraSurface = (CameraSurface)sv;
				if (cameraSurface.m_nChannel == channel) {
					return null;
				}
			}
		}

		final CameraSurface mCameraSurface = new CameraSurface(
				(Activity) mContext, userConfig.getEncodeType(),
				userConfig.getCurrentCodeRate(),
				userConfig.getCurrentCameraDeflection(),
				userConfig.getCurrentCameraFacing(),
				userConfig.getCurrentCameraDefinition());
		addView(mCameraSurface);
		myTPSurfaceViewList.add(mCameraSurface);
		addListener(mCameraSurface);
		// Layout runs before the listener is told, so the camera tile already has its slot when
		// OnOpenMyCamera fires.
		updateUI();
		if (myVideoPlayLinstener != null) {
			myVideoPlayLinstener.OnOpenMyCamera(mCameraSurface);
		}
		return mCameraSurface;
	}

	/**
	 * Each tile gets its own listener instance, so tap counts and drag positions are kept per
	 * tile.
	 */
	private void addListener(SurfaceView surfaceView) {
		surfaceView.setOnTouchListener(new SurfaceOntouch());
	}

	/**
	 * Returns the first camera tile in list order, which drag swaps can change, or null when none
	 * is open.
	 */
	public CameraSurface getCameraSurface() {
		for (SurfaceView sv : myTPSurfaceViewList) {
			if (sv instanceof CameraSurface) {
				return (CameraSurface) sv;
			}
		}
		return null;
	}

	@Subscribe
	public void CloseAVChannel(CloseAVChannel closeAVChannel) {
		LogUnti.d("CloseAVChannel type = " + closeAVChannel.getType());
		if (closeAVChannel.getType() != TPEvent.HCVS_TYPE_USER_CHANNEL
				&& closeAVChannel.getType() != TPEvent.HCVS_TYPE_MY_CHANNEL
				&& closeAVChannel.getType() != TPEvent.HCVS_TYPE_TP_CHANNEL
				&& closeAVChannel.getType() != TPEvent.HCVS_TYPE_MEETING_CHANNEL) {
			return;
		}

		MyTPSurfaceView mtpsv;
		SurfaceView surfaceView;
		// Removes at most one tile, the first match, and breaks right after removing so the loop
		// never continues over the shifted list.
		for (int i = 0; i < myTPSurfaceViewList.size(); i++) {
			surfaceView = myTPSurfaceViewList.get(i);
			if (surfaceView instanceof MyTPSurfaceView) {
				mtpsv = (MyTPSurfaceView) surfaceView;
				// Remote tiles match on type, id and channel together.
				if (mtpsv.getType() == closeAVChannel.getType()) {
					if (mtpsv.getmId() == closeAVChannel.getId()
							&& mtpsv.getChannel() == closeAVChannel
									.getChannel()) {
						removeView(mtpsv);
						myTPSurfaceViewList.remove(mtpsv);
						break;
					}
				}
			}
			// Camera tiles match only a local-channel close with the same channel, and are
			// uninitialised before removal.
			if (surfaceView instanceof CameraSurface) {
				CameraSurface cameraSurface = (CameraSurface) surfaceView;
				if (closeAVChannel.getType() == TPEvent.HCVS_TYPE_MY_CHANNEL
						&& cameraSurface.m_nChannel == closeAVChannel
								.getChannel()) {
					cameraSurface.unInit();
					removeView(cameraSurface);
					myTPSurfaceViewList.remove(cameraSurface);
					break;
				}
			}
		}
		// Full screen ends only when the full-screen tile itself was closed.
		if (!myTPSurfaceViewList.contains(fullScreenSurfaceView)) {
			fullScreenSurfaceView = null;
		}
		// Closing the local channel also stops audio capture.
		if (closeAVChannel.getType() == TPEvent.HCVS_TYPE_MY_CHANNEL) {
			audioUnit();
		}
		updateUI();
	}

	/**
	 * Picture-in-picture wins whenever a full-screen tile is set; otherwise isSmallLayout chooses
	 * between thumbnails and the grid.
	 */
	public void updateUI() {
		if (fullScreenSurfaceView == null) {
			if (isSmallLayout) {
				updateUISmall();
			} else {
				updateUINormal();
			}
		} else {
			updateUIPicInPic();
		}

	}

	private void updateUINormal() {
		SurfaceView surfaceView;
		int size = myTPSurfaceViewList.size();
		if(size<=0){
			return;
		}
		// Tile count picks the layout key: 1 tile uses 0, 2 use 16, 3 to 4 use 1, 5 to 9 use 2,
		// and more use 3; with 3 tiles, key 1 is used.
		if(size == 1){
			videoPlayLayout.setVmlByKey(0);
		}else if(size == 2){
			videoPlayLayout.setVmlByKey(16);
		}else if(size <=4){
			videoPlayLayout.setVmlByKey(1);
		}else if(size <=9){
			videoPlayLayout.setVmlByKey(2);
		}else{
			videoPlayLayout.setVmlByKey(3);
		}
		// Window rects come from the measured size, so real sizes need a layout that has already
		// been measured.
		ArrayList<MonitorWindow> rectList = videoPlayLayout.getWindow(getMeasuredWidth(), getMeasuredHeight());
		// Tiles beyond the number of windows are hidden with GONE rather than removed.
		if(myTPSurfaceViewList.size()>rectList.size()){
			for(int i = rectList.size();i<myTPSurfaceViewList.size();i++){
				myTPSurfaceViewList.get(i).setVisibility(View.GONE);
			}
		}
		for (int i = 0;i< rectList.size();i++) {
			if(i>=myTPSurfaceViewList.size()){
				break;
			}
			
			Rect rect = rectList.get(i).getRect();
				// With margin and padding both 0, a window rect of left 0, top 0, right 400,
				// bottom 300 gives a 400 by 300 tile at (0, 0).
				int w = rect.right - rect.left - margin;
				int h = rect.bottom - rect.top - margin;
				int l = rect.left + padding;
				int t = rect.top + padding;
					LayoutParams layoutParams = new LayoutParams(w, h);
					layoutParams.leftMargin = l;
					layoutParams.topMargin = t;
					surfaceView = myTPSurfaceViewList.get(i);
					surfaceView.setLayoutParams(layoutParams);
				
		}
	}

	private void updateUIPicInPic() {
		if (fullScreenSurfaceView == null) {
			return;
		}
		// Thumbnails are one scale-th of the layout; 1200 by 720 with scale 6 gives 200 by 120.
		int w = getMeasuredWidth() / scale;
		int h = getMeasuredHeight() / scale;
		SurfaceView surfaceView;
		int index = 0;
		LayoutParams layoutParams;
		for (int i = 0; i < myTPSurfaceViewList.size(); i++) {
			surfaceView = myTPSurfaceViewList.get(i);
			// The full-screen tile is put behind the thumbnails in Z order, and index counts it so
			// that later tiles shift up one slot and leave no gap.
			if (surfaceView == fullScreenSurfaceView) {
				surfaceView.setZOrderOnTop(false);
				surfaceView.setZOrderMediaOverlay(false);

				layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				index++;
			} else {
				surfaceView.setZOrderOnTop(true);
				surfaceView.setZOrderMediaOverlay(true);

				layoutParams = new LayoutParams(w, h);
				// Slot n = i - index fills a column top to bottom, scale slots tall, then starts a
				// new column to the left; with width 1200, slot 0 sits at left 1000, top 0, and
				// slot 7 at left 800, top 120.
				layoutParams.topMargin = (i - index) % scale * h;
				layoutParams.leftMargin = getMeasuredWidth()
						- (i - index) / scale * w;
				layoutParams.leftMargin -= w;
			}
			surfaceView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Shows only the full-screen tile by giving every other tile a 0 by 0 size.
	 */
	private void updateUINotPicInPic() {
		if (fullScreenSurfaceView == null) {
			return;
		}
		SurfaceView surfaceView;
		LayoutParams layoutParams;
		for (int i = 0; i < myTPSurfaceViewList.size(); i++) {
			surfaceView = myTPSurfaceViewList.get(i);
			if (surfaceView == fullScreenSurfaceView) {
				layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				fullScreenSurfaceView.setLayoutParams(layoutParams);
			} else {
				layoutParams = new LayoutParams(0, 0);
				surfaceView.setLayoutParams(layoutParams);
			}

		}
	}

	private void updateUISmall() {
		// Every tile is a thumbnail here and index stays 0, so the slot equals the list position;
		// 1200 by 720 gives 201 by 121 tiles, with slot 0 at left 999, top 0.
		int w = getMeasuredWidth() / scale + 1;
		int h = getMeasuredHeight() / scale + 1;
		SurfaceView surfaceView;
		int index = 0;
		LayoutParams layoutParams;
		for (int i = 0; i < myTPSurfaceViewList.size(); i++) {
			surfaceView = myTPSurfaceViewList.get(i);
			layoutParams = new LayoutParams(w, h);
			layoutParams.topMargin = (i - index) % scale * h;
			layoutParams.leftMargin = getMeasuredWidth() - (i - index) / scale
					* w;
			layoutParams.leftMargin -= w;
			surfaceView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Handles drag, tap and double tap for one tile, using raw screen coordinates so the tile
	 * moving under the finger does not distort the deltas.
	 */
	private class SurfaceOntouch implements View.OnTouchListener {
		private int mStartX, mStartY;
		private int mStopX, mStopY;
		private int mTouchStartX, mTouchStartY;
		private int mTouchCurrentX, mTouchCurrentY;
		int count = 0;// 点击次数
		long firClick = 0;// 第一次点击时间
		long secClick = 0;// 第二次点击时间
		boolean isMove;

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isMove=false;
				// Two copies of the down point: mTouchStart moves with each MOVE event for
				// incremental dragging, while mStart stays fixed to tell a tap from a drag on UP.
				mTouchStartX = (int) motionEvent.getRawX();
				mTouchStartY = (int) motionEvent.getRawY();

				mStartX = (int) motionEvent.getRawX();
				mStartY = (int) motionEvent.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				LogUnti.d("ACTION_UP");
				mStopX = (int) motionEvent.getRawX();
				mStopY = (int) motionEvent.getRawY();
				// A tap needs the finger to lift at exactly the raw point where it went down; any
				// pixel of travel counts as a drag.
				if (Math.abs(mStartX - mStopX) < 1&&Math.abs(mStartY - mStopY)<1) {
					if (myVideoPlayLinstener != null) {
						// The touched tile is skipped in the lookup, so the listener receives
						// another tile under the point, or null when none overlaps it.
						SurfaceView surfaceView = getSurfaceViewByPoint(
								mStopX, mStopY, (SurfaceView) view);
						myVideoPlayLinstener.OnViewClick(surfaceView);
					}
					// Double tap: a second tap within 500 ms toggles this tile in or out of full
					// screen, while a slower second tap becomes the new first tap.
					count++;
					if (count == 1) {
						firClick = System.currentTimeMillis();
					} else if (count == 2) {
						secClick = System.currentTimeMillis();
						if (secClick - firClick < 500) {
							count = 0;
							firClick = 0;
							secClick = 0;
							if (fullScreenSurfaceView == view) {
								fullScreenSurfaceView = null;
							} else {
								fullScreenSurfaceView = (SurfaceView) view;
							}
							updateUI();
						} else {
							count = 1;
							firClick = secClick;
							secClick = 0;
						}
					}
					// Returns false for a tap; all other cases reach the final return true.
					return false;
				} else {
					isMove = true;
					// On drop, the tile under the lift point swaps list positions with the dragged
					// one, and updateUI snaps both into their new slots; with no tile there, the
					// dragged tile just snaps back.
					SurfaceView surfaceView = getSurfaceViewByPoint(
							mStopX, mStopY, (SurfaceView) view);
					if(surfaceView!=null){
						if(surfaceView!=view){
							Collections.swap(myTPSurfaceViewList, myTPSurfaceViewList.indexOf(surfaceView),myTPSurfaceViewList.indexOf(view));
						}
					}
					updateUI();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				mTouchCurrentX = (int) motionEvent.getRawX();
				mTouchCurrentY = (int) motionEvent.getRawY();
				LayoutParams layoutParams = (LayoutParams) view
						.getLayoutParams();
				// Margins move by the delta since the last event, then are clamped so the tile
				// stays within this layout.
				layoutParams.leftMargin += (mTouchCurrentX - mTouchStartX);
				layoutParams.topMargin += (mTouchCurrentY - mTouchStartY);

				if (layoutParams.leftMargin < 0) {
					layoutParams.leftMargin = 0;
				}
				if (layoutParams.topMargin < 0) {
					layoutParams.topMargin = 0;
				}
				if (layoutParams.leftMargin > getMeasuredWidth()
						- view.getMeasuredWidth()) {
					layoutParams.leftMargin = (getMeasuredWidth() - view
							.getMeasuredWidth());
				}
				if (layoutParams.topMargin > getMeasuredHeight()
						- view.getMeasuredHeight()) {
					layoutParams.topMargin = getMeasuredHeight()
							- view.getMeasuredHeight();
				}
				view.setLayoutParams(layoutParams);
				mTouchStartX = mTouchCurrentX;
				mTouchStartY = mTouchCurrentY;
				break;
			}

			return true;
		}
	}

	public MyVideoPlayLinstener getMyVideoPlayLinstener() {
		return myVideoPlayLinstener;
	}

	public void setMyVideoPlayLinstener(
			MyVideoPlayLinstener myVideoPlayLinstener) {
		this.myVideoPlayLinstener = myVideoPlayLinstener;
	}
}
