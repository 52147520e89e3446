package eu.soltara.mediacast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import eu.soltara.stubs.mediastore.MediaStoreProvider;
import eu.soltara.stubs.services.ArtLyricsServer;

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

    /** Starts the art and lyrics service stand-in on the folder and points both of the app's service addresses at it. */
    public static ArtLyricsServer artService(File folder) throws Exception {
        ArtLyricsServer server = ArtLyricsServer.start(folder);
        System.setProperty("musicmind.services", server.address());
        System.setProperty("musicmind.artServices", server.address());
        return server;
    }

    /**
     * Runs the main looper until the loaders' background queries are done and their results
     * delivered, as a device would between a user's steps.
     */
    public static void settle() throws Exception {
        Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
        pool.setAccessible(true);
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) pool.get(null);
        do {
            ShadowLooper.idleMainLooper();
            while (loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty()) {
                Thread.sleep(5);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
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
                    return null;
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
}
