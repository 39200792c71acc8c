/*
 * Declares a capture screen that implements the surface holder and camera preview callbacks;
 * onCreate only calls super and every callback body is empty, so no layout, camera or surface is
 * set up.
 */
package com.pelrivex;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;

/**
 * 视频捕获窗体
 **/
public class VideoCaptureActivity extends Activity implements SurfaceHolder.Callback,Camera.PreviewCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }
}
