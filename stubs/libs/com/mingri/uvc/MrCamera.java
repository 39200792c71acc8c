// Stand-in for the UVC/HDMI camera SDK's com.mingri.uvc.MrCamera (a vendor device library that
// no registry serves): a UVC camera device that can only be released; no such device is here.
package com.mingri.uvc;

public class MrCamera {
    private volatile boolean mReleased;

    /** Frees the device; later calls do nothing. */
    public void release() {
        mReleased = true;
    }
}
