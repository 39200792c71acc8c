package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.nio.ByteBuffer;

import com.pelrivex.common.CameraSurface;

/** Stand-in for the native encoder channel CameraSurface feeds: counts the camera's frames per channel. */
@Implements(CameraSurface.class)
public class ShadowCameraSurface extends ShadowSurfaceView {

    @Implementation
    protected void OnOpenCamera(int id, ByteBuffer yuv, ByteBuffer h264, int width, int height, boolean opened) {
        Cms.get().record("OnOpenCamera", id, width, height);
        Cms.get().cameraFrames.put(id, 0);
    }

    @Implementation
    protected void OnCameraH264Data(int id, int size, int width, int height, int timestamp, boolean key,
                                    boolean snapshot) {
        Cms.get().frame(id);
    }

    @Implementation
    protected void OnCameraYUVData(int id, int size, int width, int height, int timestamp, int codeRate) {
        Cms.get().frame(id);
    }

    @Implementation
    protected void OnCloseCamera(int id) {
        Cms.get().record("OnCloseCamera", id);
        Cms.get().cameraFrames.remove(id);
    }
}
