/*
 * Carries no data; the instance itself is the signal, and only hcvs.myhcvsa code creates it.
 */
package hcvs.myhcvsa;

/**
 * 节点返回结束
 */
public class ReturnNodeEnd {
    ReturnNodeEnd() {
    }
}
