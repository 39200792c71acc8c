/*
 * Carries no data; the instance itself is the signal, and only hcvs.myhcvsa code creates it.
 */
package hcvs.myhcvsa;

/**
 * 设备返回结束
 */
public class ReturnDeviceEnd {
    ReturnDeviceEnd() {
    }
}
