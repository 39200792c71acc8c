package hcvs.hcvca.bean.whiteboard;

/**
 * 白板涂鸦对象（直线）, built by the native layer; no member is read in Java.
 */
public class WBLineObj {

}
