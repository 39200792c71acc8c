package standin;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the camera hardware: Robolectric's camera keeps its state but sends no frames, so
 * while it previews this one hands a plain grey NV21 frame of the preview size to the preview
 * callback 15 times a second (on the main looper), each in a buffer the app added, as a camera in
 * buffer mode does (no buffer, no frame).
 */
@Implements(Camera.class)
public class ShadowCamera extends org.robolectric.shadows.ShadowCamera {

    private final List<byte[]> buffers = new ArrayList<byte[]>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!isPreviewing() || isReleased()) {
                return;
            }
            Camera.Size size = getParameters().getPreviewSize();
            int length = size.width * size.height * 3 / 2;
            if (!buffers.isEmpty() && buffers.get(0).length >= length) {
                byte[] data = buffers.remove(0);
                Arrays.fill(data, (byte) 0x80);
                invokePreviewCallback(data);
            }
            handler.postDelayed(this, 1000 / 15);
        }
    };

    @Implementation
    @Override
    protected void addCallbackBuffer(byte[] buffer) {
        buffers.add(buffer);
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, 1000 / 15);
    }
}
