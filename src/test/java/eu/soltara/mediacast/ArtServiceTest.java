/*
 * Tests that album and artist art missing from the MediaStore is fetched from the art server,
 * shown in list rows and saved into the MediaStore's albumart entry. Each test writes one tagged
 * mp3 into the Music folder. It starts the server on the folder that serviceFolder builds, then
 * the media store and, for the UI tests, the services, and launches MainActivity. The helpers find
 * and rowImage walk the view tree to a row's image, and waitFor polls a condition while idling the
 * main looper. setUp resets the loader's static before each test, and tearDown stops whatever
 * server the test started.
 */
package eu.soltara.mediacast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.bitmap.ContentArtDownloader;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.fragment.music.adapters.RecyclerAlbumAdapter;
import eu.soltara.musicmind.R;
import eu.soltara.stubs.services.ArtLyricsServer;

/** Album and artist art from the art service, for an album that has none in the MediaStore. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtServiceTest {

    /**
     * Set by each test when it starts the art server, so that tearDown can stop it.
     */
    private ArtLyricsServer server;

    /** The app's loader is a static that would keep the art of an earlier test: each test starts the app afresh. */
    @Before
    public void setUp() {
        ImageLoader.instance = null;
    }

    @After
    public void tearDown() {
        AndroidHost.stopArtService(server);
    }

    /** A folder for the service with a red cover for Ann's "Dawn" and a blue picture of Ann. */
    static File serviceFolder() throws Exception {
        // The paths mirror the tags the tests write: album/Ann/Dawn.png for artist Ann and album
        // Dawn, and artist/ann.png, whose name is lower case.
        File folder = new File(AndroidHost.app().getCacheDir(), "service");
        image(new File(folder, "album/Ann/Dawn.png"), Color.RED);
        image(new File(folder, "artist/ann.png"), Color.BLUE);
        return folder;
    }

    /**
     * Creates any missing parent folders and writes a 64x64 PNG filled with one colour. Calling it
     * again on the same path replaces the file, which is how the download test swaps the red cover
     * for a green one.
     */
    static void image(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Needs the server, the media store and the services set up before launch, since the rows
     * request their art as soon as they are shown.
     */
    @Test
    public void songAndArtistShowTheServicesArtWhichIsSavedIntoTheMediaStore() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "Dawn", 1, "Rock");
        server = AndroidHost.artService(serviceFolder());
        AndroidHost.mediaStore(music.getParentFile());
        AndroidHost.services();
        MainActivity activity = (MainActivity) AndroidHost.launch().get();
        View content = activity.findViewById(R.id.main_content);

        // The row titled with the song name shows the album cover, and the row titled with the
        // artist name shows the artist picture. Any placeholder counts as not ready, because
        // waitForColor returns only red or blue.
        assertEquals(Color.RED, waitForColor(rowImage(content, "Alpha")));
        assertEquals(Color.BLUE, waitForColor(rowImage(content, "Ann")));
        assertNotNull(AndroidHost.app().getContentResolver().openInputStream(
                android.net.Uri.parse("content://media/external/audio/albumart/1")));
    }

    @Test
    public void downloadArtFetchesTheAlbumsArtAgain() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "Dawn", 1, "Rock");
        File folder = serviceFolder();
        server = AndroidHost.artService(folder);
        AndroidHost.mediaStore(music.getParentFile());
        AndroidHost.services();
        MainActivity activity = (MainActivity) AndroidHost.launch().get();
        assertEquals(Color.RED, waitForColor(rowImage(activity.findViewById(R.id.main_content), "Alpha")));

        // Green replaces the red cover on disk, so green in the MediaStore later can only come
        // from a new fetch and not from the art saved at launch.
        image(new File(folder, "album/Ann/Dawn.png"), Color.GREEN);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        View albums = find(activity.findViewById(R.id.pager), v -> v instanceof RecyclerView
                && ((RecyclerView) v).getAdapter() instanceof RecyclerAlbumAdapter);
        View row = rowImage(albums, "Dawn");
        // Climbs from the row's image to the direct child of the RecyclerView, which is the item
        // view that takes the long click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        ShadowLooper.idleMainLooper();
        // The options dialog is read from the latest dialog, and position 3 is asserted to be the
        // download art label before it is clicked.
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.actionsListView);
        assertEquals(activity.getString(R.string.downloadArt), options.getItemAtPosition(3));
        options.performItemClick(null, 3, 3);

        // Waits until any toast has been shown, then checks that it is the download done text
        // rather than an error.
        waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.downloadDone), ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeStream(AndroidHost.app().getContentResolver().openInputStream(
                android.net.Uri.parse("content://media/external/audio/albumart/1")));
        // Pixel (0,0) being green proves that the albumart entry now holds the replaced file. For
        // example, a stale copy would still decode as red.
        assertEquals(Color.GREEN, saved.getPixel(0, 0));
    }

    @Test
    public void noArtIsFetchedWhenTheServiceIsOffOrTheDeviceOffline() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "Dawn", 1, "Rock");
        server = AndroidHost.artService(serviceFolder());
        AndroidHost.mediaStore(music.getParentFile());
        ContentArtDownloader downloader = new ContentArtDownloader(AndroidHost.app());
        String art = "content://media/external/audio/albumart/1";
        // With the static flag off, the downloader returns no stream and the artist has no art.
        // The flag is restored in finally because later tests share the static.
        MediaUtils.LASTFM_ENABLED = false;
        try {
            assertNull(downloader.getStream(art, null));
            assertNull(MediaCastDao.getArtist(AndroidHost.app(), 1L).getArt());
        } finally {
            MediaUtils.LASTFM_ENABLED = true;
        }
        ConnectivityManager connectivity = (ConnectivityManager) AndroidHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. getStream must then throw an
        // IOException carrying the noConnection text, and a normal return fails the test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            downloader.getStream(art, null);
            fail("fetched while offline");
        } catch (IOException e) {
            assertEquals(AndroidHost.app().getString(R.string.noConnection), e.getMessage());
        }
    }

    /** The image of the list row that shows the title. */
    static ImageView rowImage(View view, String title) {
        // Matches the first TextView, depth first, whose text equals the title, then climbs its
        // ancestors until one holds an R.id.image view. If no text matches, find returns null and
        // the next line throws a NullPointerException.
        View row = find(view, v -> v instanceof TextView && title.equals(((TextView) v).getText().toString()));
        while (row.findViewById(R.id.image) == null) {
            row = (View) row.getParent();
        }
        return (ImageView) row.findViewById(R.id.image);
    }

    /**
     * Pre-order depth-first search that returns the first match, or null. Views that are not
     * ViewGroups are treated as having no children through the loop condition.
     */
    static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the loader's threads to finish and returns the colour in the middle of the image. */
    static int waitForColor(final ImageView image) throws Exception {
        return waitFor(new Callable<Integer>() {
            @Override
            public Integer call() {
                // Samples the centre pixel. A missing drawable or one that is not a BitmapDrawable
                // gives 0, and any colour other than red or blue becomes null, so waitFor keeps
                // polling. For example, a grey placeholder yields null, and the red cover yields
                // Color.RED.
                Drawable drawable = image.getDrawable();
                Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
                int color = bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                return color == Color.RED || color == Color.BLUE ? color : null;
            }
        });
    }

    /**
     * The timeout is checked before each sleep, so the condition always runs at least once.
     * Between tries it sleeps 10 ms and idles the main looper, which lets results posted by the
     * loader's threads reach the views. After 10 s it fails with "timed out".
     */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        T result;
        while ((result = condition.call()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result;
    }
}
