package eu.soltara.mediacast;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.transition.TransitionManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import com.mpatric.mp3agic.Mp3File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.services.UpnpConnectionService;
import eu.soltara.stubs.copy.CopyServer;
import eu.soltara.stubs.mediastore.MediaStoreProvider;
import eu.soltara.stubs.services.ArtLyricsServer;

/**
 * The part of Android that Robolectric, the host here, leaves out for this app: the device's
 * MediaStore (the stand-in, filled from a folder), services that come to life when they are
 * bound or started, and the launcher started from the manifest.
 */
public final class AndroidHost {

    private static final Map<String, Service> services = new HashMap<String, Service>();

    /** The UPnP actions sent and not yet answered. */
    private static final AtomicInteger upnpActions = new AtomicInteger();

    /** The proxy selector that lets only this machine's addresses answer, once installed. */
    private static ProxySelector loopbackOnly;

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

    /**
     * Starts the app's process anew and creates each service of the manifest, so that binding one
     * reaches it as on a device. Only this machine's network answers (loopbackOnly).
     */
    public static void services() throws Exception {
        // What an earlier app left loading in the background ends before this one starts.
        settle();
        loopbackOnly();
        // A new process: no image loader yet (Robolectric keeps statics from test to test).
        ImageLoader.instance = null;
        // A phone's proximity sensor.
        SensorManager sensors = (SensorManager) app().getSystemService(Application.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        }
        services.clear();
        Application app = app();
        ServiceInfo[] infos = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : infos) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
            Intent intent = new Intent(app, cls);
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
            services.put(info.name, controller.get());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, cls), controller.get().onBind(intent));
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

    private static final String[] SERVICE_ADDRESSES = {"musicmind.services", "musicmind.artServices"};
    /** The service addresses that the stand-in replaced (under Maven, a closed port of this machine). */
    private static final String[] servicesBefore = new String[SERVICE_ADDRESSES.length];

    /** Starts the art and lyrics service stand-in on the folder and points both of the app's service addresses at it. */
    public static ArtLyricsServer artService(File folder) throws Exception {
        ArtLyricsServer server = ArtLyricsServer.start(folder);
        for (int i = 0; i < SERVICE_ADDRESSES.length; i++) {
            servicesBefore[i] = System.setProperty(SERVICE_ADDRESSES[i], server.address());
        }
        return server;
    }

    /** Stops the stand-in and gives the app back the service addresses it had before. */
    public static void stopArtService(ArtLyricsServer server) {
        server.stop();
        for (int i = 0; i < SERVICE_ADDRESSES.length; i++) {
            if (servicesBefore[i] == null) {
                System.clearProperty(SERVICE_ADDRESSES[i]);
            } else {
                System.setProperty(SERVICE_ADDRESSES[i], servicesBefore[i]);
            }
        }
    }

    /**
     * Runs the main looper until the loaders' background queries are done and their results
     * delivered, and every UPnP action sent is answered, as a device would between a user's steps.
     */
    public static void settle() throws Exception {
        Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
        pool.setAccessible(true);
        final ThreadPoolExecutor loaders = (ThreadPoolExecutor) pool.get(null);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty() && upnpActions.get() == 0
                        && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /**
     * Lets Robolectric's MediaPlayer, the host's player, open the MediaStore's media (by content
     * URI or path) and play each for the duration its scan found. As Android's player does with a
     * selected SubRip timed-text track, it hands each cue of the video's .srt to the player's
     * OnTimedTextListener at the cue's start.
     */
    public static void mediaPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                Cursor c = app().getContentResolver().query(Uri.parse("content://media/external/file"),
                        new String[] {"_id", "_data", "duration"}, "duration>0", null, null);
                try {
                    while (c.moveToNext()) {
                        for (String uri : new String[] {"video/media/", "audio/media/", "file/"}) {
                            if (source.equals(DataSource.toDataSource(app(),
                                    Uri.parse("content://media/external/" + uri + c.getLong(0))))
                                    || source.equals(DataSource.toDataSource(c.getString(1)))) {
                                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(c.getInt(2), 0);
                                scheduleCues(info, new File(c.getString(1).replaceFirst("\\.[^.]*$", ".srt")));
                                return info;
                            }
                        }
                    }
                    return fromUrl(source);
                } finally {
                    c.close();
                }
            }
        });
    }

    private static void scheduleCues(ShadowMediaPlayer.MediaInfo info, File srt) {
        if (!srt.isFile()) {
            return;
        }
        try {
            for (String cue : new String(Files.readAllBytes(srt.toPath()), "UTF-8").trim().split("\\r?\\n\\s*\\r?\\n")) {
                String[] lines = cue.split("\\r?\\n", 3);
                String[] t = lines[1].substring(0, 12).split("[:,]");
                int start = ((Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1])) * 60 + Integer.parseInt(t[2])) * 1000
                        + Integer.parseInt(t[3]);
                final TimedText text = new TimedText(lines.length > 2 ? lines[2] : "", null);
                info.scheduleEventAtOffset(start, new ShadowMediaPlayer.MediaEvent() {
                    @Override
                    public void run(MediaPlayer mp, ShadowMediaPlayer smp) {
                        MediaPlayer.TrackInfo[] tracks = mp.getTrackInfo();
                        int selected = mp.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
                        if (selected >= 0 && selected < tracks.length && tracks[selected].getTrackType()
                                == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                            timedTextListener(mp).onTimedText(mp, text);
                        }
                    }
                });
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MediaPlayer.OnTimedTextListener timedTextListener(MediaPlayer mp) {
        try {
            Field field = MediaPlayer.class.getDeclaredField("mOnTimedTextListener");
            field.setAccessible(true);
            return (MediaPlayer.OnTimedTextListener) field.get(mp);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone joins Wi-Fi with this address, the one renderers on the network reach it at, and
     * the connectivity broadcast goes out as Android sends it.
     */
    public static void wifi(String address) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(address == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address == null ? "0.0.0.0" : address));
        shadowOf((WifiManager) app().getSystemService(Application.WIFI_SERVICE)).setConnectionInfo(info);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, address == null));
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

    /** A source given by URL is read from there and plays for the length its MP3 frames give. */
    private static ShadowMediaPlayer.MediaInfo fromUrl(DataSource source) {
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
        if (ProxySelector.getDefault() == loopbackOnly) {
            return;
        }
        final ProxySelector system = ProxySelector.getDefault();
        loopbackOnly = new ProxySelector() {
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
        };
        ProxySelector.setDefault(loopbackOnly);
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
