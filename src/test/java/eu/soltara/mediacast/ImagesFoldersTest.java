/*
 * Tests the images grid and the folder browser of MainActivity on the media that VideoTest.start
 * installs. setUp launches the activity and keeps the MediaService so the tests can check the
 * player's current item. The image test taps p2 and plays it, then long-presses p1 to queue it,
 * view it through an ACTION_VIEW intent and rename it. The folder test moves down into Media and
 * sub and back up with "..", queues and plays the file "other", and adds the songs of sub to a new
 * playlist. The helpers click and titles settle the app after each step, so every listing is read
 * after it has reloaded.
 */
package eu.soltara.mediacast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import eu.soltara.mediacast.adapters.RecyclerCursorAdapter;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.video.OpeningVideoDialogFragment;
import eu.soltara.mediacast.model.Image;
import eu.soltara.mediacast.providers.QueueProvider;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.musicmind.R;
import eu.soltara.stubs.mediastore.MediaStoreProvider;

/** Images and folders, on the folder of VideoTest. */
@RunWith(RobolectricTestRunner.class)
public class ImagesFoldersTest {

    /**
     * Both fields are set fresh in setUp for every test.
     */
    MainActivity activity;
    MediaService service;

    @Before
    public void setUp() throws Exception {
        activity = VideoTest.start().get();
        // Fetched after launch so the tests can read the item the player holds after each action.
        service = AndroidHost.service(MediaService.class);
    }

    @Test
    public void imageTappedIsQueuedOnThePhoneAndLongPressAddsItToTheQueue() throws Exception {
        Fragment images = VideoTest.section(activity, MainActivity.IMAGES);
        RecyclerView grid = (RecyclerView) images.getView().findViewById(R.id.recycler);
        // The grid holds the two images p1 and p2, and position 1 is p2.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getLayoutManager().findViewByPosition(1).performClick();
        DialogFragment opening = VideoTest.dialog(images.getFragmentManager(), OpeningVideoDialogFragment.TAG);
        // The opening dialog lists the image's size, which is 8x6 for p2.
        assertTrue(StartTest.texts(opening.getView(), new ArrayList<String>()).contains("8x6"));
        opening.getDialog().findViewById(R.id.actionPlay).performClick();
        // Delivers the start requests made by the Play button, so the service gets p2 as its item.
        // An image is set as the item but is not playing.
        AndroidHost.deliverStartedServices();
        assertEquals("p2", service.getMediaPlayer().getItem().getTitle());
        assertFalse(service.getMediaPlayer().isPlaying());

        grid.getLayoutManager().findViewByPosition(0).performLongClick();
        // Option 1 of the long-press dialog queues p1, which the next lines confirm by finding
        // p1's id in the queue.
        VideoTest.clickOption(VideoTest.dialog(images.getFragmentManager(), VideoTest.TAG), 1);
        Image p1 = (Image) ((RecyclerCursorAdapter) grid.getAdapter()).getItem(0);
        assertEquals("p1", MediaCastDao.getQueueMedia(activity, p1.getId()).getTitle());

        grid.getLayoutManager().findViewByPosition(0).performLongClick();
        VideoTest.clickOption(VideoTest.dialog(images.getFragmentManager(), VideoTest.TAG), 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(p1.getMediaUri(), view.getDataString());

        grid.getLayoutManager().findViewByPosition(0).performLongClick();
        // actionOne opens the edit dialog. That dialog is registered with the activity's fragment
        // manager, not the images fragment's.
        VideoTest.dialog(images.getFragmentManager(), VideoTest.TAG).getView().findViewById(R.id.actionOne).performClick();
        AlertDialog edit = (AlertDialog) VideoTest.dialog(activity.getSupportFragmentManager(), VideoTest.TAG).getDialog();
        ((TextView) edit.findViewById(R.id.title)).setText("Beach");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK button before the title is read back from the DAO.
        ShadowLooper.idleMainLooper();
        assertEquals("Beach", MediaCastDao.getImage(activity, p1.getId()).getTitle());
    }

    @Test
    public void foldersGoDownAndUpAndOpenAFile() throws Exception {
        Fragment folders = VideoTest.section(activity, MainActivity.FOLDERS);
        ListView list = (ListView) folders.getView().findViewById(R.id.listview);
        // The root lists ".." and Media. Entry 6 inside Media is sub, which is empty and shows
        // only "..". Tapping ".." goes back to Media's seven rows.
        assertEquals("[.., Media]", titles(list).toString());
        click(list, 1);
        assertEquals("[.., clip, clip, other, p1, p2, sub]", titles(list).toString());
        click(list, 6);
        assertEquals("[..]", titles(list).toString());
        click(list, 0);
        assertEquals(7, titles(list).size());

        // the ".." row has no options
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getItemIdAtPosition(0)));
        // Row 3 in Media is "other", and option 0 puts it in the queue, so the queue's first title
        // is "other".
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, list.getItemIdAtPosition(3));
        VideoTest.clickOption(VideoTest.dialog(folders.getFragmentManager(), "FoldersFragment"), 0);
        Cursor queue = activity.getContentResolver().query(QueueProvider.CONTENT_URI, new String[] {"title"}, null, null, null);
        assertTrue(queue.moveToFirst());
        assertEquals("other", queue.getString(0));

        // Tapping "other" both opens VideoActivity and starts playback of that file.
        click(list, 3);
        AndroidHost.deliverStartedServices();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("other", service.getMediaPlayer().getItem().getTitle());
        assertTrue(service.getMediaPlayer().isPlaying());

        // a folder's songs go to a playlist
        File sub = new File(Environment.getExternalStorageDirectory(), "Media/sub");
        TaggedMp3.write(new File(sub, "s1.mp3"), "One", "Ann", "First", 1, "Rock");
        TaggedMp3.write(new File(sub, "s2.mp3"), "Two", "Ann", "First", 2, "Rock");
        MediaStoreProvider.scan(activity, Environment.getExternalStorageDirectory());
        ContentValues mix = new ContentValues();
        mix.put("name", "Mix");
        long playlist = ContentUris.parseId(activity.getContentResolver().insert(MediaUtils.PlayListProvider.CONTENT_URI, mix));
        // Row 6 is sub. Option 0 opens a list dialog whose entry 0 is clicked, and the assert then
        // expects both of sub's songs in Mix.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 6, list.getItemIdAtPosition(6));
        VideoTest.clickOption(VideoTest.dialog(folders.getFragmentManager(), "FoldersFragment"), 0);
        ((AlertDialog) VideoTest.dialog(activity.getSupportFragmentManager(), VideoTest.TAG).getDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(2, activity.getContentResolver().query(MediaUtils.PlayListProvider.Songs.getContentUri(playlist), null, null, null, null).getCount());
    }

    /**
     * Passes the adapter's id for the row, as a real tap would, then settles so the list has
     * reloaded before the next read.
     */
    private static void click(ListView list, int position) throws Exception {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        AndroidHost.settle();
    }

    /**
     * Settles first, then builds each row with a fresh getView and keeps the first text
     * StartTest.texts collects from it, which is the row's title.
     */
    private static List<String> titles(ListView list) throws Exception {
        AndroidHost.settle();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(StartTest.texts(list.getAdapter().getView(i, null, list), new ArrayList<String>()).get(0));
        }
        return titles;
    }
}
