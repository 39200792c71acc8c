/*
 * Converts NV21 camera frames into an H.264 stream with an Android MediaCodec encoder. The
 * constructor picks a YUV420 input layout the encoder accepts, then configures and starts the
 * codec; if any step fails it releases the codec and throws IOException. offerEncoder rewrites
 * each frame into mYuv in that layout, queues it, and drains all ready output into the caller's
 * array. Along the way it keeps the codec-config buffer in mConfig and copies it in front of every
 * key frame. isKeyFrame reports on the latest offerEncoder call, and close stops and releases the
 * codec, after which offerEncoder returns -1.
 */
package hcvs.videocodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264硬编码（MediaCodec），输入摄像头的NV21图像，输出Annex B码流。
 * 关键帧前面带上SPS/PPS，接收端从任意关键帧开始都能解码。
 */
public class AvcEncoder {
    private static final String TAG = "AvcEncoder";
    private static final String MIME_TYPE = "video/avc";
    /**
     * Wait of 10 ms for a free input buffer; output is polled with no wait.
     */
    private static final long TIMEOUT_US = 10000;

    private MediaCodec mCodec;
    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    private int mColorFormat;
    /**
     * Reused conversion buffer of width*height*3/2 bytes, for example 460800 for 640x480.
     */
    private byte[] mYuv;
    /**
     * Latest codec-config buffer; null until the encoder emits one, and key frames before that go
     * out without it.
     */
    private byte[] mConfig = null;
    /**
     * Reset at the start of each offerEncoder drain.
     */
    private boolean mKeyFrame = false;
    private long mFrameIndex = 0;

    /**
     * 设备上有没有能用MediaCodec解H.264的解码器
     */
    public static boolean IsSupportH264HardDecode() {
        try {
            // Encoders are skipped and the MIME type is compared case-insensitively; any exception
            // while listing gives false.
            MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
            for (MediaCodecInfo info : infos) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MIME_TYPE)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "IsSupportH264HardDecode", e);
        }
        return false;
    }

    /**
     * @param width 图像宽
     * @param height 图像高
     * @param frameRate 帧率
     * @param bitRate 码率（bps）
     * @throws IOException 没有可用的H.264编码器
     */
    public AvcEncoder(int width, int height, int frameRate, int bitRate) throws IOException {
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mYuv = new byte[width * height * 3 / 2];
        // A failure here throws IOException straight out, before there is a codec that would need
        // releasing.
        mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        try {
            mColorFormat = selectColorFormat(mCodec.getCodecInfo());
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // The interval is in seconds, so the encoder is asked for about one key frame per
            // second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mCodec.start();
        } catch (Exception e) {
            // Releasing before rethrowing keeps a half-configured codec from being left behind.
            mCodec.release();
            mCodec = null;
            throw new IOException("H.264 encoder not available", e);
        }
    }

    /**
     * 编码器接受的YUV420格式：优先半平面(NV12)，其次平面(I420)
     */
    private static int selectColorFormat(MediaCodecInfo info) throws IOException {
        // Semi-planar wins as soon as it is seen, even if planar came earlier in the list; planar
        // is only remembered as the fallback.
        int[] formats = info.getCapabilitiesForType(MIME_TYPE).colorFormats;
        boolean planar = false;
        for (int f : formats) {
            if (f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                return f;
            }
            if (f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                planar = true;
            }
        }
        if (planar) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        }
        throw new IOException("no YUV420 input format");
    }

    /**
     * 编码一帧。
     * @param nv21 width*height*3/2字节的NV21图像
     * @param output 码流接收区
     * @return 写入output的字节数（这次取出的全部码流），还没有输出为0，出错为-1
     */
    public int offerEncoder(byte[] nv21, byte[] output) {
        if (mCodec == null) {
            return -1;
        }
        try {
            int inIndex = mCodec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                // Conversion happens only when an input buffer is free; otherwise the frame is
                // silently skipped and only output is drained.
                toEncoderFormat(nv21);
                ByteBuffer input = mCodec.getInputBuffer(inIndex);
                input.clear();
                input.put(mYuv);
                // mFrameIndex is long, so the product does not overflow; at 25 fps frame 3 gets 3
                // * 1000000 / 25 = 120000 µs. A frame rate of 0 throws and the call returns -1.
                mCodec.queueInputBuffer(inIndex, 0, mYuv.length, mFrameIndex * 1000000 / mFrameRate, 0);
                mFrameIndex++;
            }

            int pos = 0;
            mKeyFrame = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outIndex = mCodec.dequeueOutputBuffer(info, 0);
            while (outIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (outIndex >= 0) {
                    ByteBuffer out = mCodec.getOutputBuffer(outIndex);
                    // Copied out because the codec buffer is given back before the data is used.
                    byte[] data = new byte[info.size];
                    out.position(info.offset);
                    out.get(data);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // SPS/PPS，留着放到每个关键帧前面
                        mConfig = data;
                    } else {
                        boolean key = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                        // Space needed: a 5000-byte key frame with a 30-byte config needs 5030.
                        int need = data.length + (key && mConfig != null ? mConfig.length : 0);
                        // A frame is written whole or not at all; a later, smaller frame in the
                        // same drain can still fit.
                        if (pos + need <= output.length) {
                            if (key && mConfig != null) {
                                System.arraycopy(mConfig, 0, output, pos, mConfig.length);
                                pos += mConfig.length;
                            }
                            System.arraycopy(data, 0, output, pos, data.length);
                            pos += data.length;
                            // Or-ed so that one key frame anywhere in this call keeps it true.
                            mKeyFrame |= key;
                        } else {
                            Log.w(TAG, "output buffer too small, frame dropped");
                        }
                    }
                    // No Surface is configured, so nothing is rendered.
                    mCodec.releaseOutputBuffer(outIndex, false);
                }
                outIndex = mCodec.dequeueOutputBuffer(info, 0);
            }
            return pos;
        } catch (Exception e) {
            Log.e(TAG, "offerEncoder failed", e);
            return -1;
        }
    }

    /**
     * 上一次offerEncoder输出的码流里有没有关键帧
     */
    public boolean isKeyFrame() {
        return mKeyFrame;
    }

    /**
     * NV21（Y + VU交错）转成编码器的输入格式
     */
    private void toEncoderFormat(byte[] nv21) {
        // quarter is the number of chroma pairs: 640x480 gives ySize 307200 and quarter 76800;
        // nv21 must hold at least ySize + 2 * quarter bytes.
        int ySize = mWidth * mHeight;
        int quarter = ySize / 4;
        System.arraycopy(nv21, 0, mYuv, 0, ySize);
        if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            // NV12：Y + UV交错
            for (int i = 0; i < quarter; i++) {
                // Each NV21 pair is V then U, so the two bytes are swapped to get U then V.
                mYuv[ySize + 2 * i] = nv21[ySize + 2 * i + 1];
                mYuv[ySize + 2 * i + 1] = nv21[ySize + 2 * i];
            }
        } else {
            // I420：Y + U平面 + V平面
            for (int i = 0; i < quarter; i++) {
                // U comes from the odd byte of each pair into the first plane, and V from the even
                // byte into the plane after it.
                mYuv[ySize + i] = nv21[ySize + 2 * i + 1];
                mYuv[ySize + quarter + i] = nv21[ySize + 2 * i];
            }
        }
    }

    public void close() {
        if (mCodec == null) {
            return;
        }
        try {
            mCodec.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop failed", e);
        }
        mCodec.release();
        mCodec = null;
    }
}
