/*
 * Field-less event that MyService posts from OnCMSLoginEnd; its class is the whole message.
 */
package hcvs.myhcvsa;

public class OnCMSLoginEnd {
    OnCMSLoginEnd(){

    }
}
