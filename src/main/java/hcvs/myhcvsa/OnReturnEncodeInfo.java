/*
 * Bundles one audio codec int with four int arrays for video codec, size, frame rate and bitrate.
 * The constructor, getters and setters store and return the array references as they are, with no
 * copy or length check, so a change made through any reference shows up in the event.
 */
package hcvs.myhcvsa;

public class OnReturnEncodeInfo {
    private int audio_codec;    //音频编码
    private int[] video_codec;  //视频编码
    private int[] video_size;   //视频分辨率
    private int[] video_fps;    //视频帧率
    private int[] video_kbps;   //视频流控

    /**
     * Fields are assigned by name, so the assignment order below has no effect; what matters is
     * the argument order: audio codec, then video codec, size, fps, kbps.
     */
    OnReturnEncodeInfo(int audio_codec,int[] video_codec,int[] video_size,int[] video_fps,int[] video_kbps){
        this.audio_codec=audio_codec;
        this.video_codec=video_codec;
        this.video_fps=video_fps;
        this.video_kbps=video_kbps;
        this.video_size=video_size;
    }

    public int getAudio_codec() {
        return audio_codec;
    }

    public void setAudio_codec(int audio_codec) {
        this.audio_codec = audio_codec;
    }

    public int[] getVideo_codec() {
        return video_codec;
    }

    public void setVideo_codec(int[] video_codec) {
        this.video_codec = video_codec;
    }

    public int[] getVideo_size() {
        return video_size;
    }

    public void setVideo_size(int[] video_size) {
        this.video_size = video_size;
    }

    public int[] getVideo_fps() {
        return video_fps;
    }

    public void setVideo_fps(int[] video_fps) {
        this.video_fps = video_fps;
    }

    public int[] getVideo_kbps() {
        return video_kbps;
    }

    public void setVideo_kbps(int[] video_kbps) {
        this.video_kbps = video_kbps;
    }
}
