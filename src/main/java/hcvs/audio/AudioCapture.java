package hcvs.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records 16-bit mono PCM from the microphone on its own thread and hands every 10 ms frame
 * (320 bytes at 16000 Hz, the frame size AudioPlay plays) to the listener, on that thread.
 */
public class AudioCapture {
	private static final String TAG = "AudioCapture";

	public interface MyAudioRecordLinstener {
		void OnAudioRecord(byte[] pcm);
	}

	private static final int SAMPLE_RATE = 16000;
	private static final int FRAME_SIZE = 320;

	private final MyAudioRecordLinstener m_listener;
	private volatile boolean m_running = false;
	private Thread m_thread = null;

	public AudioCapture(MyAudioRecordLinstener listener) {
		m_listener = listener;
	}

	/**
	 * 开始录音；已在录音时不做任何事
	 */
	public synchronized void start() {
		if (m_thread != null) {
			return;
		}
		m_running = true;
		m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		}, TAG);
		m_thread.start();
	}

	/**
	 * 停止录音，等录音线程放开麦克风后返回，紧接着新建的AudioCapture能拿到麦克风
	 */
	public synchronized void stopRecord() {
		m_running = false;
		if (m_thread == null) {
			return;
		}
		m_thread.interrupt();
		try {
			m_thread.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		m_thread = null;
	}

	private void record() {
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// A negative result is an AudioRecord error code, not a size.
		if (minSize <= 0) {
			Log.e(TAG, "getMinBufferSize error " + minSize);
			return;
		}
		AudioRecord recorder = null;
		try {
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(minSize, FRAME_SIZE * 4));
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
				Log.e(TAG, "AudioRecord not initialized");
				return;
			}
			recorder.startRecording();
			long begin = System.nanoTime();
			long bytes = 0;
			while (m_running) {
				byte[] frame = new byte[FRAME_SIZE];
				int n = recorder.read(frame, 0, frame.length);
				if (n < 0) {
					Log.e(TAG, "read error " + n);
					break;
				}
				if (n == 0) {
					continue;
				}
				if (n < frame.length) {
					byte[] part = new byte[n];
					System.arraycopy(frame, 0, part, 0, n);
					frame = part;
				}
				if (m_listener != null) {
					m_listener.OnAudioRecord(frame);
				}
				// Frames never run ahead of real time, even from a source that answers at once.
				bytes += n;
				long ahead = bytes * 1000 / (SAMPLE_RATE * 2) - (System.nanoTime() - begin) / 1000000;
				if (ahead > 0) {
					try {
						Thread.sleep(ahead);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			recorder.stop();
		} catch (Exception e) {
			// no RECORD_AUDIO permission, or the microphone is busy
			Log.e(TAG, "record failed", e);
		} finally {
			if (recorder != null) {
				recorder.release();
			}
		}
	}
}
