/*
 * Records three plays through MediaCastDao.updateRecentMediaInfo: the same local item twice, with
 * a stream in between. It then reads the recent list back through RecentMediaProvider's content
 * URI, in the provider's default order.
 */
package eu.soltara.mediacast.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import eu.soltara.mediacast.model.QueueMedia;
import eu.soltara.mediacast.model.RecentMedia;
import eu.soltara.mediacast.providers.RecentMediaProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each played item is recorded once in the recent media, counted, and listed newest first. */
@RunWith(RobolectricTestRunner.class)
public class RecentMediaTest {

    /**
     * Only the title, mime and URI are set. The URI's scheme is what differs between the local
     * item and the remote one.
     */
    private static QueueMedia media(String title, String uri) {
        QueueMedia m = new QueueMedia();
        m.setTitle(title);
        m.setMime("audio/*");
        m.setMediaUri(uri);
        return m;
    }

    @Test
    public void playedItemsAreListedNewestFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        QueueMedia local = media("Blue", "content://media/external/file/5");
        MediaCastDao.updateRecentMediaInfo(context, local);
        // The 5 ms pauses keep the three updates from landing in the same millisecond, so their
        // order can be told apart.
        Thread.sleep(5);
        MediaCastDao.updateRecentMediaInfo(context, media("Stream", "http://radio.example/live"));
        Thread.sleep(5);
        MediaCastDao.updateRecentMediaInfo(context, local);

        List<RecentMedia> recents = new ArrayList<RecentMedia>();
        Cursor c = context.getContentResolver().query(RecentMediaProvider.CONTENT_URI, RecentMediaProvider.getFullProjection(), null, null, null);
        while (c.moveToNext()) recents.add(RecentMediaProvider.getObject(c));
        c.close();

        // There are three plays but only two rows. The repeated URI updates its row, which gives
        // Blue a count of 2 and puts it first.
        assertEquals(2, recents.size());
        assertEquals("Blue", recents.get(0).getTitle());
        assertEquals(2, recents.get(0).getPlayedCount());
        assertEquals(RecentMedia.TYPE_LOCAL, recents.get(0).getType());
        assertEquals("Stream", recents.get(1).getTitle());
        assertEquals(RecentMedia.TYPE_REMOTE, recents.get(1).getType());
    }
}
