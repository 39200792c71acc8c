/*
 * Carries no data; the instance itself is the signal, and only hcvs.myhcvsa code creates it.
 */
package hcvs.myhcvsa;

/**
 * 停止广播文字消息
 */
public class StopBroadcastMessage {
    StopBroadcastMessage() {
    }
}
