package eu.soltara.mediacast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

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

    /** Hands each intent given to stopService to its service, which is destroyed as Android would. */
    public static void deliverStoppedServices() {
        Intent intent;
        ShadowLooper.idleMainLooper();
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            Service service = services.get(intent.getComponent().getClassName());
            if (service != null) {
                service.onDestroy();
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Connects the device to Wi-Fi, where its address is this machine's loopback one; off disconnects it. */
    public static void wifi(boolean on) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(on ? "127.0.0.1" : "0.0.0.0"));
        shadowOf((WifiManager) app().getSystemService(Application.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on);
        shadowOf((ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? network : null);
    }

    /**
     * Runs the main looper until what the app's background threads (UPnP actions and registry
     * events) hand to it makes the condition hold; fails after ten seconds.
     */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The device's media player: a source given by URL is read from there, and plays for the length
     * its MP3 frames give; one that can't be read fails to open, as on a device.
     */
    public static void mediaPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field uri = DataSource.class.getDeclaredField("dataSource");
                uri.setAccessible(true);
                File copy = File.createTempFile("media", ".mp3");
                try (InputStream in = new URL((String) uri.get(source)).openStream()) {
                    Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                int duration = (int) new Mp3File(copy).getLengthInMilliseconds();
                copy.delete();
                return new ShadowMediaPlayer.MediaInfo(duration, 0);
            } catch (Exception e) {
                return null;
            }
        });
    }

    /** The download manager at work: each request given to it is fetched into its destination file. */
    public static void downloads() throws Exception {
        DownloadManager manager = (DownloadManager) app().getSystemService(Application.DOWNLOAD_SERVICE);
        for (long id = 0; id < shadowOf(manager).getRequestCount(); id++) {
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            File dest = new File(shadowOf(request).getDestination().getPath());
            dest.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * This machine's network: only its loopback addresses answer. A URL at any other address (the
     * fixed ones the app names) is sent to a closed loopback port, so it is refused here, not tried.
     */
    public static void loopbackOnly() {
        final ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                try {
                    if (InetAddress.getByName(uri.getHost()).isLoopbackAddress()) {
                        return system.select(uri);
                    }
                } catch (Exception e) {
                    // not resolvable: refused below
                }
                return Collections.singletonList(new Proxy(uri.getScheme().startsWith("http") ? Proxy.Type.HTTP
                        : Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
            }

            public void connectFailed(URI uri, SocketAddress address, java.io.IOException e) {
            }
        });
    }

    /** The Bluetooth radio: an LE scan running finds the device, with its name and signal strength. */
    public static void bleFound(String address, String name, int rssi) {
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Application.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, rssi, new byte[0]);
        }
        ShadowLooper.idleMainLooper();
    }
}
