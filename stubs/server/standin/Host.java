package standin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.pelrivex.MainActivity;
import com.pelrivex.common.MyActivityManager;
import com.pelrivex.common.MyDBHelper;
import com.pelrivex.common.StaticData;
import com.pelrivex.util.BusProvider;
import com.pelrivex.util.SharedPreUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import hcvs.myhcvsa.MyHCVSA;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of Android that Robolectric leaves out, as a JUnit rule: each run is a new app
 * process (the app's static state as a new process has it, a fresh CMS stand-in), activities
 * the app starts are created as the system would create them, and ActivityManager's running task
 * lists the app's activities that are not finishing (base the oldest, top the newest). Use it as
 * {@code @Rule public final Host host = new Host();}.
 */
public class Host extends ExternalResource {

    /** The app's created and not yet destroyed activities, oldest first. */
    private static final List<Activity> activities = new ArrayList<Activity>();

    @Override
    protected void before() {
        newProcess();
    }

    /**
     * The process ends. Its threads can't be stopped from here, so its screens are destroyed,
     * and with them the timers they run: a late tick would otherwise reach the next run's main
     * looper and CMS.
     */
    @Override
    protected void after() {
        List<Activity> live = new ArrayList<Activity>(activities);
        for (int i = live.size() - 1; i >= 0; i--) {
            destroy(live.get(i));
        }
    }

    /** A new process: no bus subscribers, no SDK instance, no cached roster or per-user stores, no activity. */
    static void newProcess() {
        Cms.reset();
        ShadowServiceHost.clear();
        ShadowHCVSA.reset();
        ((Map<?, ?>) field(com.squareup.otto.Bus.class, "handlersByType", BusProvider.getInstance())).clear();
        set(MyHCVSA.class, "myHCVSA", null);
        MyHCVSA.loginStatus = 0;
        MyHCVSA.loginResult = -1;
        MyHCVSA.meetingLoginStatus = 0;
        MyHCVSA.meetingLoginResult = -1;
        for (String f : new String[]{"userBeans", "groupBeans", "channels", "nodes", "devices"}) {
            set(StaticData.class, f, null);
        }
        StaticData.MY_USERRIGHT = 0;
        MainActivity.webPort = 80;
        set(SharedPreUtil.class, "s_SharedPreUtil", null);
        set(MyDBHelper.class, "s_MyDBHelper", null);
        MyActivityManager.getInstance().setCurrentActivity(null);
        activities.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) {
                activities.add(a);
                runningTask();
            }
            public void onActivityStarted(Activity a) {
                runningTask();
            }
            public void onActivityResumed(Activity a) {
                runningTask();
            }
            public void onActivityPaused(Activity a) {
                runningTask();
            }
            public void onActivityStopped(Activity a) {
                runningTask();
            }
            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }
            public void onActivityDestroyed(Activity a) {
                activities.remove(a);
                runningTask();
            }
        });
    }

    /** What ActivityManager.getRunningTasks reports: one task of the activities not finishing. */
    private static void runningTask() {
        List<Activity> live = new ArrayList<Activity>();
        for (Activity a : activities) {
            if (!a.isFinishing()) {
                live.add(a);
            }
        }
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        if (!live.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = live.get(0).getComponentName();
            task.topActivity = live.get(live.size() - 1).getComponentName();
            task.numActivities = live.size();
            tasks.add(task);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** Runs what is due on the main looper, with time for the app's worker threads in between. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates, starts and resumes the activity an intent names, as the system does. */
    public static Activity start(Intent intent) {
        try {
            Activity a = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(intent.toString(), e);
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return cls.cast(start(new Intent(RuntimeEnvironment.getApplication(), cls)));
    }

    /**
     * The app's activity the given one (or the application) started next, created; null when none.
     * Screens of the system or other apps (a permission request, a browser) are left to them.
     */
    public static Activity follow(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (i != null && i.getComponent() == null) {
            return follow(from);
        }
        return i == null ? null : start(i);
    }

    /** What Android does with a finished screen once the next one shows: pause, stop, destroy. */
    public static void destroy(Activity a) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
        in.callActivityOnDestroy(a);
    }

    private static Object field(Class<?> c, String name, Object target) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    private static void set(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }
}
