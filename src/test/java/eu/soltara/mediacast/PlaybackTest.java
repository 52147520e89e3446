/*
 * Plays songs through the app from its start, with Robolectric's MediaPlayer set up by AndroidHost
 * so the three 20 s songs run as the looper clock advances. start writes Alpha and Beta (Ann,
 * album First) and Gamma, launches the main activity and keeps the MediaService. tap, play and
 * settle push the app's work forward after each action, delivering started-service commands and
 * then idling. Tests tap list rows and player controls, then read the service's player, its
 * current-song bundle, shown texts and the recent-media record.
 */
package eu.soltara.mediacast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.musicmind.R;

/** Playback from the app's start, with Robolectric's MediaPlayer playing three 20 s songs for their durations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PlaybackTest {

    /** Frames of each song: 20 s. */
    private static final int SONG = 20;

    /**
     * The launch controller, paused and resumed by the audio-focus test.
     */
    private ActivityController<? extends Activity> controller;
    private MainActivity launcher;
    /**
     * The running media service, read directly for what is playing, its position and its
     * current-song bundle.
     */
    private MediaService service;

    private void start() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "First", 1, "Rock", SONG);
        TaggedMp3.write(new File(music, "b.mp3"), "Beta", "Ann", "First", 2, "Rock", SONG);
        // Gamma is Cid's only song, on Third in Pop, and the last of the sorted songs list.
        TaggedMp3.write(new File(music, "c.mp3"), "Gamma", "Cid", "Third", 1, "Pop", SONG);
        AndroidHost.mediaStore(music.getParentFile());
        AndroidHost.mediaPlayer();
        AndroidHost.services();
        controller = AndroidHost.launch();
        launcher = (MainActivity) controller.get();
        service = AndroidHost.service(MediaService.class);
    }

    private static void tap(View view) throws Exception {
        view.performClick();
        // Each tap is followed by settle, so a control's service command has been handled before
        // the asserts.
        settle();
    }

    /** Hands on what the app started: service commands and the loaders' queries. */
    private static void settle() throws Exception {
        AndroidHost.deliverStartedServices();
        AndroidHost.settle();
    }

    private static void play(long millis) throws Exception {
        // Advances the main looper clock by millis, and the fake player's position moves with it:
        // play(2000) shows 00:02.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        settle();
    }

    private static View row(Activity activity, int index) {
        // Rows are the laid-out children of the recycler inside main_content, so an index equals a
        // position only while the list is at its top.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_content).findViewById(R.id.recycler);
        return list.getChildAt(index);
    }

    private static String text(Activity activity, int panel, int id) {
        return ((TextView) activity.findViewById(panel).findViewById(id)).getText().toString();
    }

    /** Starts the activity the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    private static Activity startNext(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Built with setup and then settled, so the new activity's loaders and service commands
        // have run.
        Activity next = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return next;
    }

    /** Opens the album of Alpha and Beta the way the album list does. */
    private Activity openAlbum() throws Exception {
        Cursor c = MediaCastDao.searchExactSong(launcher, "Alpha");
        c.moveToFirst();
        // Robolectric's window has no navigation bar view for the scene transition: screen transitions off.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putBoolean("layout_transition", false).commit();
        // Opens Alpha's album, First, through the launcher; its rows are Alpha then Beta.
        launcher.openAlbum((long) MediaUtils.SongsProvider.getObject(c).getAlbumId());
        c.close();
        return startNext(launcher);
    }

    private String playing() {
        // null both when stopped and when paused.
        return service.getMediaPlayer().isPlaying() ? service.getMediaPlayer().getItem().getTitle() : null;
    }

    /** A tap in the song list and in an album's list plays that song, records it and tells the mini player. */
    @Test
    public void songTappedInAListPlaysIsRecordedAndShown() throws Exception {
        start();
        // Row 1 of the sorted songs is Beta.
        tap(row(launcher, 1));
        assertEquals("Beta", playing());
        assertEquals("Beta", text(launcher, R.id.player, R.id.title));
        // The recent-media record for the playing URI counts plays: 1 now, 2 after Beta is tapped
        // again in the album.
        assertEquals(1, MediaCastDao.getRecentMediaByUri(launcher, service.getMediaPlayer().getItem().getUri().toString()).getPlayedCount());

        Activity album = openAlbum();
        tap(row(album, 1));
        assertEquals("Beta", playing());
        assertEquals(2, MediaCastDao.getRecentMediaByUri(launcher, service.getMediaPlayer().getItem().getUri().toString()).getPlayedCount());
        // A tap in the album plays from the queue, so queryType is TYPE_QUEUE.
        assertEquals(MediaService.TYPE_QUEUE, service.getCurrentSongBundle().getInt("queryType"));
    }

    /** A song that the player can't open is reported as not playable. */
    @Test
    public void songThePlayerCannotOpenIsReported() throws Exception {
        start();
        Cursor c = MediaCastDao.searchExactSong(launcher, "Beta");
        c.moveToFirst();
        // as a device's player refuses a file that is gone or unreadable
        ShadowMediaPlayer.addException(DataSource.toDataSource(launcher, Uri.parse(MediaUtils.SongsProvider.getObject(c).getMediaUri())),
                new IOException("setDataSource failed."));
        // The refused data source ends in the playingError toast rather than playback.
        c.close();
        tap(row(launcher, 1));
        assertEquals(launcher.getString(R.string.playingError), ShadowToast.getTextOfLatestToast());
    }

    /** The mini player's play/pause, ±10 s, seek bar, next, previous, shuffle, repeat and art tap. */
    @Test
    public void miniPlayerControlsThePlayback() throws Exception {
        start();
        tap(row(launcher, 1));
        View bar = launcher.findViewById(R.id.player);
        play(2000);
        // Two seconds of looper time show as 00:02.
        assertEquals("00:02", text(launcher, R.id.player, R.id.currentDuration));
        tap(bar.findViewById(R.id.toggle));
        assertTrue(service.getMediaPlayer().isPaused());
        tap(bar.findViewById(R.id.toggle));
        assertEquals("Beta", playing());

        // Forward adds 10 s, from 2000 to 12000 ms, and rewind takes them back; each allows 100 ms
        // of drift.
        tap(bar.findViewById(R.id.fast_forward));
        assertEquals(12000, service.getCurrentPosition(), 100);
        tap(bar.findViewById(R.id.fast_rewind));
        assertEquals(2000, service.getCurrentPosition(), 100);
        SeekBar seek = (SeekBar) bar.findViewById(R.id.seek);
        seek.setProgress(50);
        // setProgress alone doesn't end a drag, so the listener's stop callback is called by hand;
        // its seek is a service command, delivered next.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        AndroidHost.deliverStartedServices();
        // Progress 50 maps to 10 000 ms, half of the 20 s song.
        assertEquals(10000, service.getCurrentPosition(), 100);

        tap(bar.findViewById(R.id.next));
        assertEquals("Gamma", playing());
        tap(bar.findViewById(R.id.previous));
        assertEquals("Beta", playing());
        tap(bar.findViewById(R.id.shuffle));
        assertTrue(service.getCurrentSongBundle().getBoolean("shuffle"));
        // Each repeat tap steps the loop mode: none to current, current to all, all back to none.
        for (int loop : new int[] {MediaService.LOOP_CURRENT, MediaService.LOOP_ALL, MediaService.LOOP_NONE}) {
            tap(bar.findViewById(R.id.repeat));
            assertEquals(loop, service.getCurrentSongBundle().getInt("loopType"));
        }

        tap(bar.findViewById(R.id.image));
        // Tapping the art starts FullPlayerActivity.
        Intent full = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FullPlayerActivity.class.getName(), full.getComponent().getClassName());
    }

    /** The full-screen player shows the playing song, seeks, skips and opens the sliding queue. */
    @Test
    public void fullScreenPlayerShowsAndControlsThePlayingSong() throws Exception {
        start();
        tap(row(launcher, 1));
        tap(launcher.findViewById(R.id.player).findViewById(R.id.image));
        FullPlayerActivity full = (FullPlayerActivity) startNext(launcher);
        assertEquals("Beta", text(full, R.id.main_content, R.id.title));
        // The subtitle shows the album, then the artist.
        assertEquals("First - Ann", text(full, R.id.main_content, R.id.subtitle));
        assertNotNull(((ImageView) full.findViewById(R.id.fullImage)).getDrawable());

        play(3000);
        // Three seconds after the song started, the player shows 00:03.
        assertEquals("00:03", text(full, R.id.main_content, R.id.currentDuration));
        SeekBar seek = (SeekBar) full.findViewById(R.id.main_content).findViewById(R.id.seek);
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        AndroidHost.deliverStartedServices();
        assertEquals(10000, service.getCurrentPosition(), 100);

        tap(full.findViewById(R.id.main_content).findViewById(R.id.next));
        assertEquals("Gamma", text(full, R.id.main_content, R.id.title));
        tap(full.findViewById(R.id.main_content).findViewById(R.id.previous));
        assertEquals("Beta", text(full, R.id.main_content, R.id.title));
        tap(full.findViewById(R.id.action1));
        // action1 expands the sliding queue panel.
        assertTrue(((SlidingUpPanelLayout) full.findViewById(R.id.sliding_layout)).isExpanded());
    }

    /** Next follows the list; at its end repeat off stops, repeat one plays the song again, repeat all wraps; shuffle reaches each song. */
    @Test
    public void queueEngineFollowsTheListAndTheLoopModes() throws Exception {
        start();
        View bar = launcher.findViewById(R.id.player);
        tap(row(launcher, 1));
        tap(bar.findViewById(R.id.next));
        assertEquals("Gamma", playing());
        // Gamma is the last song; 21 s, past its 20 s, ends it, and with repeat off nothing plays.
        play(21000);
        assertNull(playing());

        // One tap sets repeat one; 21 s later Gamma is playing again.
        tap(bar.findViewById(R.id.repeat));
        tap(row(launcher, 2));
        play(21000);
        assertEquals("Gamma", playing());
        // Repeat all: Gamma restarted at 20 s, so 20 s more passes its end at 40 s and wraps to
        // Alpha, the first song.
        tap(bar.findViewById(R.id.repeat));
        play(20000);
        assertEquals("Alpha", playing());

        tap(bar.findViewById(R.id.repeat));
        // Repeat off and shuffle on; the set keeps the distinct titles that 40 next taps reached.
        tap(bar.findViewById(R.id.shuffle));
        Set<String> played = new HashSet<String>();
        for (int i = 0; i < 40; i++) {
            tap(bar.findViewById(R.id.next));
            played.add(playing());
        }
        assertEquals(3, played.size());
    }

    private static View withText(View view, String text) {
        // Matches any TextView with the exact text, shown or not, depth-first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int rows(View panel) {
        // The adapter's count rather than the laid-out children, so every queued row counts.
        return ((RecyclerView) panel.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    private void queueAll() throws Exception {
        for (String title : new String[] {"Alpha", "Beta", "Gamma"}) {
            Cursor c = MediaCastDao.searchExactSong(launcher, title);
            c.moveToFirst();
            // Adds each song by its id, in the order Alpha, Beta, Gamma.
            launcher.addSongToQueue(MediaUtils.SongsProvider.getObject(c).getId(), title);
            c.close();
            // one after another, as a user adds them: the queue lists by the time (ms) each was added
            Thread.sleep(2);
        }
        settle();
    }

    /** Long-presses a row, picks Delete in the queue dialog and returns the dialog's sub name. */
    private String removeRow(View row) throws Exception {
        row.performLongClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The sub name is read before Delete, the first option of the queue dialog, is picked: Now
        // playing for the playing row, empty otherwise.
        String sub = ((TextView) dialog.findViewById(R.id.elementSubName)).getText().toString();
        ((ListView) dialog.findViewById(R.id.actionsListView)).performItemClick(null, 0, 0);
        settle();
        return sub;
    }

    /** The queue tab lists the queued songs, plays a tapped one, marks it, removes one with undo, and clears. */
    @Test
    public void queueTabPlaysRemovesWithUndoAndClears() throws Exception {
        start();
        queueAll();
        ExpandableListView drawer = (ExpandableListView) launcher.findViewById(R.id.menu_list);
        drawer.performItemClick(null, MainActivity.QUEUE + 1, drawer.getItemIdAtPosition(MainActivity.QUEUE + 1));
        settle();
        View songs = launcher.findViewById(R.id.main_content);
        assertEquals(3, rows(songs));
        // Row 1 is Beta; a tap in the queue plays from the queue.
        tap(row(launcher, 1));
        assertEquals("Beta", playing());
        assertEquals(MediaService.TYPE_QUEUE, service.getCurrentSongBundle().getInt("queryType"));

        // Removing the playing row drops it from the list at once, and Undo brings it back.
        assertEquals("Now playing", removeRow(row(launcher, 1)));
        assertEquals(2, rows(songs));
        withText(launcher.getWindow().getDecorView(), "Undo").performClick();
        settle();
        assertEquals(3, rows(songs));
        assertEquals("", removeRow(row(launcher, 2)));
        // Gamma's removal, with no undo, still stands after 4 s, while Beta keeps playing.
        play(4000);
        assertEquals(2, rows(songs));
        assertEquals("Beta", playing());

        // Confirming the clear empties the queue and stops playback.
        shadowOf(launcher).clickMenuItem(R.id.action_delete);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, rows(songs));
        assertNull(playing());
    }

    /** The sliding queue under the mini player lists the queue, plays a tapped song and removes one with undo. */
    @Test
    public void slidingQueuePlaysAndRemovesWithUndo() throws Exception {
        start();
        queueAll();
        // The queue view under the mini player has its own recycler over the same three songs.
        View queue = launcher.findViewById(R.id.queue);
        assertEquals(3, rows(queue));
        RecyclerView list = (RecyclerView) queue.findViewById(R.id.recycler);
        // Row 2 is Gamma.
        tap(list.getChildAt(2));
        assertEquals("Gamma", playing());
        assertEquals("Now playing", removeRow(list.getChildAt(2)));
        assertEquals(2, rows(queue));
        withText(launcher.getWindow().getDecorView(), "Undo").performClick();
        settle();
        assertEquals(3, rows(queue));
    }

    /** A transient focus loss pauses and the gain resumes; a permanent one offers, on the next resume, to stop. */
    @Test
    public void audioFocusLossPausesOrOffersToStop() throws Exception {
        start();
        tap(row(launcher, 1));
        // The listener of the last focus request, the one made when Beta began to play.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) launcher.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // A transient loss pauses playback, and a focus gain resumes Beta.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        settle();
        assertTrue(service.getMediaPlayer().isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        settle();
        assertEquals("Beta", playing());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // After a permanent loss, the stop offer shows on the next resume, so the activity is
        // paused and resumed before the dialog's positive button stops playback.
        controller.pause().resume();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(playing());
    }

    /** An album's shuffle button queues the album and plays it shuffled. */
    @Test
    public void albumShuffleButtonPlaysTheAlbumShuffled() throws Exception {
        start();
        tap(openAlbum().findViewById(R.id.shuffle_layout));
        // Album First holds Alpha and Beta, so the shuffled start is one of them.
        assertTrue(Arrays.asList("Alpha", "Beta").contains(playing()));
        Bundle now = service.getCurrentSongBundle();
        assertTrue(now.getBoolean("shuffle"));
        assertEquals(MediaService.TYPE_QUEUE, now.getInt("queryType"));
    }
}
