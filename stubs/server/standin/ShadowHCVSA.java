/*
 * Hands each HCVSA native method to the shared Cms, attaching the calling HCVSA object first. Mute
 * flags live only in static fields that reset clears for a new process, and volume and
 * video-receive calls are only recorded in the Cms settings map.
 */
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import hcvs.hcvsa.HCVSA;

/**
 * Stand-in for the native part of HCVSA (the six CMS client libraries): keeps the libraries from
 * loading and hands each native call to the CMS stand-in, {@link Cms}.
 */
@Implements(HCVSA.class)
public class ShadowHCVSA {

    @RealObject
    private HCVSA real;

    private static int playMute;
    private static int captureMute;

    @Implementation
    protected static void __staticInitializer__() {
    }

    private Cms cms() {
        Cms cms = Cms.get();
        cms.attach(real);
        return cms;
    }

    static void reset() {
        playMute = 0;
        captureMute = 0;
    }

    @Implementation
    protected int CMSCreate(String serverIp, int port, String account, String password) {
        return cms().create(serverIp, port, account, password);
    }

    @Implementation
    protected void CMSDestroy() {
        cms().destroy();
    }

    @Implementation
    protected void CMSConnectActivity() {
        cms().connectActivity();
    }

    @Implementation
    protected void Reconnect() {
        cms().reconnect();
    }

    @Implementation
    protected void Disconnect() {
        cms().disconnect();
    }

    @Implementation
    protected void ProcessCMSCommand() {
        cms().process();
    }

    @Implementation
    protected void SetAudioEngineSamplesPerSec(int rate) {
        cms().settings.put("samplesPerSec", rate);
    }

    @Implementation
    protected void SetAudioAEC(boolean enable) {
        cms().settings.put("aec", enable ? 1 : 0);
    }

    @Implementation
    protected void SetPlayControlVolume(int volume) {
        cms().settings.put("playVolume", volume);
    }

    @Implementation
    protected void SetCaptureControlVolume(int volume) {
        cms().settings.put("captureVolume", volume);
    }

    @Implementation
    protected static void SetAudioPlayMute(int mute) {
        playMute = mute;
    }

    @Implementation
    protected static int GetAudioPlayMute() {
        return playMute;
    }

    @Implementation
    protected static void SetAudioCaptureMute(int mute) {
        captureMute = mute;
    }

    @Implementation
    protected static int GetAudioCaptureMute() {
        return captureMute;
    }

    @Implementation
    protected boolean OpenMyVideoChannel() {
        return cms().openMyChannel();
    }

    @Implementation
    protected void CloseMyVideoChannel() {
        cms().closeMyChannel();
    }

    @Implementation
    protected static void NotifyRecvVideo() {
        Cms.get().settings.put("recvVideo", 1);
    }

    @Implementation
    protected static void NotifyStopRecvVideo() {
        Cms.get().settings.put("recvVideo", 0);
    }
}
