package eu.soltara.mediacast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import eu.soltara.stubs.copy.CopyServer;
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
     * Starts the Copy cloud stand-in over the folder, with the consumer key and secret OAuthCopy
     * holds, and points the app's Copy addresses at it.
     */
    public static CopyServer copyCloud(File folder) throws Exception {
        CopyServer server = new CopyServer(folder, "YOUR_COPY_CONSUMER_KEY", "YOUR_COPY_CONSUMER_SECRET",
                "Ann", "Example", 1L << 30);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("copy_api_url", server.base())
                .putString("copy_www_url", server.base()).commit();
        return server;
    }

    /**
     * Plays the WebView's part, which loads no page here: opens its last loaded url, follows the
     * redirects, keeps the cookies set on the way in the CookieManager, and reports the page it
     * ends at as finished.
     */
    public static void loadPage(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        for (String location = url; location != null; ) {
            url = location;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.getResponseCode();
            for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
                if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                    CookieManager.getInstance().setCookie(url, connection.getHeaderField(i));
                }
            }
            location = connection.getHeaderField("Location");
            connection.disconnect();
        }
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }
}
