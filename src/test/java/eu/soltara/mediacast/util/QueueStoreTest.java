package eu.soltara.mediacast.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.fasterxml.jackson.databind.ObjectMapper;

import eu.soltara.mediacast.AndroidHost;
import eu.soltara.mediacast.TaggedMp3;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.PlayList;
import eu.soltara.mediacast.model.Song;
import eu.soltara.mediacast.model.QueueMedia;
import eu.soltara.mediacast.model.copy.CopyItem;
import eu.soltara.mediacast.providers.QueueProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J7, J22, J23: the queue (QueueUtil over QueueProvider): add a song, an album and a playlist, remove and restore one, clear one type. */
@RunWith(RobolectricTestRunner.class)
public class QueueStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static CopyItem file(String name, String mime) throws Exception {
        String json = "{\"id\":\"/copy/" + name + "\",\"name\":\"" + name + "\",\"type\":\"file\",\"mime_type\":\"" + mime
                + "\",\"url\":\"https://files.example/" + name + "\",\"size\":100}";
        return new ObjectMapper().readValue(json, CopyItem.class);
    }

    @Test
    public void songsAlbumAndPlaylistAreQueuedRemovedRestoredAndClearedByType() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "First", 1, "Rock");
        TaggedMp3.write(new File(music, "b.mp3"), "Beta", "Ann", "First", 2, "Rock");
        TaggedMp3.write(new File(music, "c.mp3"), "Gamma", "Bob", "Second", 1, "Jazz");
        AndroidHost.mediaStore(music.getParentFile());
        Song gamma = song("Gamma");
        PlayList playlist = new PlayList();
        playlist.setName("Mix");
        MediaCastDao.savePlaylist(context, playlist);
        PlaylistUtil.addSongToPlaylist(context, gamma.getId(), playlist.getId());

        assertTrue(QueueUtil.addMediaToQueue(context, gamma.getId(), "audio/*"));
        assertTrue(QueueUtil.addAlbumToQueue(context, (long) song("Alpha").getAlbumId()));
        assertTrue(QueueUtil.addPlaylistToQueue(context, playlist.getId()));
        assertTrue(QueueUtil.addCopyItemToQueue(context, file("d.mp4", "video/mp4")));
        // The playlist queued Gamma again, so it moved after the album.
        assertEquals("[Alpha, Beta, Gamma, d.mp4]", titles());

        QueueMedia beta = queued().get(1);
        assertEquals(1, MediaCastDao.deleteQueueSong(context, beta.getId()));
        assertEquals("[Alpha, Gamma, d.mp4]", titles());
        assertTrue(QueueUtil.restoreQueueItem(context, beta));
        assertEquals("[Alpha, Beta, Gamma, d.mp4]", titles());

        QueueUtil.clearQueue(context, "audio/*");
        assertEquals("[d.mp4]", titles());
    }

    private Song song(String title) {
        Cursor c = MediaCastDao.searchExactSong(context, title);
        c.moveToFirst();
        Song song = MediaUtils.SongsProvider.getObject(c);
        c.close();
        return song;
    }

    private List<QueueMedia> queued() {
        List<QueueMedia> list = new ArrayList<QueueMedia>();
        Cursor c = context.getContentResolver().query(QueueProvider.CONTENT_URI, QueueProvider.getFullProjection(), null, null, null);
        while (c.moveToNext()) list.add(QueueProvider.getObject(c));
        c.close();
        return list;
    }

    private String titles() {
        List<String> titles = new ArrayList<String>();
        for (QueueMedia m : queued()) titles.add(m.getTitle());
        return titles.toString();
    }
}
