package eu.soltara.mediacast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.musicmind.R;

/** Playback from the app's start, with Robolectric's MediaPlayer playing the three songs' durations (about 1 s each). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PlaybackTest {

    /** Frames of each song: 20 s. */
    private static final int SONG = 766;

    private MainActivity launcher;
    private MediaService service;

    private void start() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "First", 1, "Rock", SONG);
        TaggedMp3.write(new File(music, "b.mp3"), "Beta", "Ann", "First", 2, "Rock", SONG);
        TaggedMp3.write(new File(music, "c.mp3"), "Gamma", "Cid", "Third", 1, "Pop", SONG);
        AndroidHost.mediaStore(music.getParentFile());
        AndroidHost.mediaPlayer();
        AndroidHost.services();
        launcher = (MainActivity) AndroidHost.launch().get();
        service = AndroidHost.service(MediaService.class);
    }

    private static void tap(View view) {
        view.performClick();
        AndroidHost.deliverStartedServices();
    }

    private static void play(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        AndroidHost.deliverStartedServices();
    }

    private static View row(Activity activity, int index) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_content).findViewById(R.id.recycler);
        return list.getChildAt(index);
    }

    private static String text(Activity activity, int panel, int id) {
        return ((TextView) activity.findViewById(panel).findViewById(id)).getText().toString();
    }

    private static Activity startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity next = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        AndroidHost.deliverStartedServices();
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private String playing() {
        return service.getMediaPlayer().isPlaying() ? service.getMediaPlayer().getItem().getTitle() : null;
    }

    /** J4: a tap in the song list and in an album's list plays that song, records it and tells the mini player. */
    @Test
    public void songTappedInAListPlaysIsRecordedAndShown() throws Exception {
        start();
        tap(row(launcher, 1));
        assertEquals("Beta", playing());
        assertEquals("Beta", text(launcher, R.id.player, R.id.title));
        assertEquals(1, MediaCastDao.getRecentMediaByUri(launcher, service.getMediaPlayer().getItem().getUri().toString()).getPlayedCount());


        Cursor c = MediaCastDao.searchExactSong(launcher, "Alpha");
        c.moveToFirst();
        // Robolectric's window has no navigation bar view for the scene transition: screen transitions off.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putBoolean("layout_transition", false).commit();
        launcher.openAlbum((long) MediaUtils.SongsProvider.getObject(c).getAlbumId());
        c.close();
        Activity album = startNext(launcher);
        tap(row(album, 1));
        assertEquals("Beta", playing());
        assertEquals(2, MediaCastDao.getRecentMediaByUri(launcher, service.getMediaPlayer().getItem().getUri().toString()).getPlayedCount());
        assertEquals(MediaService.TYPE_QUEUE, service.getCurrentSongBundle().getInt("queryType"));
    }

    /** J25: the mini player's play/pause, ±10 s, seek bar, next, previous, shuffle, repeat and art tap. */
    @Test
    public void miniPlayerControlsThePlayback() throws Exception {
        start();
        tap(row(launcher, 1));
        View bar = launcher.findViewById(R.id.player);
        play(2000);
        assertEquals("00:02", text(launcher, R.id.player, R.id.currentDuration));
        tap(bar.findViewById(R.id.toggle));
        assertTrue(service.getMediaPlayer().isPaused());
        tap(bar.findViewById(R.id.toggle));
        assertEquals("Beta", playing());

        tap(bar.findViewById(R.id.fast_forward));
        assertEquals(12000, service.getCurrentPosition(), 100);
        tap(bar.findViewById(R.id.fast_rewind));
        assertEquals(2000, service.getCurrentPosition(), 100);
        SeekBar seek = (SeekBar) bar.findViewById(R.id.seek);
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        AndroidHost.deliverStartedServices();
        assertEquals(10000, service.getCurrentPosition(), 100);

        tap(bar.findViewById(R.id.next));
        assertEquals("Gamma", playing());
        tap(bar.findViewById(R.id.previous));
        assertEquals("Beta", playing());
        tap(bar.findViewById(R.id.shuffle));
        assertTrue(service.getCurrentSongBundle().getBoolean("shuffle"));
        for (int loop : new int[] {MediaService.LOOP_CURRENT, MediaService.LOOP_ALL, MediaService.LOOP_NONE}) {
            tap(bar.findViewById(R.id.repeat));
            assertEquals(loop, service.getCurrentSongBundle().getInt("loopType"));
        }

        tap(bar.findViewById(R.id.image));
        Intent full = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FullPlayerActivity.class.getName(), full.getComponent().getClassName());
    }

    /** J26: the full-screen player shows the playing song, seeks, skips and opens the sliding queue. */
    @Test
    public void fullScreenPlayerShowsAndControlsThePlayingSong() throws Exception {
        start();
        tap(row(launcher, 1));
        tap(launcher.findViewById(R.id.player).findViewById(R.id.image));
        FullPlayerActivity full = (FullPlayerActivity) startNext(launcher);
        assertEquals("Beta", text(full, R.id.main_content, R.id.title));
        assertEquals("First - Ann", text(full, R.id.main_content, R.id.subtitle));
        assertNotNull(((ImageView) full.findViewById(R.id.fullImage)).getDrawable());

        play(3000);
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
        assertTrue(((SlidingUpPanelLayout) full.findViewById(R.id.sliding_layout)).isExpanded());
    }
}
