/*
 * Loads five short sound clips into one SoundPool at construction and plays them by the public
 * SOUND_* constants. Each play returns a stream ID, which stop takes to end that playback.
 */
package com.pelrivex.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.pelrivex.R;

public class MySoundPool {
	
	public static final int SOUND_CALL = 1;
	
	public static final int SOUND_RING = 2;
	
	public static final int SOUND_HANDUP = 3;
	
	public static final int SOUND_TALK_BEGIN = 4;
	
	public static final int SOUND_TALK_END = 5;
	
	
	
	private SparseIntArray soundIntArray;
	private SoundPool soundPool;
	private Context context;
	
	public MySoundPool(Context context){
		this.context = context;
		
		
		// Allows up to 20 simultaneous streams on the system audio stream; the last argument is
		// the sample-rate converter quality.
		soundPool = new SoundPool(20, AudioManager.STREAM_SYSTEM, 5);
		
		soundIntArray = new SparseIntArray();

		// load returns the sample ID that play needs, and the map ties each SOUND_* constant to
		// it. Loading is asynchronous, so a play right after construction may find the sample not
		// ready yet.
		soundIntArray.put(SOUND_CALL, soundPool.load(context, R.raw.call, 0));
		soundIntArray.put(SOUND_RING, soundPool.load(context, R.raw.ring, 0));
		soundIntArray.put(SOUND_HANDUP, soundPool.load(context, R.raw.handup, 0));
		soundIntArray.put(SOUND_TALK_BEGIN, soundPool.load(context, R.raw.talk_begin, 0));
		soundIntArray.put(SOUND_TALK_END, soundPool.load(context, R.raw.talk_end, 0));

	}
	
	public int playSound(int sound){
		// A loop count of -1 repeats forever, so this stream plays until stop is called with the
		// returned ID.
		return soundPool.play(soundIntArray.get(sound), 1.0f, 1.0f, 0, -1, 1.0f);
	}
	
    public int playSound(int sound, boolean isLoop){

    	// When isLoop is false the loop count is 0 and the clip plays once; when true it loops
    	// like the one-argument form.
    	return soundPool.play(soundIntArray.get(sound), 1, 1, 0, isLoop?-1:0, 1);
}
	
	public void stop(int streamID){
		soundPool.stop(streamID);
	}

}
