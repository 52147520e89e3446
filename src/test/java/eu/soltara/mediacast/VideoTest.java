/*
 * Drives the video screens under Robolectric on a 360×640 dp screen. Each test begins with
 * start(): it writes two MP4s (90 s and 30 s), a two-cue .srt beside the first, two PNGs and an
 * empty folder under external storage, then launches MainActivity through AndroidHost. play()
 * walks the drawer, a tab, a grid row and the opening dialog's Play button, then builds
 * VideoActivity from the intent MainActivity started. play() pauses and stops main each time, so a
 * test that plays twice must first destroy the video activity and start and resume main again.
 */
package eu.soltara.mediacast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dialog.video.OpeningVideoDialogFragment;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.musicmind.R;

/** Video: the tabs, watching in VideoActivity, subtitles, resume and open with. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoTest {

    /**
     * Tag under which the app's shared dialogs are looked up in a fragment manager. The options,
     * resume, edit and delete-confirm dialogs are all found by it.
     */
    static final String TAG = "eu.soltara.mediacast.DIALOG_TAG";
    /**
     * Set afresh for each test in setUp. The assertions read service's player rather than the
     * activity's views.
     */
    ActivityController<MainActivity> main;
    MainActivity activity;
    MediaService service;

    /** A folder with two videos (one with a .srt beside it), two images and a sub-folder. */
    static ActivityController<MainActivity> start() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File media = new File(root, "Media");
        // The durations are in milliseconds, so clip.mp4 runs 90 s and other.mp4 runs 30 s. The
        // resume test and the played-to-end test rely on these lengths.
        TestMp4.write(new File(media, "clip.mp4"), 90000);
        try (FileWriter out = new FileWriter(new File(media, "clip.srt"))) {
            // Cue 1 spans 1–4 s and cue 2 spans 5–6 s. The subtitle test samples at 1.5 s and at
            // 5.5 s against these bounds.
            out.write("1\n00:00:01,000 --> 00:00:04,000\nHello there\n\n2\n00:00:05,000 --> 00:00:06,000\nBye\n");
        }
        TestMp4.write(new File(media, "other.mp4"), 30000);
        for (String name : new String[] {"p1.png", "p2.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(media, name))) {
                // The folder also holds 8×6 PNGs that are not videos. The delete test still
                // expects two items in the video grid before it deletes one.
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        new File(media, "sub").mkdirs();
        // All files are written before the media store is set up over the root. The services and
        // the player are then set up before launch.
        AndroidHost.mediaStore(root);
        AndroidHost.services();
        AndroidHost.mediaPlayer();
        @SuppressWarnings("unchecked")
        ActivityController<MainActivity> main = (ActivityController<MainActivity>) AndroidHost.launch();
        return main;
    }

    /** Opens a section of the drawer (row 0 is the header) and returns its screen. */
    static Fragment section(MainActivity activity, int section) throws Exception {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.menu_list);
        // The header shifts both the position and the item id by one. settle() then lets the
        // fragment transaction run before main_content is read.
        drawer.performItemClick(null, section + 1, drawer.getItemIdAtPosition(section + 1));
        AndroidHost.settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    static DialogFragment dialog(FragmentManager fm, String tag) {
        // A dialog just shown is committed on the main looper, so it is idled first. Without that,
        // findFragmentByTag returns null even for an open dialog, and the played-to-end test
        // depends on that null meaning there is no dialog.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    static void clickOption(DialogFragment dialog, int position) {
        ListView list = (ListView) dialog.getView().findViewById(R.id.actionsListView);
        // Options are chosen by their position in the list. Delivering started services afterwards
        // lets any service start that the option makes happen before the caller asserts.
        list.performItemClick(null, position, 0);
        AndroidHost.deliverStartedServices();
    }

    @Before
    public void setUp() throws Exception {
        main = start();
        activity = main.get();
        // Reads the running MediaService after launch so each test can check its player directly.
        service = AndroidHost.service(MediaService.class);
    }

    /** Taps the video at the row of the given tab, chooses Play and starts the VideoActivity that asks for. */
    private ActivityController<VideoActivity> play(int tab, int row) throws Exception {
        Fragment pager = section(activity, MainActivity.VIDEO);
        activity.getTabLayout().getTabAt(tab).select();
        AndroidHost.settle();
        // The page is taken by index in the pager's child fragments, so the tab index and the
        // fragment index must match. Tab 0 is the video grid and tab 1 is the recent list.
        Fragment page = pager.getChildFragmentManager().getFragments().get(tab);
        RecyclerView grid = (RecyclerView) page.getView().findViewById(R.id.recycler);
        // findViewByPosition returns only rows that are laid out, which holds for rows 0 and 1
        // here.
        grid.getLayoutManager().findViewByPosition(row).performClick();
        DialogFragment opening = dialog(page.getFragmentManager(), OpeningVideoDialogFragment.TAG);
        opening.getDialog().findViewById(R.id.actionPlay).performClick();
        // As on a device, the video screen comes up before the player has prepared the video.
        main.pause();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent must name VideoActivity. setup() then takes the new activity through
        // create, start and resume.
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        // Delivered after setup so that callers find the chosen video already playing in the
        // service's player.
        AndroidHost.deliverStartedServices();
        // Stopping main completes the hand-off to the video screen. The next play() needs main
        // started and resumed again first.
        main.stop();
        return video;
    }

    @Test
    public void videoTabsPlayTheTappedVideoInVideoActivity() throws Exception {
        ActivityController<VideoActivity> video = play(0, 0);
        assertTrue(service.getMediaPlayer().isPlaying());
        assertEquals("clip", service.getMediaPlayer().getItem().getTitle());
        // The title only has to appear somewhere among the texts StartTest.texts collects from the
        // player view.
        assertTrue(StartTest.texts(video.get().findViewById(R.id.player), new ArrayList<String>()).contains("clip"));
        View toggle = video.get().findViewById(R.id.player).findViewById(R.id.toggle);
        toggle.performClick();
        // Each toggle is followed by delivering started services, because the assertion reads the
        // service's player and not the button.
        AndroidHost.deliverStartedServices();
        assertFalse(service.getMediaPlayer().isPlaying());
        toggle.performClick();
        AndroidHost.deliverStartedServices();
        assertTrue(service.getMediaPlayer().isPlaying());
        // Soon the video fills the screen: the toolbar and the controls hide.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, video.get().getToolBar().getVisibility());
        assertEquals(View.GONE, video.get().findViewById(R.id.player).getVisibility());
        // Closing the video and bringing main to the front again lets play() start from the main
        // screen once more.
        video.pause().stop().destroy();
        main.start().resume();
        AndroidHost.deliverStartedServices();

        // The recent tab lists it and plays it again through the queue.
        play(1, 0);
        assertTrue(service.getMediaPlayer().isPlaying());
        assertEquals("clip", service.getMediaPlayer().getItem().getTitle());
    }

    @Test
    public void siblingSrtIsShownAsTimedTextAndToggled() throws Exception {
        ActivityController<VideoActivity> video = play(0, 0);
        // At 1.5 s playback is inside cue 1, which runs from 1 to 4 s.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        TextView subtitles = (TextView) video.get().findViewById(R.id.subtitles);
        assertEquals("Hello there", subtitles.getText().toString());
        assertTrue(shadowOf(video.get()).getOptionsMenu().findItem(R.id.action_subs).isVisible());

        shadowOf(video.get()).clickMenuItem(R.id.action_subs);
        // Four more seconds lands at about 5.5 s, inside cue 2 at 5–6 s. An empty text therefore
        // shows that subtitles are off, not that playback fell between cues.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("", subtitles.getText().toString());
    }

    @Test
    public void videoStoppedPartWayOffersToResumeThere() throws Exception {
        ActivityController<VideoActivity> video = play(0, 0);
        // Three seconds into the 90 s clip, so playback stops part way.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        video.pause().stop().destroy();
        main.start().resume();
        AndroidHost.deliverStartedServices();

        video = play(0, 0);
        // On the second play, the resume dialog opens on VideoActivity's own fragment manager
        // under TAG. Its message shows the 3 s reached as 00:03.
        AlertDialog resume = (AlertDialog) dialog(video.get().getSupportFragmentManager(), TAG).getDialog();
        assertTrue(((TextView) resume.findViewById(android.R.id.message)).getText().toString().contains("00:03"));
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.deliverStartedServices();
        // Accepting the dialog seeks to where playback stopped, so the position is at least 3000
        // ms.
        assertTrue(service.getMediaPlayer().getCurrentPosition() >= 3000);
    }

    @Test
    public void videoPlayedToItsEndStartsAgainFromTheBeginning() throws Exception {
        ActivityController<VideoActivity> video = play(0, 1);
        // Row 1 is other.mp4, which is 30 s long, so idling 31 s runs it past its end.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(service.getMediaPlayer().isPlaying());
        video.pause().stop().destroy();
        main.start().resume();
        AndroidHost.deliverStartedServices();

        video = play(0, 1);
        assertEquals("other", service.getMediaPlayer().getItem().getTitle());
        // A video watched to its end starts over, so dialog() finds no resume dialog and returns
        // null.
        assertNull(dialog(video.get().getSupportFragmentManager(), TAG));
    }

    @Test
    public void videoOptionsOpenWithSubtitlesEditAndDelete() throws Exception {
        Fragment pager = section(activity, MainActivity.VIDEO);
        // No tab is selected first; the test relies on page 0 being the one shown.
        Fragment page = pager.getChildFragmentManager().getFragments().get(0);
        RecyclerView grid = (RecyclerView) page.getView().findViewById(R.id.recycler);
        // A long press opens the options dialog on the page's own fragment manager.
        grid.getLayoutManager().findViewByPosition(0).performLongClick();
        // Option 0 opens the video with another app through an ACTION_VIEW intent.
        clickOption(dialog(page.getFragmentManager(), TAG), 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The .srt that sits beside the video is passed along as a Uri array under "subs".
        Parcelable[] subs = view.getParcelableArrayExtra("subs");
        assertTrue(((Uri) subs[0]).getPath().endsWith("clip.srt"));
        // The data Uri ends with the video's row id, which the DAO then looks up.
        long id = Long.parseLong(view.getData().getLastPathSegment());
        assertEquals("clip", MediaCastDao.getVideo(activity, id).getTitle());

        // The header's edit button renames it.
        grid.getLayoutManager().findViewByPosition(0).performLongClick();
        // actionOne is the header's edit button. The edit dialog it opens belongs to the
        // activity's fragment manager, not to the page's.
        dialog(page.getFragmentManager(), TAG).getView().findViewById(R.id.actionOne).performClick();
        AlertDialog edit = (AlertDialog) dialog(activity.getSupportFragmentManager(), TAG).getDialog();
        ((TextView) edit.findViewById(R.id.title)).setText("Clip one");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the rename be saved before the DAO reads the title back.
        ShadowLooper.idleMainLooper();
        assertEquals("Clip one", MediaCastDao.getVideo(activity, id).getTitle());

        // Delete, once confirmed, removes the file and its row.
        grid.getLayoutManager().findViewByPosition(0).performLongClick();
        // Option 2 is delete, and it asks for confirmation on the activity's fragment manager.
        clickOption(dialog(page.getFragmentManager(), TAG), 2);
        AlertDialog confirm = (AlertDialog) dialog(activity.getSupportFragmentManager(), TAG).getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.settle();
        // Two videos minus the deleted one leaves 1 item, and the file itself is gone from
        // storage.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Media/clip.mp4").exists());
    }
}
