/*
 * Plays 16-bit mono PCM that is placed in a direct ByteBuffer shared with native code. Open checks
 * that the channel is in 0..16, starts a streaming AudioTrack on the voice-call stream, allocates
 * a 1280-byte buffer and passes it to native init, whose nonzero handle marks success. OnAudioata
 * checks the channel and handle and forwards the frame size to Play, which writes that many bytes
 * from the buffer's array to the track. Close releases the native side, then the track.
 */
package hcvs.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioPlay {
	public static final int CONFIG_AUDIO_PLAY_MODE_AUDIO_TRACK = 0;
	public static final int CONFIG_AUDIO_PLAY_MODE_OPENSL = 1;
	
	private static int m_audio_play_mode;
	
	public static int getM_audio_play_mode() {
		return m_audio_play_mode;
	}

	public static void setM_audio_play_mode(int m_audio_play_mode) {
		AudioPlay.m_audio_play_mode = m_audio_play_mode;
	}

	public int m_channel = 0;
	public int m_samples_per_sec = 16000; 
	
	private AudioTrack m_trackplayer = null;
	private ByteBuffer m_audio_buffer = null;
	/**
	 * Play accepts only this size: 320 bytes is 160 mono 16-bit samples, or 10 ms at 16000 Hz.
	 */
	public int m_frame_samples_size = 320;
	public long m_nativeObject = 0;
	
	public boolean Open(int channel, int samples_per_sec)
	{
		if(channel<0)
			return false;
		if(channel>16)
			return false;
		m_channel = channel;//指定频道
		m_samples_per_sec = samples_per_sec;
		// The smallest buffer the device allows is used as the track's buffer; zero or less means
		// the format cannot be played.
		int maxjitter = AudioTrack.getMinBufferSize(m_samples_per_sec, 
			AudioFormat.CHANNEL_CONFIGURATION_MONO, 
			AudioFormat.ENCODING_PCM_16BIT);
		if (maxjitter <= 0)
			return false;
		try {
		    m_trackplayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
											m_samples_per_sec, AudioFormat.CHANNEL_CONFIGURATION_MONO,
											AudioFormat.ENCODING_PCM_16BIT, 
											maxjitter, AudioTrack.MODE_STREAM);
		
			m_trackplayer.play();
			// 160*4*2 = 1280 bytes, the same size that is passed to native init.
			m_audio_buffer = ByteBuffer.allocateDirect(160*4*2);
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
        // A zero handle makes Open return false even though the track is already playing.
        m_nativeObject = OnAudioPlayInit(m_channel,m_audio_buffer, (160*4*2));
        if (m_nativeObject != 0)
           Log.i("AudioPlay", "Create AudioPlay is ok! bufsize="+maxjitter);
        else
           Log.i("AudioPlay", "Create AudioPlay is error!");
        return m_nativeObject != 0;
	}

	public void Close()
	{
		// The native side is released before the track is stopped.
		if (m_nativeObject != 0)
			OnAudioPlayUnInit(m_channel);
		if (m_trackplayer != null) {
			m_trackplayer.stop();
			m_trackplayer.release();
		}
		m_trackplayer = null;
		m_audio_buffer = null;
		m_nativeObject = 0;
	}

	/**
	 * 播放音频数据
	 * @param size 样本采样大小 
	 */
	public int Play(int size)
	{
		if(m_trackplayer==null) 
			return 0;
		if(m_audio_buffer==null) 
			return 0;
		// A frame of any other size is dropped and 0 is returned.
		if(m_frame_samples_size!=size) 
			return 0;
		byte [] data = m_audio_buffer.array();
		if (data != null ) 
		{
			try {
    			long st0 = System.currentTimeMillis();
    			long st1 = System.currentTimeMillis();
    			m_trackplayer.write(data, 0, size);
    			long st2 = System.currentTimeMillis();
    			// Times the write; one taking more than 10 ms is logged.
    			long st = st2-st0;
    			if(st>10)
    			{
    				Log.i("AudioPlay", "write delay %d ms."+st);
    			}
    		 }catch(Exception e){
    			 e.printStackTrace();
     		}
			// Returns size even when write threw.
			return size;
		}
		return 0;
	}
	
    /**
     * 声音播放回调函数
     * @param channel 频道
     * @param nativeObject native对象句柄 
     * @param frame_samplse_size 播放音频数据大小 
     */
	public void OnAudioata(int channel,long nativeObject,int unused, int frame_samplse_size)
	{
		if(channel<0)
			 return;
		if(channel>16) 
			 return;
		// Calls carrying another handle are ignored, including every call after Close has reset
		// the handle to 0.
		if(m_nativeObject!=nativeObject) 
			 return;
		Play(frame_samplse_size);
	}
	
	private native long OnAudioPlayInit(int channel,ByteBuffer buffer,int buffer_size);
	private native void OnAudioPlayUnInit(int channel);
}
