package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;

import hcvs.videorender.VideoPlay;

/**
 * Stand-in for VideoPlay's natives (the native player): the CMS stand-in registers its decoders
 * with the VideoPlay whose screen is open; no frames are decoded.
 */
@Implements(VideoPlay.class)
public class ShadowVideoPlay {

    @RealObject
    private VideoPlay real;

    @Implementation
    protected void OnScreenInit(int screen, int width, int height, boolean supportHard) {
        Cms.get().videoPlay = real;
    }

    @Implementation
    protected void OnScreenUnInit(int screen) {
        Cms cms = Cms.get();
        cms.screenGone(real);
        if (cms.videoPlay == real) {
            cms.videoPlay = null;
        }
    }

    @Implementation
    protected void OnRegisterH264HardDecodeOK(int screen, int window, long nativeObject, ByteBuffer buffer,
                                              int size, Object view, boolean hard) {
        Cms.get().record("OnRegisterH264HardDecodeOK", window, nativeObject, hard);
    }

    @Implementation
    protected void OnDefaultHardDecodeChanged(boolean hard) {
        Cms.get().settings.put("defaultHardDecode", hard ? 1 : 0);
    }

    @Implementation
    protected void OnCurrentHardDecodeChanged(long nativeObject, boolean hard) {
        Cms.get().record("OnCurrentHardDecodeChanged", nativeObject, hard);
    }
}
