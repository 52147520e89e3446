/*
 * Tests the phone sharing its own media library over DLNA and browsing and playing it from the
 * app's network page, under Robolectric. startOnNetworkPage writes three tagged songs, fakes Wi-Fi
 * on the loopback address along with the media store, player and services, and opens the network
 * pager from the drawer. It sets the app, activity and pager fields, so every other helper needs
 * it to run first. share flips the options dialog's switch, which starts or stops the server.
 * Browser rows are read by forcing a RecyclerView layout and polling until an expected text shows.
 * close stops the server and destroys the activity after each test.
 */
package eu.soltara.mediacast.fragment.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.Switch;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import eu.soltara.mediacast.AndroidHost;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.StartTest;
import eu.soltara.mediacast.VideoActivity;
import eu.soltara.mediacast.TaggedMp3;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.providers.QueueProvider;
import eu.soltara.mediacast.services.HttpService;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.musicmind.R;
import eu.soltara.stubs.upnp.StandInRenderer;

/** This phone's library shared over DLNA, browsed from the network page and played from there. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Tag under which the pager's child fragment manager holds both the options dialog and the
     * server picker, so share and browseOwnServer find them by it.
     */
    private static final String DIALOG = "eu.soltara.mediacast.DIALOG_TAG";
    /**
     * Its parent directory is handed to the media store, so the Movies folder the video test
     * writes to is scanned and served too.
     */
    private final File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    /**
     * Left null when a test fails before launch, so close then skips tearing down the activity.
     */
    private ActivityController<? extends Activity> app;
    private MainActivity activity;
    private NetworkPagerFragment pager;

    /** The app started with three songs on Wi-Fi, on its network page. */
    private void startOnNetworkPage() throws Exception {
        TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "First", 1, "Rock");
        TaggedMp3.write(new File(music, "b.mp3"), "Beta", "Ann", "First", 2, "Rock");
        TaggedMp3.write(new File(music, "c.mp3"), "Gamma", "Bob", "Second", 1, "Jazz");
        AndroidHost.wifi("127.0.0.1");
        AndroidHost.mediaStore(music.getParentFile());
        AndroidHost.mediaPlayer();
        AndroidHost.services();
        // as on a device: unbinding a service doesn't call onServiceDisconnected
        shadowOf(AndroidHost.app()).setUnbindServiceCallsOnServiceDisconnected(false);
        app = AndroidHost.launch();
        activity = (MainActivity) app.get();
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.menu_list);
        drawer.performItemClick(null, MainActivity.NETWORK + 1, drawer.getItemIdAtPosition(MainActivity.NETWORK + 1));
        // Runs the drawer's fragment transaction, so the pager is in main_content when it is
        // looked up on the next line.
        ShadowLooper.idleMainLooper();
        pager = (NetworkPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The options menu's "discoverable" switch, set on or off. */
    private void share(boolean on) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_network_options);
        // Lets the menu click show its dialog fragment before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment options = (DialogFragment) pager.getChildFragmentManager().findFragmentByTag(DIALOG);
        ((Switch) options.getDialog().findViewById(R.id.discoverable)).setChecked(on);
        options.dismiss();
        // Started intents go out before stopped ones, so switching on reaches the server start and
        // switching off reaches its stop before this returns.
        AndroidHost.deliverStartedServices();
        AndroidHost.deliverStoppedServices();
    }

    private String udn() {
        // The device key is "uuid:" plus the stored preference; with no preference the key becomes
        // "uuid:null" and getDevice finds nothing.
        return "uuid:" + PreferenceManager.getDefaultSharedPreferences(activity).getString("uuid", null);
    }

    /**
     * Returns the first of the pager's child fragments that is of the class, or null before that
     * page exists; list() then fails on it.
     */
    private <T extends Fragment> T page(Class<T> cls) {
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    private RecyclerView list(Class<? extends Fragment> page) {
        return (RecyclerView) page(page).getView().findViewById(R.id.recycler);
    }

    /** The texts a page's list shows, once one of them is the awaited one. */
    private List<String> rows(Class<? extends Fragment> page, final String awaited) throws Exception {
        final RecyclerView list = list(page);
        // Each poll measures and lays out the list on a 1080 by 4000 frame, because the
        // RecyclerView binds no rows to read until it gets a layout pass.
        AndroidHost.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            return StartTest.texts(list, new ArrayList<String>()).contains(awaited);
        });
        List<String> texts = StartTest.texts(list, new ArrayList<String>());
        // Empty texts are dropped so the returned lists hold only the words the asserts compare.
        texts.removeAll(Collections.singleton(""));
        return texts;
    }

    private RecyclerView.ViewHolder row(Class<? extends Fragment> page, int position) {
        // Returns null for a row that is not laid out, which is why callers read rows first.
        return list(page).findViewHolderForAdapterPosition(position);
    }

    /** Shares the phone and picks its server in the network page's server list. */
    private void browseOwnServer() throws Exception {
        startOnNetworkPage();
        share(true);
        // The phone's own device shows up only once the server runs and is discovered under its
        // UDN.
        AndroidHost.until(() -> pager.getDevice(udn()) != null);
        // With no server chosen, the empty view's button opens the server picker.
        page(NetworkFragment.class).getView().findViewById(R.id.emptyViewActionButton).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog servers = (AlertDialog) ((DialogFragment) pager.getChildFragmentManager().findFragmentByTag(DIALOG)).getDialog();
        // The picker must hold exactly one server, the phone's own, for row 0 to be it.
        assertEquals(1, servers.getListView().getCount());
        servers.getListView().performItemClick(null, 0, 0);
    }

    /** Opens the root's folder (each row below ".." has a title and a count) and waits for its row. */
    private void open(String folder, String awaited) throws Exception {
        // The text list has ".." as one entry and then two per folder, so the folder's text index
        // maps to its adapter position as (index + 1) / 2: "Music" at index 1 gives row 1, and a
        // folder at index 3 would give row 2.
        row(NetworkFragment.class, (rows(NetworkFragment.class, folder).indexOf(folder) + 1) / 2).itemView.performClick();
        rows(NetworkFragment.class, awaited);
    }

    private void browseOwnMusic() throws Exception {
        browseOwnServer();
        open("Music", "Gamma");
    }

    private Bundle playing() throws Exception {
        // Delivers the play intent so MediaService starts, then polls its song bundle until the
        // broadcast state reads STATE_PLAYING.
        AndroidHost.deliverStartedServices();
        final MediaService service = AndroidHost.service(MediaService.class);
        AndroidHost.until(() -> service.getCurrentSongBundle().getInt("eu.soltara.mediacast.broadcast.EXTRA_STATE") == MediaService.STATE_PLAYING);
        return service.getCurrentSongBundle();
    }

    private void queuePhoneSongs() {
        // Queues every song in the phone's songs provider, each with an empty second argument.
        Cursor songs = activity.getContentResolver().query(MediaUtils.SongsProvider.CONTENT_URI, new String[] {"_id"}, null, null, null);
        while (songs.moveToNext()) {
            activity.addSongToQueue(songs.getLong(0), "");
        }
    }

    private int queued() {
        // Counts every row of the queue provider.
        return activity.getContentResolver().query(QueueProvider.CONTENT_URI, null, null, null, null).getCount();
    }

    /** Sharing stops and the app closes with each test, so that no loading of it outlives the test. */
    @After
    public void close() {
        // The service's onDestroy is called directly and the looper drained, so its shutdown work
        // runs before the activity is torn down.
        if (HttpService.isRunning()) {
            AndroidHost.service(HttpService.class).onDestroy();
            ShadowLooper.idleMainLooper();
        }
        if (app != null) {
            // Pause, stop and destroy are run in the order an activity leaves the screen.
            app.pause().stop().destroy();
        }
    }

    @Test
    public void discoverableSwitchPutsThePhonesMediaServerOnTheNetworkAndTakesItOff() throws Exception {
        startOnNetworkPage();
        share(true);
        AndroidHost.until(() -> pager.getDevice(udn()) != null);
        // The shared server is shown under the device's model name.
        assertEquals(Build.MODEL, pager.getDevice(udn()).getDisplayString());
        assertTrue(HttpService.isRunning());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("discoverable", false));

        share(false);
        // Waits for the device to leave the list before checking that the server and the
        // preference are off.
        AndroidHost.until(() -> pager.getDevice(udn()) == null);
        assertFalse(HttpService.isRunning());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("discoverable", true));
    }

    @Test
    public void ownServerIsBrowsedToItsSongsAndBack() throws Exception {
        browseOwnServer();
        // The root lists ".." and then each folder's title followed by its element count.
        assertEquals("[. ., Music, 3 elements]", rows(NetworkFragment.class, "Music").toString());
        open("Music", "Gamma");
        assertEquals("[. ., Alpha, 00:00:01, Beta, 00:00:01, Gamma, 00:00:01]", rows(NetworkFragment.class, "Gamma").toString());
        // Row 0 is "..", which goes back up to the root.
        row(NetworkFragment.class, 0).itemView.performClick();
        assertEquals("[. ., Music, 3 elements]", rows(NetworkFragment.class, "Music").toString());
    }

    @Test
    public void tappedSongPlaysItsFolderFromTheNetwork() throws Exception {
        browseOwnMusic();
        // the phone's songs queued first: their queue rows have the ids of the server's items
        queuePhoneSongs();
        // Row 3 is Gamma: ".." is row 0, then Alpha, Beta and Gamma.
        row(NetworkFragment.class, 3).itemView.performClick();
        Bundle playing = playing();
        assertEquals("Gamma", playing.getString("title"));
        assertTrue(playing.getString("mediaUri"), playing.getString("mediaUri").matches("http://127\\.0\\.0\\.1:\\d+/media/\\d+\\.mp3"));
        // Three phone songs plus the three songs of the tapped folder give 6 queue rows.
        assertEquals(6, queued());
    }

    /** Long-presses a row of the browser and picks an option of its dialog. */
    private void option(int position, int option) {
        row(NetworkFragment.class, position).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        // The long-press dialog is tagged "NetworkFragment", not with DIALOG.
        DialogFragment options = (DialogFragment) pager.getChildFragmentManager().findFragmentByTag("NetworkFragment");
        ((AlertDialog) options.getDialog()).getListView().performItemClick(null, option, 0);
        options.dismiss();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void longPressQueuesOneOrAllOpensWithAnotherAppAndDownloads() throws Exception {
        browseOwnServer();
        // a title with a slash, as a band's name may have
        ContentValues title = new ContentValues();
        title.put("title", "Beta/Live");
        // Renames Beta in the songs provider before the folder is opened, so the server lists it
        // as "Beta/Live".
        activity.getContentResolver().update(MediaUtils.SongsProvider.CONTENT_URI, title, "title=?", new String[] {"Beta"});
        open("Music", "Gamma");
        // Option 0 queues only the long-pressed row, Alpha.
        option(1, 0);
        assertEquals(1, queued());
        // Option 1 queues the whole folder.
        option(1, 1);
        // the folder's three songs, the one queued before among them
        assertEquals(3, queued());
        // Option 2 hands the row, now Beta/Live, to another app through a VIEW intent.
        option(2, 2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        assertTrue(view.getDataString().startsWith("http://127.0.0.1:"));
        option(2, 3);
        AndroidHost.downloads();
        // Option 3 downloads it; the slash in the title becomes an underscore in the saved name,
        // and the saved file matches the source in size.
        assertEquals(new File(music, "b.mp3").length(), new File(music, "Beta_Live.mp3").length());
    }

    private void showPage(int page) {
        ((ViewPager) pager.getView().findViewById(R.id.pager)).setCurrentItem(page);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bookmarkedFolderIsListedUnderItsServerBrowsedFromThereAndDeleted() throws Exception {
        browseOwnMusic();
        // Goes back to the root so that row 1 is the Music folder, which gets bookmarked.
        row(NetworkFragment.class, 0).itemView.performClick();
        rows(NetworkFragment.class, "Music");
        row(NetworkFragment.class, 1).itemView.findViewById(R.id.action_bookmark).performClick();
        showPage(1);
        // Bookmarks are listed under a row with their server's name.
        assertEquals("[" + Build.MODEL + ", Music]", rows(QuickNetworkFragment.class, "Music").toString());
        row(QuickNetworkFragment.class, 1).itemView.performClick();
        // Tapping a bookmark switches the pager back to the browser and opens the folder there.
        assertEquals(0, ((ViewPager) pager.getView().findViewById(R.id.pager)).getCurrentItem());
        assertEquals("[. ., Alpha, 00:00:01, Beta, 00:00:01, Gamma, 00:00:01]", rows(NetworkFragment.class, "Gamma").toString());
        showPage(1);
        row(QuickNetworkFragment.class, 1).itemView.findViewById(R.id.delete).performClick();
        // Deleting the only bookmark empties the list, its server row included.
        AndroidHost.until(() -> list(QuickNetworkFragment.class).getAdapter().getItemCount() == 0);
    }

    @Test
    public void playedSongIsARecentNetworkMediaThatReplaysAndIsDeleted() throws Exception {
        browseOwnMusic();
        // the phone's songs queued first: their queue rows have the ids of the recent entries
        queuePhoneSongs();
        row(NetworkFragment.class, 3).itemView.performClick();
        String gamma = playing().getString("mediaUri");
        // Row 1 is Alpha, played after Gamma so that the two make two recent entries.
        row(NetworkFragment.class, 1).itemView.performClick();
        assertEquals("Alpha", playing().getString("title"));
        // Long-presses Gamma (row 3) and picks option 0, which queues it.
        option(3, 0);
        showPage(2);
        AndroidHost.until(() -> list(RecentNetworkFragment.class).getAdapter().getItemCount() == 2);
        // Each entry shows its title and then a text starting with its duration, so index 1
        // belongs to Alpha and index 2 is Gamma.
        List<String> recent = rows(RecentNetworkFragment.class, "Gamma");
        // newest first, each with its duration
        assertEquals("Alpha", recent.get(0));
        assertTrue(recent.get(1), recent.get(1).startsWith("00:01 - "));
        assertEquals("Gamma", recent.get(2));
        // Row 1 is Gamma, the older entry, and tapping it replays its URI.
        row(RecentNetworkFragment.class, 1).itemView.performClick();
        assertEquals(gamma, playing().getString("mediaUri"));
        Cursor queue = activity.getContentResolver().query(QueueProvider.CONTENT_URI, new String[] {"title"}, null, null, "_id");
        List<String> titles = new ArrayList<String>();
        while (queue.moveToNext()) {
            titles.add(queue.getString(0));
        }
        assertEquals("[Alpha, Beta, Gamma, Gamma]", titles.toString());
        // replayed, it comes first
        AndroidHost.until(() -> rows(RecentNetworkFragment.class, "Gamma").get(0).equals("Gamma"));
        // A long press on row 1, now Alpha after the reorder, deletes that entry and leaves Gamma.
        row(RecentNetworkFragment.class, 1).itemView.performLongClick();
        AndroidHost.until(() -> list(RecentNetworkFragment.class).getAdapter().getItemCount() == 1);
        assertEquals("Gamma", rows(RecentNetworkFragment.class, "Gamma").get(0));
    }

    @Test
    public void videoPlaysWithItsSubtitleFromTheNetwork() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        try (FileWriter out = new FileWriter(new File(movies, "clip.mp4"))) {
            // The content is never decoded; the test only checks how the file is queued and
            // served.
            out.write("not decoded here");
        }
        try (FileWriter out = new FileWriter(new File(movies, "clip.srt"))) {
            // The subtitle has the video's base name, which is how it is paired with clip.mp4.
            out.write("1\n00:00:00,000 --> 00:00:01,000\nHello\n");
        }
        browseOwnServer();
        open("Movies", "clip");
        // Row 1 is the folder's only entry after "..", the clip.
        row(NetworkFragment.class, 1).itemView.performClick();
        ShadowLooper.idleMainLooper();

        // A video row opens VideoActivity instead of the audio player.
        assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Cursor queued = activity.getContentResolver().query(QueueProvider.CONTENT_URI, new String[] {"title", "mediaUri", "subtitleUri"}, null, null, null);
        assertTrue(queued.moveToFirst());
        assertEquals("clip", queued.getString(0));
        assertTrue(queued.getString(1), queued.getString(1).matches("http://127\\.0\\.0\\.1:\\d+/media/\\d+\\.mp4"));
        // The subtitle URL mirrors the media URL: /media/<id>.mp4 becomes /srt/<id>.srt.
        assertEquals(queued.getString(1).replace("/media/", "/srt/").replace(".mp4", ".srt"), queued.getString(2));
        queued.close();
    }
}
