package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

import hcvs.audio.AudioPlay;

/** Stand-in for AudioPlay's natives: the native mixer hands out a player handle per channel. */
@Implements(AudioPlay.class)
public class ShadowAudioPlay {

    @Implementation
    protected long OnAudioPlayInit(int channel, ByteBuffer buffer, int size) {
        return channel + 1;
    }

    @Implementation
    protected void OnAudioPlayUnInit(int channel) {
    }
}
