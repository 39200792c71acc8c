/*
 * Field-less event; MyService posts a new instance from its MeetingForceQuit callback, so its
 * class alone is the signal.
 */
package hcvs.myhcvsa;

public class MeetingForceQuit {
    MeetingForceQuit(){

    }
}
