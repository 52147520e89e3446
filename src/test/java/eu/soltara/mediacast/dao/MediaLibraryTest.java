/*
 * Builds a one-song library by writing a tagged MP3 under the public Music folder and having
 * MediaStoreProvider scan it. It then checks that DAO lookups with nothing to find return an empty
 * cursor or null instead of failing.
 */
package eu.soltara.mediacast.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import eu.soltara.mediacast.TaggedMp3;
import eu.soltara.stubs.mediastore.MediaStoreProvider;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A search with no match, and a song or album that is no longer there, give nothing rather than an error. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void scanMusicFolder() throws Exception {
        // The provider is registered under the authority "media", so media queries made through
        // the content resolver reach it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        TaggedMp3.write(new File(music, "Alpha/01.mp3"), "Blue Sky", "Ann", "Alpha", 1, "Rock");
        // Scanning the parent of Music covers the file that was just written in Music/Alpha.
        MediaStoreProvider.scan(context, music.getParentFile());
    }

    @Test
    public void emptySearchAndUnknownIdsFindNothing() {
        // "Zebra" matches none of the song's title, artist or album.
        Cursor c = MediaCastDao.searchSong(context, "Zebra");
        assertEquals(0, c.getCount());
        c.close();
        // Id 999 matches neither the one scanned song nor its album.
        assertNull(MediaCastDao.getSong(context, 999L));
        assertNull(MediaCastDao.getAlbum(context, 999L));
    }
}
