package eu.soltara.mediacast.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.fasterxml.jackson.databind.ObjectMapper;

import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.model.QueueMedia;
import eu.soltara.mediacast.model.copy.CopyItem;
import eu.soltara.mediacast.providers.QueueProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J7, J22, J23: the queue (QueueUtil over QueueProvider): add items, remove and restore one, clear one type. */
@RunWith(RobolectricTestRunner.class)
public class QueueStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static CopyItem file(String name, String mime) throws Exception {
        String json = "{\"id\":\"/copy/" + name + "\",\"name\":\"" + name + "\",\"type\":\"file\",\"mime_type\":\"" + mime
                + "\",\"url\":\"https://files.example/" + name + "\",\"size\":100}";
        return new ObjectMapper().readValue(json, CopyItem.class);
    }

    @Test
    public void itemsAreQueuedRemovedRestoredAndClearedByType() throws Exception {
        List<CopyItem> folder = new ArrayList<CopyItem>();
        folder.add(file("a.mp3", "audio/mpeg"));
        folder.add(file("b.mp3", "audio/mpeg"));
        folder.add(file("notes.txt", "text/plain"));
        folder.get(1).setHeadersExtra("Cookie:x");
        assertEquals(1, QueueUtil.addCopyItemsToQueue(context, folder.get(1), folder));
        assertTrue(QueueUtil.addCopyItemToQueue(context, file("c.mp4", "video/mp4")));
        assertEquals("[a.mp3, b.mp3, c.mp4]", titles());

        QueueMedia b = queued().get(1);
        assertEquals(1, b.getPermanent());
        assertEquals("Cookie:x", b.getHeadersExtra());
        assertEquals(1, MediaCastDao.deleteQueueSong(context, b.getId()));
        assertEquals("[a.mp3, c.mp4]", titles());
        assertTrue(QueueUtil.restoreQueueItem(context, b));
        assertEquals("[a.mp3, b.mp3, c.mp4]", titles());

        QueueUtil.clearQueue(context, "audio/*");
        assertEquals("[c.mp4]", titles());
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
