/*
 * Carries no data; the instance itself is the signal, and only hcvs.myhcvsa code creates it.
 */
package hcvs.myhcvsa;

/**
 * 用户返回结束
 */
public class ReturnUserEnd {
    ReturnUserEnd() {
    }
}
