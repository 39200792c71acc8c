package standin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;


import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the host's service manager: Robolectric records startService and bindService
 * but runs no service, so this creates, starts, binds, unbinds and destroys the app's services
 * as Android does, and hands the binder from onBind to the connection (onBind runs once per
 * service instance; later binds get the same binder).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceHost extends ShadowContextImpl {

    private static final Map<String, ServiceController<? extends Service>> running =
            new HashMap<String, ServiceController<? extends Service>>();
    private static final Map<ServiceConnection, String> bound = new HashMap<ServiceConnection, String>();
    private static final Map<String, Boolean> started = new HashMap<String, Boolean>();
    private static final Map<String, IBinder> binders = new HashMap<String, IBinder>();
    /**
     * One start id counter is shared by every service here, whereas Android counts start ids
     * separately for each service.
     */
    private static int startId;

    static void clear() {
        running.clear();
        bound.clear();
        started.clear();
        binders.clear();
        startId = 0;
    }

    /** The running instance of a service class, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = running.get(cls.getName());
        return c == null ? null : cls.cast(c.get());
    }

    private static ServiceController<? extends Service> run(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = running.get(name);
        if (c == null) {
            try {
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(name, e);
            }
            running.put(name, c);
        }
        return c;
    }

    private static void stopIfIdle(String name) {
        if (!bound.containsValue(name) && !Boolean.TRUE.equals(started.get(name)) && running.containsKey(name)) {
            binders.remove(name);
            running.remove(name).destroy();
        }
    }

    /** A started service stopped itself: once the current call returns it is stopped, unless bound. */
    static void stopSelf(final Service service) {
        final String name = service.getClass().getName();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ServiceController<? extends Service> c = running.get(name);
                if (c != null && c.get() == service) {
                    started.remove(name);
                    stopIfIdle(name);
                }
            }
        });
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName cn = super.startService(intent);
        if (intent.getComponent() != null) {
            started.put(intent.getComponent().getClassName(), true);
            run(intent).withIntent(intent).startCommand(0, ++startId);
        }
        return cn;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        boolean r = super.stopService(intent);
        if (intent.getComponent() != null) {
            started.remove(intent.getComponent().getClassName());
            stopIfIdle(intent.getComponent().getClassName());
        }
        return r;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        // Without BIND_AUTO_CREATE nothing is created or bound here, while Android would still
        // bind to a service that is already running.
        if (intent.getComponent() != null && (flags & Context.BIND_AUTO_CREATE) != 0) {
            ServiceController<? extends Service> c = run(intent);
            String name = intent.getComponent().getClassName();
            // The binder is cached per service class whatever the intent, whereas Android calls
            // onBind once for each distinct intent.
            if (!binders.containsKey(name)) {
                binders.put(name, c.get().onBind(intent));
            }
            IBinder binder = binders.get(name);
            shadowOf(RuntimeEnvironment.getApplication())
                    .setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
            bound.put(conn, intent.getComponent().getClassName());
        }
        return super.bindService(intent, conn, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        String name = bound.remove(conn);
        if (name != null) {
            if (!bound.containsValue(name) && running.containsKey(name)) {
                // onUnbind gets a null intent here instead of the binding intent, and its result
                // is ignored, so onRebind is never called as Android would call it.
                running.get(name).get().onUnbind(null);
            }
            stopIfIdle(name);
        }
    }
}
