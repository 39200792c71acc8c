/*
 * Carries no data; the instance itself is the signal, and only hcvs.myhcvsa code creates it.
 */
package hcvs.myhcvsa;

/**
 * 对讲失败
 */
public class StartTalkFailed {
    StartTalkFailed() {
    }
}
