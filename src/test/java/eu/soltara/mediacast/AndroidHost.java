package eu.soltara.mediacast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;

import eu.soltara.mediacast.services.UpnpConnectionService;
import eu.soltara.stubs.mediastore.MediaStoreProvider;

/**
 * The part of Android that Robolectric, the host here, leaves out for this app: the device's
 * MediaStore (the stand-in, filled from a folder), services that come to life when they are
 * bound or started, and the launcher started from the manifest.
 */
public final class AndroidHost {

    private static final Map<String, Service> services = new HashMap<String, Service>();
    /** The UPnP actions sent and not yet answered. */
    private static final AtomicInteger upnpActions = new AtomicInteger();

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
     * The phone joins Wi-Fi with this address, the one renderers on the network reach it at, and
     * the connectivity broadcast goes out as Android sends it.
     */
    public static void wifi(String address) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf((WifiManager) app().getSystemService(Application.WIFI_SERVICE)).setConnectionInfo(info);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        deliverStartedServices();
        if (service(UpnpConnectionService.class) != null) {
            countUpnpActions();
        }
    }

    /**
     * The app's UPnP control point answers its actions on threads of its own, as on a device; its
     * pool is wrapped so that settle() knows when none is pending.
     */
    private static void countUpnpActions() throws Exception {
        AndroidUpnpServiceConfiguration config = (AndroidUpnpServiceConfiguration)
                ((AndroidUpnpService) service(UpnpConnectionService.class).onBind(null)).getConfiguration();
        final Executor pool = config.getSyncProtocolExecutor();
        Field field = AndroidUpnpServiceConfiguration.class.getDeclaredField("defaultExecutor");
        field.setAccessible(true);
        upnpActions.set(0);
        field.set(config, new Executor() {
            public void execute(final Runnable action) {
                upnpActions.incrementAndGet();
                pool.execute(new Runnable() {
                    public void run() {
                        try {
                            action.run();
                        } finally {
                            upnpActions.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    /** Runs the main looper until the condition holds, while other threads (UPnP, servers) work. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10000000000L;
        ShadowLooper.idleMainLooper();
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("Timed out waiting for " + condition);
            }
            Thread.sleep(1);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits until every UPnP action sent is answered and what the answers posted has run. */
    public static void settle() throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return upnpActions.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }
}
