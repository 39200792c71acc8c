package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import hcvs.hcvsa.PTTMoudle;

/** Stand-in for PTTMoudle's natives: PTT and broadcast talks through the CMS stand-in. */
@Implements(PTTMoudle.class)
public class ShadowPTTMoudle {

    @Implementation
    protected boolean PTTStart(int type, int destID, int destType) {
        return Cms.get().pttStart(type, destID);
    }

    @Implementation
    protected void PTTStop() {
        Cms.get().pttStop();
    }

    @Implementation
    protected int GetPTTLoginStatus() {
        return Cms.get().pttLoginStatus();
    }
}
