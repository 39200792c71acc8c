package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import hcvs.hcvsa.TPVideoData;

/** Stand-in for TPVideoData's native buffer: accepted, no remote frames are delivered. */
@Implements(TPVideoData.class)
public class ShadowTPVideoData {

    @Implementation
    protected boolean Init(int buffSize) {
        return true;
    }
}
