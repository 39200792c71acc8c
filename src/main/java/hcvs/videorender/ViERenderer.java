/*
 * Makes the SurfaceView that video is drawn on. It uses a 32-bit RGBA format only when OpenGL ES
 * 2.0 drawing is requested and the device reports support for it, and 16-bit RGB_565 otherwise;
 * any exception gives null.
 */
package hcvs.videorender;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceView;

/**
 * 创建视频渲染用的SurfaceView。
 * 软解码时本地库直接往它的Surface上画，硬解码时AvcDecoder把它的Surface作为输出。
 */
public class ViERenderer {

    /**
     * @param context 上下文
     * @param useOpenGLES2 本地库是否用OpenGL ES 2.0往这个Surface上画（设备支持时Surface用RGBA_8888，否则RGB_565）
     * @return 渲染视图，创建失败返回null
     */
    public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
        try {
            SurfaceView view = new SurfaceView(context);
            // Without the request, device support is not even checked.
            if (useOpenGLES2 && IsSupported(context)) {
                view.getHolder().setFormat(PixelFormat.RGBA_8888);
            } else {
                view.getHolder().setFormat(PixelFormat.RGB_565);
            }
            return view;
        } catch (Exception e) {
            Log.e("ViERenderer", "CreateRenderer failed", e);
            return null;
        }
    }

    /**
     * 设备是否支持OpenGL ES 2.0
     */
    private static boolean IsSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0 and later
        // versions such as 0x30000 also pass.
        return info != null && info.reqGlEsVersion >= 0x20000;
    }
}
