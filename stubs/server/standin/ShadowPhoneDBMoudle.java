package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import hcvs.hcvsa.PhoneDBMoudle;

/** Stand-in for PhoneDBMoudle's natives: logs this phone in as a field device through the CMS stand-in. */
@Implements(PhoneDBMoudle.class)
public class ShadowPhoneDBMoudle {

    @Implementation
    protected boolean StartDevice(int deviceId, int serverPort) {
        return Cms.get().startDevice(deviceId, serverPort);
    }

    @Implementation
    protected void StopDevice() {
        Cms.get().stopDevice();
    }

    @Implementation
    protected boolean IsDeviceLogined() {
        return Cms.get().deviceLogined();
    }
}
