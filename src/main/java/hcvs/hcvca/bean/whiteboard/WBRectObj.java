package hcvs.hcvca.bean.whiteboard;

/**
 * 白板涂鸦对象（矩形）, built by the native layer; no member is read in Java.
 */
public class WBRectObj {

}
