/*
 * Drives the library's option dialogs as a user would. Three tagged MP3s go into the Music folder
 * and the main activity launches over them. Each test presses rows, picks options, fills dialogs
 * and confirms, then checks toasts, shown rows, the queue provider, the files and their ID3 tags.
 * Helpers share two fields: screen, the view tree that find, row and texts search, set by tab and
 * follow; and top, the activity whose fragments dialog searches. start must come first, and after
 * follow a test resets top and calls tab to work on the main activity again.
 */
package eu.soltara.mediacast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.display.CacheExtra;
import eu.soltara.mediacast.bitmap.ColorAlbumProcessor;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.providers.QueueProvider;
import eu.soltara.musicmind.R;

/** The library's edits from the app's start, through the option dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LibraryEditsTest {

    /**
     * The public Music folder of Robolectric's emulated storage; the songs are written here before
     * each test, and the tests check its files after deletions and tag edits.
     */
    private File music;
    /**
     * Set once by start; tab reads its pager, follow reads the activity it started, and queue
     * queries through its content resolver.
     */
    private MainActivity activity;
    /** The activity on top, whose dialogs the steps use. */
    private FragmentActivity top;
    /** The list that the steps look in. */
    private View screen;

    /**
     * Runs before each test. Alpha and Beta share artist Ann, album First and genre Rock as tracks
     * 1 and 2, while Gamma is Bob's track 1 on Second, in Jazz; every asserted row list and queue
     * below relies on this.
     */
    @Before
    public void files() throws Exception {
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "First", 1, "Rock");
        TaggedMp3.write(new File(music, "b.mp3"), "Beta", "Ann", "First", 2, "Rock");
        TaggedMp3.write(new File(music, "c.mp3"), "Gamma", "Bob", "Second", 1, "Jazz");
    }

    /** Starts the app on the music folder, its songs tab showing. */
    private void start() throws Exception {
        // The media store is set over the folder that holds Music, and the services readied,
        // before the activity is launched.
        AndroidHost.mediaStore(music.getParentFile());
        AndroidHost.services();
        activity = (MainActivity) AndroidHost.launch().get();
        AndroidHost.settle();
        // top starts as the main activity, so dialog looks in its fragments until follow replaces
        // it.
        top = activity;
        tab(0);
    }

    @Test
    public void optionDialogsShowTheItemAndOpenItsScreens() throws Exception {
        start();
        // Tab 3 lists genres; a genre's dialog offers only the queue and playlist options.
        tab(3);
        longPress("Jazz");
        assertEquals("[Add to queue, Add to playlist]", options().toString());
        tab(0);
        // The more button in Alpha's row opens the song's option dialog, whose sub name shows the
        // album First.
        click(row("Alpha").findViewById(R.id.action_more));
        assertEquals("First", ((TextView) dialog().getDialog().findViewById(R.id.elementSubName)).getText().toString());
        // Unlike the genre's two options, a song gets seven, and the assert pins their order.
        assertEquals("[Add to queue, Add to playlist, Go to artist, Edit ID3 tags, Open album, Set as no song, Delete]", options().toString());
        option("Go to artist");
        // follow builds the ArtistActivity that the option started and makes its window the
        // screen, where Ann's album First is listed.
        assertEquals(ArtistActivity.class, follow().getClass());
        assertNotNull(find(screen, "First"));
    }

    @Test
    public void songAlbumArtistAndGenreAreAddedToTheQueue() throws Exception {
        start();
        longPress("Alpha");
        option("Add to queue");
        // Adding a single song confirms with a toast naming it.
        assertEquals("Alpha added to the queue", ShadowToast.getTextOfLatestToast());
        tab(3);
        longPress("Jazz");
        option("Add to queue");
        tab(1);
        longPress("Ann");
        option("Add to queue");
        // Hands the started services their pending intents, so adds sent as service commands have
        // run before the queue is read.
        AndroidHost.deliverStartedServices();
        // Three titles, not four: Alpha, added alone and again with Ann, is held once; the order
        // is the provider's, unsorted.
        assertEquals("[Gamma, Alpha, Beta]", queue());
    }

    @Test
    public void playlistIsCreatedFilledRenamedAndEmptied() throws Exception {
        start();
        // Tab 4 lists playlists, and its New playlist entry opens a name dialog.
        tab(4);
        click(find(screen, "New playlist"));
        // An empty name is refused with a toast; the entry is clicked again before the real name
        // is typed.
        confirm("");
        assertEquals("The name is too short", ShadowToast.getTextOfLatestToast());
        click(find(screen, "New playlist"));
        confirm("Mix");
        assertNotNull(find(screen, "Mix"));
        tab(0);
        longPress("Gamma");
        option("Add to playlist");
        // choose(0) picks the first row of the playlist list dialog, which is Mix, the only
        // playlist.
        choose(0);
        tab(2);
        // Adding album First puts Alpha and Beta in the playlist too, so it holds three songs.
        longPress("First");
        option("Add to playlist");
        choose(0);
        tab(4);
        longPress("Mix");
        // Edit opens a dialog whose name field confirm fills, renaming Mix to Road mix.
        option("Edit");
        confirm("Road mix");
        click(row("Road mix"));
        // follow sets top and screen to the playlist's activity, so the long press and the dialog
        // below act there.
        FragmentActivity playlist = follow();
        assertNotNull(find(playlist.getWindow().getDecorView(), "Beta"));
        longPress("Beta");
        option("Remove from playlist");
        // With Beta removed, two songs remain, Gamma and Alpha.
        assertNull(find(screen, "Beta"));
        assertNotNull(find(screen, "2 songs"));
        // top is reset by hand and tab resets screen, since follow left both on the playlist
        // screen.
        top = activity;
        tab(4);
        longPress("Road mix");
        option("Delete");
        // Deleting the only playlist leaves the empty-state text.
        assertNotNull(find(screen, "No playlists yet"));
    }

    @Test
    public void songAlbumAndArtistAreRenamedButNotEmptied() throws Exception {
        start();
        longPress("Alpha");
        // actionOne is a button in the option dialog rather than a list option; it opens the
        // rename dialog.
        click(dialog().getDialog().findViewById(R.id.actionOne));
        confirm("");
        // The empty name is refused and the rename dialog stays up: the next confirm finds it
        // again without a new click.
        assertEquals("The name is too short", ShadowToast.getTextOfLatestToast());
        confirm("Alpine");
        tab(2);
        longPress("Second");
        click(dialog().getDialog().findViewById(R.id.actionOne));
        confirm("Later");
        tab(1);
        longPress("Bob");
        click(dialog().getDialog().findViewById(R.id.actionOne));
        confirm("Bobby");
        tab(0);
        // Titles sort by name, so Alpine still comes first; subtitles show each song's album,
        // Gamma's now Later.
        assertEquals("[Alpine, Beta, Gamma]", texts(R.id.title));
        assertEquals("[First, First, Later]", texts(R.id.subtitle));
        tab(1);
        // Bob's rename to Bobby shows in the artists tab.
        assertNotNull(find(screen, "Bobby"));
    }

    @Test
    public void id3TagIsWrittenToTheFile() throws Exception {
        // an ID3v2.4 recording time may be a whole date, which the year field can't hold
        Mp3File dated = new Mp3File(new File(music, "a.mp3").getPath());
        dated.getId3v2Tag().setYear("2001-05-12");
        // mp3agic won't save over the file it read, so the tag is written to a.tmp, which then
        // replaces a.mp3 before the app starts.
        dated.save(new File(music, "a.tmp").getPath());
        assertTrue(new File(music, "a.tmp").renameTo(new File(music, "a.mp3")));
        start();
        longPress("Alpha");
        option("Edit ID3 tags");
        // The edit dialog is filled from the file's tag, here track 1.
        assertEquals("1", ((EditText) dialog().getDialog().findViewById(R.id.track)).getText().toString());
        ((EditText) dialog().getDialog().findViewById(R.id.year)).setText("1999");
        // confirm types into the dialog's R.id.title field, here the song's title, together with
        // the year typed above.
        confirm("Alef");
        // Read back from the file: title Alef and year 1999 replace the old values, including the
        // whole date, while the untouched artist keeps Ann.
        ID3v2 tag = new Mp3File(new File(music, "a.mp3").getPath()).getId3v2Tag();
        assertEquals("Alef", tag.getTitle());
        assertEquals("1999", tag.getYear());
        assertEquals("Ann", tag.getArtist());
        assertNotNull(find(screen, "Alef"));
    }

    @Test
    public void deletedSongAndAlbumLeaveDiskListsAndQueue() throws Exception {
        start();
        longPress("Beta");
        // Set as no song hides Beta from the songs list but leaves its file on disk.
        option("Set as no song");
        assertEquals("Beta is no longer listed as a song", ShadowToast.getTextOfLatestToast());
        assertEquals("[Alpha, Gamma]", texts(R.id.title));
        assertTrue(new File(music, "b.mp3").exists());
        longPress("Gamma");
        option("Add to queue");
        longPress("Gamma");
        option("Delete");
        // confirm(null) presses the positive button without typing; deleting Gamma removes its
        // file and its place in the queue.
        confirm(null);
        assertFalse(new File(music, "c.mp3").exists());
        assertEquals("[]", queue());
        tab(2);
        longPress("First");
        // Deleting album First removes the files of both Alpha and the hidden Beta, so the songs
        // tab ends empty.
        option("Delete");
        confirm(null);
        assertNull(find(screen, "First"));
        // the genres tab, loaded beside the albums, loses the emptied genre
        tab(3);
        assertNull(find(screen, "Rock"));
        assertFalse(new File(music, "a.mp3").exists() || new File(music, "b.mp3").exists());
        tab(0);
        assertEquals("[]", texts(R.id.title));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumColourIsPickedFromItsArtAndKept() throws Exception {
        // Native graphics mode draws real pixels: a 40×40 cover, red everywhere, then its top 20
        // rows blue, so the PNG holds two colours.
        Bitmap cover = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cover);
        canvas.drawColor(Color.rgb(200, 30, 30));
        Paint blue = new Paint();
        blue.setColor(Color.rgb(30, 30, 200));
        canvas.drawRect(0, 0, 40, 20, blue);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);
        Mp3File mp3 = new Mp3File(new File(music, "c.mp3").getPath());
        mp3.getId3v2Tag().setAlbumImage(png.toByteArray(), "image/png");
        // Saved as d.mp3 and c.mp3 deleted, so Gamma on Second is held by one file, the one
        // carrying the art.
        mp3.save(new File(music, "d.mp3").getPath());
        new File(music, "c.mp3").delete();
        // A theme preference is committed before the launch; the colour is read back at the end
        // under the dark-theme cache extra.
        PreferenceManager.getDefaultSharedPreferences(AndroidHost.app()).edit().putString("theme", "2").commit();
        start();
        tab(2);
        longPress("Second");
        option("Change album colour");
        ViewGroup palette = (ViewGroup) dialog().getDialog().findViewById(R.id.color_picker);
        // only the art's two colours are offered
        assertEquals(1, palette.getChildCount());
        assertEquals(2, ((ViewGroup) palette.getChildAt(0)).getChildCount());
        // The second swatch is picked; its colour is read from the swatch's GradientDrawable, so
        // the assert needn't know which colour sits there.
        View swatch = ((ViewGroup) palette.getChildAt(0)).getChildAt(1);
        int picked = ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor();
        click(swatch);
        confirm(null);
        // The album's art URL, looked up by the album's name, keys the colour cache together with
        // the theme extra.
        Cursor c = activity.getContentResolver().query(MediaUtils.AlbumProvider.CONTENT_URI,
                MediaUtils.AlbumProvider.getProjection(), "album=?", new String[] {"Second"}, null);
        c.moveToFirst();
        String art = MediaUtils.AlbumProvider.getObject(c).getImageUrl();
        c.close();
        // The confirmed colour is the one ColorAlbumProcessor holds in its cache under that key.
        assertEquals(Integer.valueOf(picked), ColorAlbumProcessor.getColorFromCache(activity, ImageLoader.getExtraUri(art, CacheExtra.THEME_DARK)));
    }

    /** Shows a music tab, whose list the next steps use. */
    private void tab(int page) throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        AndroidHost.settle();
        // The pager is switched without a smooth scroll; it lives in a fragment in main_content,
        // and each tab is one of that fragment's children.
        Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            // Neighbouring pages can stay alive beside the shown one; the user-visible hint picks
            // the shown page, and if several had it the last would win.
            if (f != null && f.getUserVisibleHint()) {
                screen = f.getView();
            }
        }
    }

    private void longPress(String text) throws Exception {
        row(text).performLongClick();
        AndroidHost.settle();
    }

    /** The list row that shows the text. */
    private View row(String text) {
        View view = find(screen, text);
        assertNotNull(text + " not shown", view);
        // Climbs from the matching text to the view whose parent is the RecyclerView, the row's
        // item view that takes clicks and long presses.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void click(View view) throws Exception {
        view.performClick();
        AndroidHost.settle();
    }

    /** Starts the activity that the last action asked for, as Android would. */
    private FragmentActivity follow() throws Exception {
        // Always read from the main activity's shadow, so only activities started from the main
        // activity can be followed.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume to visible; its decor view
        // then becomes the screen.
        top = (FragmentActivity) Robolectric.buildActivity(cls, intent).setup().get();
        AndroidHost.settle();
        screen = top.getWindow().getDecorView();
        return top;
    }

    /** The dialog showing now, opened by an activity or by one of its (nested) fragments. */
    private DialogFragment dialog() {
        // Searched from top, so after follow the followed activity's dialogs are found, not the
        // main activity's.
        DialogFragment found = dialog(top.getSupportFragmentManager());
        assertNotNull(found);
        return found;
    }

    /**
     * Depth-first over the manager's fragments. A showing dialog at this level replaces anything
     * found so far, even one from a nested manager, and nested managers are searched only while
     * nothing is found. With fragments [pager, dialog], where the pager's child also shows a
     * dialog, the outer dialog is returned; null means none shows.
     */
    private static DialogFragment dialog(FragmentManager fm) {
        DialogFragment found = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                found = (DialogFragment) f;
            } else if (found == null && f != null && f.isAdded()) {
                found = dialog(f.getChildFragmentManager());
            }
        }
        return found;
    }

    private List<String> options() {
        ListView list = (ListView) dialog().getDialog().findViewById(R.id.actionsListView);
        List<String> options = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are read from the list's adapter as strings, so options off screen count too.
            options.add((String) list.getItemAtPosition(i));
        }
        return options;
    }

    private void option(String label) throws Exception {
        int i = options().indexOf(label);
        assertTrue(label + " not offered", i >= 0);
        ((ListView) dialog().getDialog().findViewById(R.id.actionsListView)).performItemClick(null, i, i);
        AndroidHost.settle();
    }

    /** Types the text into the dialog's first field (if given) and confirms. */
    private void confirm(String text) throws Exception {
        AlertDialog alert = (AlertDialog) dialog().getDialog();
        // The dialog's text field has the id R.id.title; null skips typing, for dialogs that only
        // confirm, such as Delete.
        if (text != null) {
            ((EditText) alert.findViewById(R.id.title)).setText(text);
        }
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.settle();
    }

    /** Picks a row of a list dialog, such as the playlists to add to. */
    private void choose(int row) throws Exception {
        ListView list = ((AlertDialog) dialog().getDialog()).getListView();
        // The child at row is passed as the clicked view, which matches the position only while
        // the list is laid out from its top.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        AndroidHost.settle();
    }

    private String queue() {
        List<String> titles = new ArrayList<String>();
        // No sort: the titles come in the provider's order.
        Cursor c = activity.getContentResolver().query(QueueProvider.CONTENT_URI, QueueProvider.getFullProjection(), null, null, null);
        while (c.moveToNext()) {
            titles.add(QueueProvider.getObject(c).getTitle());
        }
        c.close();
        return titles.toString();
    }

    /** The texts of the views with this id that show on the screen, in order. */
    private String texts(int id) {
        List<String> out = new ArrayList<String>();
        collect(screen, id, out);
        return out.toString();
    }

    private static void collect(View view, int id, List<String> out) {
        // A pre-order walk, so texts come out in view-tree order; hidden views and views with
        // other ids are skipped.
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /**
     * Returns the first shown TextView whose whole text matches, depth-first, or null, so callers
     * can assert absence as well as presence.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
