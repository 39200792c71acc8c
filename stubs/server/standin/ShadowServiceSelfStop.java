package standin;

import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

/**
 * Stand-in for the host's answer to Service.stopSelf: Robolectric only records it, while Android
 * stops the service; here {@link ShadowServiceHost} stops it as it does for stopService.
 */
@Implements(Service.class)
public class ShadowServiceSelfStop extends ShadowService {

    @RealObject
    private Service service;

    @Implementation
    @Override
    protected void stopSelf() {
        super.stopSelf();
        ShadowServiceHost.stopSelf(service);
    }
}
