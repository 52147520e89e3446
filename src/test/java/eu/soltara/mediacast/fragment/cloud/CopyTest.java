/*
 * Tests the cloud section against an HTTP server that AndroidHost.copyCloud serves from a
 * temporary folder holding a.mp3, b.mp3 and Sub/c.mp3. logIn() goes from the drawer to the log-in
 * button, then to a BrowserActivity loaded by AndroidHost.loadPage, then back with the browser's
 * result, and ends on the root listing. Answers come over the network, so checks poll through
 * until(). until() idles the main looper between tries and fails once the test's 20 s deadline
 * passes. rows() and click() read and tap list rows by their title text.
 */
package eu.soltara.mediacast.fragment.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import eu.soltara.mediacast.AndroidHost;
import eu.soltara.mediacast.BrowserActivity;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.TaggedMp3;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.providers.QueueProvider;
import eu.soltara.musicmind.R;
import eu.soltara.stubs.copy.CopyServer;

/** The Copy cloud against its stand-in over a folder with two MP3s and a sub-folder. */
@RunWith(RobolectricTestRunner.class)
public class CopyTest {

    /**
     * JUnit creates this folder before each test and deletes it after.
     */
    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();
    private CopyServer server;
    private MainActivity activity;
    /**
     * Set when JUnit constructs the test instance, which happens once per test, so each test gets
     * its own 20 s.
     */
    private final long deadline = System.currentTimeMillis() + 20000;

    @Before
    public void start() throws Exception {
        // Two files sit at the root and one sits in Sub; the listings below expect exactly these.
        TaggedMp3.write(cloud.newFile("a.mp3"), "Alpha", "Ann", "First", 1, "Rock");
        TaggedMp3.write(cloud.newFile("b.mp3"), "Beta", "Bob", "First", 2, "Rock");
        TaggedMp3.write(new File(cloud.newFolder("Sub"), "c.mp3"), "Gamma", "Cid", "Second", 1, "Jazz");
        AndroidHost.mediaStore(null);
        AndroidHost.services();
        // Started before the app launches, and shut down in stop() after each test.
        server = AndroidHost.copyCloud(cloud.getRoot());
        activity = (MainActivity) AndroidHost.launch().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void logInThroughTheAuthorizePage() throws Exception {
        // backing out of the sign-in page shows the log-in button again
        openCopy();
        activity.findViewById(R.id.emptyViewActionButton).performClick();
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The browser is never built. A cancelled result is handed straight back, as pressing back
        // on the sign-in page would do.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyViewActionButton).getVisibility());
        logIn();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("copy_verified", false));
        assertEquals("Ann Example", PreferenceManager.getDefaultSharedPreferences(activity).getString("copy_user", null));
    }

    @Test
    public void browseAndPlayAFile() throws Exception {
        logIn();
        ListView list = list();
        click(list, "Sub");
        until(() -> rows(list()).contains("c.mp3"));
        // ". ." is the row leading back to the parent folder, and tapping it returns to the root.
        assertEquals("[. ., c.mp3]", rows(list()).toString());
        click(list(), ". .");
        until(() -> rows(list()).contains("a.mp3"));

        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every MediaPlayer created from here on is captured. Each data source reports 1000 ms and
        // no preparation delay, so playback can start at once.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(list(), "b.mp3");
        AndroidHost.deliverStartedServices();
        // Tapping b.mp3 leaves 2 rows in the queue, ordered by orderIdx, with b at position 1.
        Cursor queue = activity.getContentResolver().query(QueueProvider.CONTENT_URI, null, null, null, "orderIdx");
        assertEquals(2, queue.getCount());
        queue.moveToPosition(1);
        String url = queue.getString(queue.getColumnIndex("mediaUri"));
        // The cookie needed to fetch the file is kept beside its URL in the header_etra column as
        // a "Cookie:" line.
        String header = queue.getString(queue.getColumnIndex("header_etra"));
        queue.close();
        assertTrue(url, url.endsWith("/files/copy/b.mp3"));
        // The newest player is the one that received the file's URL.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The player's part: the file's bytes come for the queued cookie header, and only for it.
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        // The "Cookie:" prefix is cut off so that only the value goes into the request property.
        get.setRequestProperty("Cookie", header.substring("Cookie:".length()));
        assertArrayEquals(Files.readAllBytes(new File(cloud.getRoot(), "b.mp3").toPath()), get.getInputStream().readAllBytes());
        // Without the cookie the same URL answers 401.
        assertEquals(401, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        // The file's options: add to queue.
        list().getChildAt(rows(list()).indexOf("a.mp3")).findViewById(R.id.action_more).performClick();
        ShadowLooper.idleMainLooper();
        ListView options = (ListView) dialog().getView().findViewById(R.id.actionsListView);
        options.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("a.mp3"));
    }

    @Test
    public void accountShowsRefreshesAndDisconnects() throws Exception {
        logIn();
        shadowOf(activity).clickMenuItem(R.id.action_account);
        ShadowLooper.idleMainLooper();
        // The used size is read from preferences, so the check holds whatever figure the server
        // reports.
        long used = PreferenceManager.getDefaultSharedPreferences(activity).getLong("copy_storage_used", 0);
        assertEquals("Ann Example", text(R.id.title));
        assertEquals(MediaUtils.formatSize(used), text(R.id.used));
        // A 4096-byte file raises the used storage by that amount once the dialog refreshes. The
        // wait also checks dialog() so that a dialog missing for a moment is simply retried.
        Files.write(new File(cloud.getRoot(), "d.txt").toPath(), new byte[4096]);
        dialog().getDialog().findViewById(R.id.refresh).performClick();
        until(() -> dialog() != null && text(R.id.used).equals(MediaUtils.formatSize(used + 4096)));
        dialog().getDialog().findViewById(R.id.disconnect).performClick();
        ShadowLooper.idleMainLooper();
        // Disconnecting removes the stored token and brings the log-in button back.
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(activity).contains("copy_token"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyViewActionButton).getVisibility());
    }

    @Test
    public void aRefusedTokenSendsTheUserBackToLogIn() throws Exception {
        // commit() writes synchronously, so the old token is stored before the section opens.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("copy_token", "old")
                .putString("copy_token_secret", "old").putBoolean("copy_verified", true).putString("copy_user", "Ann").commit();
        openCopy();
        // Opening the section with a refused token leads back to a BrowserActivity started for
        // result.
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Drawer → Copy → log in → the authorize page, as the browser shows it → back with the verifier. */
    private void logIn() throws Exception {
        openCopy();
        activity.findViewById(R.id.emptyViewActionButton).performClick();
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent is used to build the browser itself, and loadPage drives its WebView.
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        AndroidHost.loadPage((WebView) browser.findViewById(R.id.htmlNews));
        // A finishing browser has set its result. That code and intent are then given to main as
        // if the browser had returned them.
        assertTrue(browser.isFinishing());
        shadowOf(activity).receiveResult(intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        until(() -> rows(list()).contains("a.mp3"));
        // The root lists the folder ahead of the files.
        assertEquals("[Sub, a.mp3, b.mp3]", rows(list()).toString());
    }

    private void openCopy() {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.menu_list);
        // Flat position 7 in the drawer, counting the header, is where the cloud section sits. Its
        // item id is passed along with it.
        drawer.performItemClick(null, 7, drawer.getItemIdAtPosition(7));
        ShadowLooper.idleMainLooper();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.main_content).findViewById(R.id.listview);
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("eu.soltara.mediacast.DIALOG_TAG");
    }

    private String text(int id) {
        // Reads from the dialog currently shown, so callers check that dialog() is not null first.
        return ((TextView) dialog().getDialog().findViewById(id)).getText().toString();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        list.measure(0, 0);
        // The 1000×2000 layout gives each visible row a child view, which is enough for these
        // short folders.
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return rows;
    }

    private static void click(ListView list, String row) {
        // The position comes from the row's title text, so the row must be laid out.
        int position = rows(list).indexOf(row);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    private void until(BooleanSupplier condition) throws InterruptedException {
        while (!condition.getAsBoolean()) {
            // Each pass checks the deadline, sleeps 5 ms so that replies can arrive, then idles
            // the main looper to run whatever they posted.
            assertTrue("no answer", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }
}
