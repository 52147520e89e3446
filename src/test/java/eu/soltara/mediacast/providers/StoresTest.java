package eu.soltara.mediacast.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import eu.soltara.mediacast.ble.BLEDevice;
import eu.soltara.mediacast.model.Lyrics;
import eu.soltara.mediacast.model.QuickAccessNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J36, J27, J48: quick access bookmarks, lyrics and BLE devices are kept in the app database through their providers. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues values(String... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) v.put(pairs[i], pairs[i + 1]);
        return v;
    }

    @Test
    public void quickAccessBookmarkIsStoredListedAndDeleted() {
        ContentValues v = values("description", "Films", "deviceUdn", "uuid:nas-1", "remoteId", "64$2", "parentId", "64", "path", "/Video/Films");
        v.put("dateAdded", 1000L);
        Uri uri = cr.insert(QuickAccessProvider.CONTENT_URI, v);

        Cursor c = cr.query(QuickAccessProvider.CONTENT_URI, QuickAccessProvider.getProjection(), null, null, null);
        assertTrue(c.moveToFirst());
        QuickAccessNetwork bookmark = QuickAccessProvider.getObject(c);
        c.close();
        assertEquals(ContentUris.parseId(uri), (long) bookmark.getId());
        assertEquals("uuid:nas-1", bookmark.getDeviceUdn());
        assertEquals("64$2", bookmark.getRemoteId());
        assertEquals("/Video/Films", bookmark.getPath());

        assertEquals(1, cr.delete(uri, null, null));
        assertEquals(0, count(QuickAccessProvider.CONTENT_URI));
    }

    @Test
    public void lyricsAreFoundBySongAndDeleted() {
        ContentValues v = values(Lyrics.SONG_TITLE_COLUMN, "Blue", Lyrics.ARTIST_NAME_COLUMN, "Ana", Lyrics.TEXT_COLUMN, "la la");
        v.put(Lyrics.SONGID_COLUMN, 42);
        cr.insert(LyricProvider.CONTENT_URI, v);
        ContentValues other = values(Lyrics.SONG_TITLE_COLUMN, "Red", Lyrics.TEXT_COLUMN, "oh");
        other.put(Lyrics.SONGID_COLUMN, 7);
        cr.insert(LyricProvider.CONTENT_URI, other);

        Cursor c = cr.query(LyricProvider.CONTENT_URI, LyricProvider.getProjection(), Lyrics.SONGID_COLUMN + "=?", new String[] {"42"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        Lyrics lyrics = LyricProvider.getObject(c);
        c.close();
        assertEquals("Blue", lyrics.getTitleSong());
        assertEquals("la la", lyrics.getSongLyrics());

        assertEquals(1, cr.delete(ContentUris.withAppendedId(LyricProvider.CONTENT_URI, lyrics.getId()), null, null));
        assertEquals(1, count(LyricProvider.CONTENT_URI));
    }

    @Test
    public void bleDeviceIsStoredOnceAndDeleted() {
        ContentValues v = values(BLEDevice.NAME_COLUMN, "Lamp", BLEDevice.ADDRESS_COLUMN, "00:11:22:33:44:55", BLEDevice.OUTPUT_COLUMN, "uuid:tv", BLEDevice.OUTPUT_DESC_COLUMN, "TV");
        Uri uri = cr.insert(BleDeviceProvider.CONTENT_URI, v);
        try {
            cr.insert(BleDeviceProvider.CONTENT_URI, v);
            fail("the same name and address are stored once");
        } catch (IllegalArgumentException expected) {
        }

        Cursor c = cr.query(uri, BleDeviceProvider.getProjection(), null, null, null);
        assertTrue(c.moveToFirst());
        BLEDevice device = BleDeviceProvider.getObject(c);
        c.close();
        assertEquals("00:11:22:33:44:55", device.getAddress());
        assertEquals("TV", device.getOutputName());

        assertEquals(1, cr.delete(uri, null, null));
        assertEquals(0, count(BleDeviceProvider.CONTENT_URI));
    }

    @Test
    public void unknownIdFindsAndDeletesNothing() {
        cr.insert(QuickAccessProvider.CONTENT_URI, values("description", "Music"));
        Uri unknown = ContentUris.withAppendedId(QuickAccessProvider.CONTENT_URI, 999);
        Cursor c = cr.query(unknown, QuickAccessProvider.getProjection(), null, null, null);
        assertFalse(c.moveToFirst());
        c.close();
        assertEquals(0, cr.delete(unknown, null, null));
        assertEquals(1, count(QuickAccessProvider.CONTENT_URI));
    }

    private int count(Uri uri) {
        Cursor c = cr.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
