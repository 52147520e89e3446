package eu.soltara.mediacast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.transition.TransitionManager;
import android.view.ViewGroup;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import eu.soltara.stubs.mediastore.MediaStoreProvider;

/**
 * The part of Android that Robolectric, the host here, leaves out for this app: the device's
 * MediaStore (the stand-in, filled from a folder), services that come to life when they are
 * bound or started, and the launcher started from the manifest.
 */
public final class AndroidHost {

    private static final Map<String, Service> services = new HashMap<String, Service>();

    private AndroidHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the MediaStore stand-in and scans the folder's tree into it, if one is given. */
    public static void mediaStore(File folder) {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        if (folder != null) {
            MediaStoreProvider.scan(app(), folder);
        }
    }

    /** Creates each service of the manifest, so that binding one reaches it as on a device. */
    public static void services() throws Exception {
        services.clear();
        Application app = app();
        ServiceInfo[] infos = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : infos) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
            Intent intent = new Intent(app, cls);
            Service service = Robolectric.buildService(cls, intent).create().get();
            services.put(info.name, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, cls), service.onBind(intent));
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        return (T) services.get(cls.getName());
    }

    /** Hands each intent given to startService to its service, as Android would, until none is left. */
    public static void deliverStartedServices() {
        Intent intent;
        int id = 0;
        ShadowLooper.idleMainLooper();
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Service service = services.get(intent.getComponent().getClassName());
            if (service != null) {
                service.onStartCommand(intent, 0, ++id);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Starts the manifest's launcher activity through its lifecycle to the resumed state. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        String name = app().getPackageManager().resolveActivity(main, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, main).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Gives the screen a phone's status bar and three-button navigation bar, whose backgrounds
     * the app hands on as shared elements of its screen transitions (Robolectric has none).
     */
    public static void systemBars() throws Exception {
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        Object display = ReflectionHelpers.callStaticMethod(systemUi, "systemUiForDefaultDisplay");
        ReflectionHelpers.callInstanceMethod(display, "setBehavior",
                ClassParameter.from(Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior"),
                        ReflectionHelpers.getStaticField(systemUi, "STANDARD_STATUS_BAR")),
                ClassParameter.from(Class.forName("org.robolectric.shadows.SystemUi$NavigationBarBehavior"),
                        ReflectionHelpers.getStaticField(systemUi, "THREE_BUTTON_NAVIGATION")));
    }

    /**
     * Starts the activity that {@code from} last started, as Android does: {@code from} is
     * paused and stopped, the new one goes through its lifecycle and, when it was started with a
     * scene transition, begins its window's enter transition on the next frame.
     */
    public static Activity startNext(ActivityController<? extends Activity> from) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(from.get()).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
        from.pause();
        Activity activity = Robolectric.buildActivity(cls, next.intent).setup().get();
        from.stop();
        ShadowLooper.idleMainLooper();
        if (next.options != null && next.options.containsKey("android:activity.sceneTransitionInfo")) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            TransitionManager.beginDelayedTransition(decor, activity.getWindow().getEnterTransition());
            decor.requestLayout();
        }
        return activity;
    }

    /** Brings {@code back} to the front again once the activity on top of it has finished. */
    public static void backTo(ActivityController<? extends Activity> back) {
        back.restart().resume();
        ShadowLooper.idleMainLooper();
    }
}
