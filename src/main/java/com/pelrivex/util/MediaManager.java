/*
 * Keeps one static MediaPlayer and remembers whether pause() stopped it, so resume() restarts only
 * playback this class paused. Every method synchronizes on the class.
 */
package com.pelrivex.util;

import android.media.MediaPlayer;

/**
 * 语音消息播放器，随会话界面的生命周期暂停、恢复和释放
 */
public class MediaManager {

	private static MediaPlayer mMediaPlayer;
	private static boolean isPause;

	/** 界面暂停时暂停正在播放的语音 */
	public static synchronized void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			isPause = true;
		}
	}

	/** 界面恢复时继续播放被暂停的语音 */
	public static synchronized void resume() {
		if (mMediaPlayer != null && isPause) {
			mMediaPlayer.start();
			isPause = false;
		}
	}

	/** 界面销毁时释放播放器 */
	public static synchronized void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Cleared even when there is no player, so a later player does not resume from a stale
		// flag.
		isPause = false;
	}
}
