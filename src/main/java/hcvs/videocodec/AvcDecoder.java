/*
 * Feeds H.264 frames to an Android MediaCodec decoder and either renders or copies what comes out.
 * init closes any earlier codec, then configures and starts a new one. It sets m_init_ok to 1 only
 * after every step succeeds, and decode refuses to run otherwise. Each decode call queues at most
 * one input frame. It then drains every output buffer that is ready without waiting, and updates
 * m_Width and m_Height when the output format changes. close stops and then releases the codec,
 * while a failed init only releases it.
 */
package hcvs.videocodec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * H.264硬解码（MediaCodec）。
 * 解码后的图像直接渲染到init()给的Surface上；decode()的out不为空时也把解码数据复制给调用者。
 * 不是线程安全的，调用者自己加锁。
 */
public class AvcDecoder {
    private static final String TAG = "AvcDecoder";
    private static final String MIME_TYPE = "video/avc";
    /**
     * Wait of 10 ms for a free input buffer; output buffers are polled with no wait at all.
     */
    private static final long TIMEOUT_US = 10000;

    /** 解码出的图像宽高，收到第一帧输出格式之前为0 */
    public int m_Width = 0;
    public int m_Height = 0;
    /** 1 表示解码器已创建并启动 */
    public int m_init_ok = 0;

    private MediaCodec mCodec = null;
    /**
     * True only when init got a non-null Surface; passed to releaseOutputBuffer so frames are
     * drawn only when there is somewhere to draw them.
     */
    private boolean mRender = false;
    /**
     * Counts queued input frames, is reset by each init, and drives the presentation time.
     */
    private long mFrameIndex = 0;

    /**
     * 创建解码器并把输出绑定到surface；失败时m_init_ok保持0。
     */
    public void init(Surface surface) {
        // Closing first lets init be called again without leaving the previous codec running.
        close();
        try {
            // 实际尺寸以码流的SPS为准，这里只是初始值
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, 1280, 720);
            mCodec = MediaCodec.createDecoderByType(MIME_TYPE);
            mCodec.configure(format, surface, null, 0);
            mCodec.start();
            mRender = surface != null;
            mFrameIndex = 0;
            // Set last, so an exception in any earlier step leaves the decoder marked as not
            // ready.
            m_init_ok = 1;
        } catch (Exception e) {
            Log.e(TAG, "init failed", e);
            // release resets m_init_ok and drops the codec even if it was created but never
            // started.
            release();
        }
    }

    public void close() {
        if (mCodec != null) {
            try {
                // stop can throw if the codec never started or is in an error state; catching it
                // still lets release run.
                mCodec.stop();
            } catch (Exception e) {
                Log.e(TAG, "stop failed", e);
            }
        }
        release();
    }

    private void release() {
        if (mCodec != null) {
            try {
                mCodec.release();
            } catch (Exception e) {
                Log.e(TAG, "release failed", e);
            }
        }
        mCodec = null;
        m_init_ok = 0;
    }

    /**
     * 送入一帧H.264（Annex B）数据并取出已解码好的图像。
     * @param src 码流
     * @param off 码流偏移
     * @param len 码流长度
     * @param out 解码数据的接收区，为null则只渲染到Surface
     * @param outOff 接收区偏移
     * @return 本次取出的最后一帧解码数据的字节数，没有图像输出为0，未初始化或出错为-1
     */
    public int decode(byte[] src, int off, int len, byte[] out, int outOff) {
        if (mCodec == null || m_init_ok != 1) {
            return -1;
        }
        try {
            int inIndex = mCodec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer input = mCodec.getInputBuffer(inIndex);
                // If len is larger than the buffer's capacity, put throws and decode returns -1
                // through the catch below.
                input.clear();
                input.put(src, off, len);
                // 时间戳只用来保持顺序，按25帧/秒递增
                mCodec.queueInputBuffer(inIndex, 0, len, mFrameIndex * 40000, 0);
                mFrameIndex++;
            } else {
                Log.w(TAG, "no input buffer, frame dropped");
            }

            int result = 0;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outIndex = mCodec.dequeueOutputBuffer(info, 0);
            // Other negative codes, such as a buffers-changed notice, fall through and the loop
            // dequeues again; only try-again-later ends the drain.
            while (outIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    updateSize(mCodec.getOutputFormat());
                } else if (outIndex >= 0) {
                    // Overwritten for every output buffer, so both the return value and the bytes
                    // copied at outOff belong to the last frame of this call.
                    result = info.size;
                    // 输出到Surface时拿不到解码数据（getOutputBuffer为null）
                    ByteBuffer output = out != null ? mCodec.getOutputBuffer(outIndex) : null;
                    if (output != null && info.size > 0) {
                        // Copies at most the room left: a 1382400-byte frame into a 1000000-byte
                        // out at outOff 0 returns 1000000.
                        result = Math.min(info.size, out.length - outOff);
                        output.position(info.offset);
                        output.get(out, outOff, result);
                    }
                    // Every dequeued buffer must go back to the codec, or it soon has none left to
                    // fill.
                    mCodec.releaseOutputBuffer(outIndex, mRender);
                }
                outIndex = mCodec.dequeueOutputBuffer(info, 0);
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "decode failed", e);
            return -1;
        }
    }

    /**
     * 从输出格式取图像尺寸，有裁剪区域时以裁剪区域为准
     */
    private void updateSize(MediaFormat format) {
        // getInteger throws if the key is missing; the exception reaches decode's catch and that
        // call returns -1.
        int w = format.getInteger(MediaFormat.KEY_WIDTH);
        int h = format.getInteger(MediaFormat.KEY_HEIGHT);
        if (format.containsKey("crop-left") && format.containsKey("crop-right")) {
            // Crop edges are inclusive: crop-left 0 and crop-right 1279 give 1280.
            w = format.getInteger("crop-right") - format.getInteger("crop-left") + 1;
        }
        if (format.containsKey("crop-top") && format.containsKey("crop-bottom")) {
            h = format.getInteger("crop-bottom") - format.getInteger("crop-top") + 1;
        }
        m_Width = w;
        m_Height = h;
        Log.i(TAG, "output size " + w + "x" + h);
    }
}
