/*
 * Carries no data; the instance itself is the signal, and only hcvs.myhcvsa code creates it.
 */
package hcvs.myhcvsa;

/**
 * 通道返回结束
 */
public class ReturnChannelEnd {
    ReturnChannelEnd() {
    }
}
