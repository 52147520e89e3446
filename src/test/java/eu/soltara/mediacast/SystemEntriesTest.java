/*
 * Drives a playing song through the system's entry points and checks the MediaService's player
 * after each one: the ongoing notification, three home-screen widgets, media-button broadcasts,
 * headset unplug, phone-state broadcasts, connectivity changes and the proximity sensor. Every
 * test calls start() first, which writes three 20 s songs, prepares AndroidHost's media store,
 * player and services, launches the app and keeps its controller and MediaService in fields. After
 * every simulated event settle() runs, so the assertions see the finished result. The screen is
 * fixed at 360x640 dp.
 */
package eu.soltara.mediacast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.mediacast.widget.MediaCastWidgetProvider;
import eu.soltara.mediacast.widget.MediaCastWidgetProviderLarge;
import eu.soltara.mediacast.widget.MediaCastWidgetProviderSmall;
import eu.soltara.musicmind.R;
import eu.soltara.stubs.upnp.StandInRenderer;

/** What reaches the player through the system (notification, widgets, media keys, calls, network, sensor) while a song plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SystemEntriesTest {

    /**
     * Set by start(); the tests move the activity through userLeaving/pause/stop and start/resume
     * with it to make the notification appear and disappear.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Null until start() runs, so playing() and every isPaused check need start() first.
     */
    private MediaService service;

    /** Starts the app with three 20 s songs and plays the second from the song list. */
    private void startPlaying() throws Exception {
        start();
        playSecond();
    }

    private void start() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Ann's album First holds tracks 1 and 2 and Gamma is on Third; the assertions expect the
        // second list row to be Beta and next from it to be Gamma.
        TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "First", 1, "Rock", 20);
        TaggedMp3.write(new File(music, "b.mp3"), "Beta", "Ann", "First", 2, "Rock", 20);
        TaggedMp3.write(new File(music, "c.mp3"), "Gamma", "Cid", "Third", 1, "Pop", 20);
        AndroidHost.mediaStore(music.getParentFile());
        AndroidHost.mediaPlayer();
        AndroidHost.services();
        controller = AndroidHost.launch();
        // Fetched after launch, so it is the MediaService instance the app has started.
        service = AndroidHost.service(MediaService.class);
    }

    private void playSecond() throws Exception {
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.main_content).findViewById(R.id.recycler);
        // Child 1 is the second row on screen; the tests expect it to start Beta.
        list.getChildAt(1).performClick();
        settle();
    }

    private static void settle() throws Exception {
        // Pending service starts are delivered before settling, so a click that starts the service
        // has run fully before anything is asserted.
        AndroidHost.deliverStartedServices();
        AndroidHost.settle();
    }

    private String playing() {
        // Gives null whenever the player is not playing, paused included, so tests use isPaused to
        // tell a pause from a stop.
        return service.getMediaPlayer().isPlaying() ? service.getMediaPlayer().getItem().getTitle() : null;
    }

    private static Context app() {
        return AndroidHost.app();
    }

    /** The notification's view as the status bar shows it. */
    private static View shown(Notification notification) {
        // Inflates the RemoteViews into a fresh parent, so findViewById and performClick work on
        // real views.
        return notification.contentView.apply(app(), new FrameLayout(app()));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Leaving the app posts the ongoing notification; its buttons control the player and close it; it opens the launcher; coming back removes it. */
    @Test
    public void notificationShowsAndControlsThePlayingSong() throws Exception {
        startPlaying();
        // Only after the app is left is the notification posted; get(0) takes the first one
        // posted.
        controller.userLeaving().pause().stop();
        settle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View view = shown(notification);
        assertEquals("Beta", text(view, R.id.ntf_title_text));
        assertEquals("First", text(view, R.id.ntf_album_text));
        assertEquals(FreeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The view from the first notification is clicked; after settling, the notification is
        // read again, because the next song changes it.
        view.findViewById(R.id.ntf_next_btn).performClick();
        settle();
        View next = shown(shadowOf(manager).getAllNotifications().get(0));
        assertEquals("Gamma", text(next, R.id.ntf_title_text));
        next.findViewById(R.id.ntf_toggleplay_btn).performClick();
        settle();
        assertTrue(service.getMediaPlayer().isPaused());
        // The expanded layout of the first notification also has a previous button; from Gamma it
        // returns to Beta.
        notification.bigContentView.apply(app(), new FrameLayout(app())).findViewById(R.id.ntf_prev_btn).performClick();
        settle();
        assertEquals("Beta", playing());

        // Coming back to the app must remove the notification.
        controller.start().resume();
        settle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // A button of the notification that was removed does nothing.
        view.findViewById(R.id.ntf_next_btn).performClick();
        settle();
        // The old view's next button left Beta playing.
        assertEquals("Beta", playing());

        // Leaving again posts a fresh notification; its close button removes it and stops
        // playback, so playing() is null.
        controller.userLeaving().pause().stop();
        settle();
        shown(shadowOf(manager).getAllNotifications().get(0)).findViewById(R.id.ntf_close_btn).performClick();
        settle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertNull(playing());
    }

    /** Each of the three widgets shows the playing song after the player's update, and its buttons and art work. */
    @Test
    public void widgetsShowThePlayingSongAndControlIt() throws Exception {
        // Only start(), not playSecond, so the three widgets exist before playback and are filled
        // by the player's own update.
        start();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // Small, normal and large providers get the 4x1, 4x2 and 4x4 layouts.
        int small = widgets.createWidget(MediaCastWidgetProviderSmall.class, R.layout.mediacast_widget_layout_4_1);
        int normal = widgets.createWidget(MediaCastWidgetProvider.class, R.layout.mediacast_widget_layout_4_2);
        int large = widgets.createWidget(MediaCastWidgetProviderLarge.class, R.layout.mediacast_widget_layout_4_4);
        playSecond();
        for (int id : new int[] {small, normal, large}) {
            assertEquals("Beta", text(widgets.getViewFor(id), R.id.ntf_title_text));
            assertEquals("First", text(widgets.getViewFor(id), R.id.ntf_album_text));
        }
        // a widget added later, drawn by the system's update, shows it too
        int added = widgets.createWidget(MediaCastWidgetProvider.class, R.layout.mediacast_widget_layout_4_2);
        assertEquals("Beta", text(widgets.getViewFor(added), R.id.ntf_title_text));

        // Each button is clicked on a different widget, and the title is read back from a widget
        // to check it was redrawn.
        widgets.getViewFor(small).findViewById(R.id.ntf_next_btn).performClick();
        settle();
        assertEquals("Gamma", text(widgets.getViewFor(small), R.id.ntf_title_text));
        widgets.getViewFor(large).findViewById(R.id.ntf_bck_btn).performClick();
        settle();
        assertEquals("Beta", text(widgets.getViewFor(large), R.id.ntf_title_text));
        widgets.getViewFor(normal).findViewById(R.id.ntf_toggleplay_btn).performClick();
        settle();
        // The toggle on the normal widget pauses Gamma's successor, Beta.
        assertTrue(service.getMediaPlayer().isPaused());

        // Only the normal and large widgets' art is clicked; getNextStartedActivity takes the
        // intent off the queue, so each pass sees its own.
        for (int id : new int[] {normal, large}) {
            widgets.getViewFor(id).findViewById(R.id.widget_small_art_image_small).performClick();
            Intent opened = shadowOf(AndroidHost.app()).getNextStartedActivity();
            assertEquals(FreeActivity.class.getName(), opened.getComponent().getClassName());
        }
        // the notification shown on leaving the app leaves the 3x3 art's intent working
        controller.userLeaving().pause().stop();
        settle();
        // The large widget's art must still open FreeActivity after the notification has been
        // posted.
        widgets.getViewFor(large).findViewById(R.id.widget_small_art_image_small).performClick();
        assertEquals(FreeActivity.class.getName(), shadowOf(AndroidHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    private static void press(int keyCode) throws Exception {
        // Only an ACTION_DOWN event is sent for each key.
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        settle();
    }

    /** Media keys and a headset unplug reach the player. */
    @Test
    public void mediaKeysAndHeadsetUnplugControlThePlayer() throws Exception {
        startPlaying();
        // Play/pause pauses Beta, play resumes it, next and previous move between Gamma and Beta,
        // and the headset hook resumes from pause.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service.getMediaPlayer().isPaused());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals("Beta", playing());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Gamma", playing());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Beta", playing());
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(service.getMediaPlayer().isPaused());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals("Beta", playing());

        // Unplugging a headset sends this broadcast, which must pause.
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle();
        assertTrue(service.getMediaPlayer().isPaused());
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        // Stop leaves the player neither paused nor playing.
        assertFalse(service.getMediaPlayer().isPaused());
        assertNull(playing());
    }

    private static void phone(String state) throws Exception {
        // Puts the state string in EXTRA_STATE, so a test can send ringing and then idle.
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        settle();
    }

    /** A ringing phone pauses the song and the call's end resumes it, only if it was playing. */
    @Test
    public void phoneCallPausesAndResumesOnlyWhatPlayed() throws Exception {
        startPlaying();
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(service.getMediaPlayer().isPaused());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("Beta", playing());

        // The user pauses before the call, so the call's end must not resume it.
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(service.getMediaPlayer().isPaused());
    }

    /** Makes the network Wi-Fi, mobile data or none, and sends the system's connectivity broadcast. */
    private static void network(Integer type) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type clears the active network; any other type becomes a connected, available
        // network of that type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // EXTRA_NO_CONNECTIVITY is true only for the no-network case.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, type == null));
        settle();
    }

    private boolean rendererFound() {
        // Scans the service's renderers for a description containing the name registered by
        // StandInRenderer.
        for (MediaService.Renderer renderer : service.getRendersMap().values()) {
            if (renderer.getDescription().contains("Living room")) {
                return true;
            }
        }
        return false;
    }

    /** Without a network image downloads and renderer discovery stop; with Wi-Fi they start again; "Wi-Fi only" keeps downloads off on mobile data. */
    @Test
    public void networkChangesTurnDownloadsAndDiscoveryOffAndOn() throws Exception {
        start();
        // As on a device, unbinding a service does not call onServiceDisconnected.
        shadowOf(AndroidHost.app()).setUnbindServiceCallsOnServiceDisconnected(false);
        // The finally block unregisters it even if an assertion fails.
        StandInRenderer renderer = StandInRenderer.register("Living room");
        try {
            // The first Wi-Fi broadcast only checks discovery; download state is checked after the
            // network goes away and comes back.
            network(ConnectivityManager.TYPE_WIFI);
            assertTrue(rendererFound());
            network(null);
            assertFalse(ImageLoader.getInstance().getOptions().isEnabledDownload());
            assertFalse(rendererFound());
            network(ConnectivityManager.TYPE_WIFI);
            assertTrue(ImageLoader.getInstance().getOptions().isEnabledDownload());
            assertTrue(rendererFound());
        } finally {
            renderer.unregister();
        }

        // The preference is committed before the broadcast, so the mobile-data handling already
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("wifionly", true).commit();
        network(ConnectivityManager.TYPE_MOBILE);
        assertFalse(ImageLoader.getInstance().getOptions().isEnabledDownload());
    }

    /** Moves a hand near the sensor and away again. */
    private static void wave() throws Exception {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Readings of 0 and then 5 are sent: the hand comes near, then moves away, and settle runs
        // once after both.
        Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        for (float distance : new float[] {0f, 5f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {distance}).build());
        }
        settle();
    }

    /** With the proximity preference on, a wave over the sensor skips, toggles or goes back as the preference says. */
    @Test
    public void proximityWaveDoesTheChosenAction() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Turned on before startPlaying, so the setting is already there when the app starts.
        prefs.edit().putBoolean("proximity_sensor", true).commit();
        startPlaying();
        // With no proximity_action stored, a wave skips from Beta to Gamma.
        wave();
        assertEquals("Gamma", playing());
        prefs.edit().putString("proximity_action", "1").commit();
        wave();
        assertTrue(service.getMediaPlayer().isPaused());
        // Action "2" goes back to Beta and leaves it playing even though the player was paused.
        prefs.edit().putString("proximity_action", "2").commit();
        wave();
        assertEquals("Beta", playing());
    }
}
