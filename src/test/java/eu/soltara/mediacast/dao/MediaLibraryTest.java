package eu.soltara.mediacast.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import eu.soltara.mediacast.TaggedMp3;
import eu.soltara.mediacast.model.Album;
import eu.soltara.mediacast.model.Artist;
import eu.soltara.mediacast.model.Song;
import eu.soltara.stubs.mediastore.MediaStoreProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J3, J5, J21: the music library is read from the media store, here over three scanned MP3s of two albums by two artists. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();

    @Before
    public void scanMusicFolder() throws Exception {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        TaggedMp3.write(new File(music, "Alpha/01.mp3"), "Blue Sky", "Ann", "Alpha", 1, "Rock");
        TaggedMp3.write(new File(music, "Alpha/02.mp3"), "Green Field", "Ann", "Alpha", 2, "Rock");
        TaggedMp3.write(new File(music, "Beta/01.mp3"), "Blue Moon", "Bob", "Beta", 1, "Jazz");
        MediaStoreProvider.scan(context, music.getParentFile());
    }

    private static List<String> titles(Cursor c) {
        List<String> titles = new ArrayList<>();
        while (c.moveToNext()) titles.add(MediaUtils.SongsProvider.getObject(c).getTitle());
        c.close();
        return titles;
    }

    @Test
    public void listsSongsAlbumsOfAnArtistSongsOfAnAlbumAndFindsByPartOfAName() {
        // the song list the player walks (query type 0): music only, by title
        assertEquals(Arrays.asList("Blue Moon", "Blue Sky", "Green Field"), titles(MediaUtils.getMediaCursor(context, 0, null, null)));
        Song sky = (Song) MediaUtils.getMediaByType(context, 0, null, 1);
        assertEquals("Ann", sky.getArtistName());
        assertTrue(sky.getDuration() > 0);

        Artist ann = MediaCastDao.getArtist(context, (long) sky.getArtistId());
        assertEquals("Ann", ann.getName());
        assertEquals(1, ann.getAlbums());

        // the artist's albums, as DetailArtistFragment asks for them
        Cursor c = cr.query(MediaUtils.AlbumProvider.CONTENT_URI, MediaUtils.AlbumProvider.getProjection(), "artist=?", new String[] {"Ann"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        Album alpha = MediaUtils.AlbumProvider.getObject(c);
        c.close();
        assertEquals("Alpha", alpha.getAlbumName());
        assertEquals(2, alpha.getSongs());
        assertEquals("Alpha", MediaCastDao.getAlbum(context, alpha.getId()).getAlbumName());

        // the album's songs, as DetailAlbumFragment asks for them: by track
        assertEquals(Arrays.asList("Blue Sky", "Green Field"), titles(cr.query(MediaUtils.SongsProvider.CONTENT_URI, MediaUtils.SongsProvider.getProjection(),
                "album_id=?", new String[] {String.valueOf(alpha.getId())}, MediaUtils.AlbumProvider.Songs.DEF_SORT_ORDER)));

        // search by the start of a title, an album or an artist
        assertEquals(Arrays.asList("Blue Moon", "Blue Sky"), titles(MediaCastDao.searchSong(context, "Blu")));
        assertEquals(Arrays.asList("Blue Moon"), titles(MediaCastDao.searchSong(context, "Bet")));
        c = MediaCastDao.searchArtist(context, "Bo");
        assertTrue(c.moveToFirst());
        assertEquals("Bob", MediaUtils.ArtistProvider.getObject(c).getName());
        c.close();
    }

    @Test
    public void emptySearchAndUnknownIdsFindNothing() {
        Cursor c = MediaCastDao.searchSong(context, "Zebra");
        assertEquals(0, c.getCount());
        c.close();
        assertNull(MediaCastDao.getSong(context, 999L));
        assertNull(MediaCastDao.getAlbum(context, 999L));
    }
}
