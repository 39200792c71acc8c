package hcvs.hcvca.bean;

/**
 * MCU合成视频窗口, built by the native layer; no member is read in Java.
 */
public class MCUMixVideoWindow {

}
