/*
 * Exercises the music tabs, the detail screens and search on four songs and one playlist. start
 * writes the songs, gives Alpha a red cover, launches the main activity and builds the Mix
 * playlist holding Gamma. tab selects a pager page and waits for its list to fill, and await idles
 * the looper while loaders and the image loader work. rows and row read rows by binding fresh view
 * holders. Detail screens are started with AndroidHost.startNext and left with backTo, both
 * working on the launch controller.
 */
package eu.soltara.mediacast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mpatric.mp3agic.Mp3File;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dialog.music.EditPlaylistDialogFragment;
import eu.soltara.mediacast.providers.QueueProvider;
import eu.soltara.mediacast.ui.FastSearchView;
import eu.soltara.musicmind.R;

/** The music tabs, the detail screens with their transitions, and search, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    /**
     * The launch controller, which startNext and backTo use to move between the main activity and
     * the detail screens.
     */
    private ActivityController<? extends Activity> start;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Alpha carries its album's cover, a red square.
        Mp3File alpha = new Mp3File(TaggedMp3.write(new File(music, "a0.mp3"), "Alpha", "Ann", "First", 1, "Rock"));
        Bitmap cover = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);
        alpha.getId3v2Tag().setAlbumImage(png.toByteArray(), "image/png");
        // mp3agic can't save over the file it read, so Alpha, written as a0.mp3 and given the
        // cover, is saved as a.mp3 and a0.mp3 removed.
        alpha.save(new File(music, "a.mp3").getPath());
        new File(music, "a0.mp3").delete();
        // Beta is Ann's track on Second; Gamma and Delta are Bob's tracks 1 and 2 on Third, in
        // Jazz.
        TaggedMp3.write(new File(music, "b.mp3"), "Beta", "Ann", "Second", 1, "Rock");
        TaggedMp3.write(new File(music, "c.mp3"), "Gamma", "Bob", "Third", 1, "Jazz");
        TaggedMp3.write(new File(music, "d.mp3"), "Delta", "Bob", "Third", 2, "Jazz");
        AndroidHost.mediaStore(music.getParentFile());
        AndroidHost.services();
        AndroidHost.systemBars();
        start = AndroidHost.launch();
        main = (MainActivity) start.get();
        // A playlist as the app makes one: a new playlist, then a song added to it.
        main.savePlaylist("Mix");
        // Gamma's _id comes from the exact-title search; the playlist is passed as 1L, and the Mix
        // screen later expects Gamma in it.
        Cursor gamma = MediaCastDao.searchExactSong(main, "Gamma");
        gamma.moveToFirst();
        main.addElementToPlaylist(1L, gamma.getLong(gamma.getColumnIndex("_id")), "Gamma", 0);
        gamma.close();
    }

    @Test
    public void tabsListTheLibraryAndALetterJumpsInTheSongList() throws Exception {
        String[] rows = {"[Alpha, Beta, Delta, Gamma]", "[Ann, Bob]", "[First, Second, Third]", "[Jazz, Rock]", "[Mix]"};
        // Tabs are walked from the playlists down to the songs; each list is sorted by name, e.g.
        // albums First, Second, Third.
        for (int tab = rows.length - 1; tab >= 0; tab--) {
            assertEquals(rows[tab], rows(tab(tab)).toString());
        }
        // The album rows show their art through the image loader.
        ImageView art = (ImageView) row(tab(2), 0).findViewById(R.id.image);
        // Row 0 of the albums tab is First, whose art is Alpha's red cover. await gives up
        // silently after its limit, so the assert below reports a failure.
        await(() -> art.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) art.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
        assertEquals(Color.RED, ((BitmapDrawable) art.getDrawable()).getBitmap().getPixel(0, 0));

        View songs = (View) tab(0).getParent();
        FastSearchView letters = (FastSearchView) songs.findViewById(R.id.fastSearch);
        letters.draw(new Canvas());
        // The sections are " ABC...Z"; G is the eighth.
        int slice = letters.getHeight() / 27;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, letters.getWidth() - 1, slice * 7.5f, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("G", ((TextView) songs.findViewById(R.id.letter)).getText().toString());
        // The jump leaves Gamma among the songs tab's texts.
        assertTrue(StartTest.texts(tab(0), new ArrayList<String>()).contains("Gamma"));
    }

    @Test
    public void rowsOpenTheirDetailScreensWhoseTransitionsRunAndEndOnTheRightScreen() throws Exception {
        // Header and rows expected for the first row of tabs 1 to 4: artist Ann's albums, album
        // First's song, genre Jazz's songs, playlist Mix's song.
        String[] screens = {"Ann [First, Second]", "First [Alpha]", "Jazz [Delta, Gamma]", "Mix [Gamma]"};
        for (int tab = 1; tab <= 4; tab++) {
            tab(tab).getChildAt(0).performClick();
            Activity detail = AndroidHost.startNext(start);
            RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler);
            // The list starts invisible; two seconds of looper time let the enter transition fade
            // it in.
            assertEquals(0f, list.getAlpha(), 0f);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // The window's enter transition has brought the list in.
            assertEquals(1f, list.getAlpha(), 0f);
            await(() -> list.getAdapter().getItemCount() > 0);
            assertEquals(screens[tab - 1], ((TextView) detail.findViewById(R.id.header_title)).getText() + " " + rows(list));
            if (tab == 1) {
                // The menu queues Ann's songs, Alpha and Beta.
                shadowOf(detail).clickMenuItem(R.id.addToQueue);
                assertEquals("[Alpha, Beta]", queued());
            } else if (tab == 2) {
                // The header shows the album's art through HeaderBitmapProcessor.
                ImageView header = (ImageView) detail.findViewById(R.id.imageHeader);
                await(() -> header.getDrawable() instanceof BitmapDrawable);
                assertTrue(header.getDrawable() instanceof BitmapDrawable);
            } else if (tab == 4) {
                detail.findViewById(R.id.shuffle_layout).performClick();
                // The shuffle button starts the media service with the shuffle action;
                // lastStartedService drains every pending start and keeps the last.
                assertEquals("eu.soltara.mediacast.action.ACTION_SHUFFLEPLAY", lastStartedService().getAction());
                // The queue isn't reset between tabs: Alpha and Beta from the artist step plus
                // Mix's Gamma.
                assertEquals("[Alpha, Beta, Gamma]", queued());
                shadowOf(detail).clickMenuItem(R.id.action_edit);
                ShadowLooper.idleMainLooper();
                // After the looper runs, the edit menu's EditPlaylistDialogFragment is found under
                // the app's dialog tag.
                assertTrue(((FragmentActivity) detail).getSupportFragmentManager()
                        .findFragmentByTag("eu.soltara.mediacast.DIALOG_TAG") instanceof EditPlaylistDialogFragment);
            }
            // Back runs the exit transition, which ends by going back to the list.
            detail.onBackPressed();
            // Back doesn't finish at once; the activity finishes only once the exit transition has
            // faded the list out.
            assertTrue(!detail.isFinishing());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(0f, list.getAlpha(), 0f);
            assertTrue(detail.isFinishing());
            // Returns the controller to the main activity before the next tab's row is clicked.
            AndroidHost.backTo(start);
        }
    }

    @Test
    public void searchListsArtistsAlbumsAndSongsInOneListThatOpenOrQueueThem() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_search);
        Activity search = AndroidHost.startNext(start);
        SearchView box = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        ListView list = (ListView) search.findViewById(R.id.listview);
        // Thi matches only the album Third, yet its songs Delta and Gamma are listed too, under a
        // Songs header.
        box.setQuery("Thi", true);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Albums, Third, Songs, Delta, Gamma.
        assertEquals(5, list.getAdapter().getCount());
        // The album row shows its name, its artist Bob and an empty text, which is why the first
        // five texts read this way.
        assertEquals("[Albums, Third, Bob, , Songs]", StartTest.texts(list, new ArrayList<String>()).subList(0, 5).toString());
        box.setQuery("zzz", true);
        // A query with no match empties the adapter, checked without idling the looper.
        assertEquals(0, list.getAdapter().getCount());

        box.setQuery("Gam", true);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Child 0 is the Songs header, so child 1 is Gamma; tapping a song row queues it.
        list.getChildAt(1).performClick();
        assertEquals("[Gamma]", queued());
        box.setQuery("Bob", true);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Rows: Artists, Bob, Albums, Third, Songs, Delta, Gamma.
        list.getChildAt(1).performClick();
        assertEquals(ArtistActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // Child 1, the artist Bob, started ArtistActivity; child 3, the album Third, starts
        // AlbumActivity.
        list.getChildAt(3).performClick();
        assertEquals(AlbumActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    private Intent lastStartedService() {
        Intent last = null;
        // Drains every service start queued on the application and keeps the last, or returns null
        // if there is none; later calls see only newer starts.
        for (Intent next; (next = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
            last = next;
        }
        return last;
    }

    /** The titles in the queue, sorted. */
    private String queued() {
        List<String> titles = new ArrayList<String>();
        Cursor c = main.getContentResolver().query(QueueProvider.CONTENT_URI, QueueProvider.getFullProjection(), null, null, null);
        while (c.moveToNext()) {
            titles.add(QueueProvider.getObject(c).getTitle());
        }
        c.close();
        // Sorted, so the order of adding or shuffling doesn't change the compared string.
        Collections.sort(titles);
        return titles.toString();
    }

    private RecyclerView tab(int tab) throws InterruptedException {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // A smooth switch, with 100 ms of looper time for the page to settle before its fragment
        // is fetched.
        pager.setCurrentItem(tab);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Asks the adapter for the page at this position to reach its fragment and RecyclerView.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recycler);
        // Waits until the list has rows; if it stays empty, await gives up after its 1000 tries
        // and the list is returned anyway.
        await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Idles the main looper until {@code done}, while the loaders and the image loader work in the background. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep and 10 ms of looper time, about 10 s; it returns
        // without failing, so callers assert afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** The titles of all the list's rows. */
    private static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** The list's row at {@code position}, as its adapter binds it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // A holder is created and bound apart from the list, so every position can be read, laid
        // out or not, and images load into the new view.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }
}
