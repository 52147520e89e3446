/*
 * Inserts one set of BLE device values twice through the app's content resolver into
 * BleDeviceProvider and expects the second insert to throw IllegalArgumentException. It then
 * counts the provider's rows to show that the refused insert added none.
 */
package eu.soltara.mediacast.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import eu.soltara.mediacast.ble.BLEDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A BLE device (name and address) is kept once in the app database; saving it again is refused. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues values(String... pairs) {
        ContentValues v = new ContentValues();
        // Arguments alternate key and value: values("a", "1", "b", "2") gives {a=1, b=2}. An odd
        // count throws on the missing last value.
        for (int i = 0; i < pairs.length; i += 2) v.put(pairs[i], pairs[i + 1]);
        return v;
    }

    @Test
    public void bleDeviceIsStoredOnce() {
        ContentValues v = values(BLEDevice.NAME_COLUMN, "Lamp", BLEDevice.ADDRESS_COLUMN, "00:11:22:33:44:55", BLEDevice.OUTPUT_COLUMN, "uuid:tv", BLEDevice.OUTPUT_DESC_COLUMN, "TV");
        cr.insert(BleDeviceProvider.CONTENT_URI, v);
        try {
            cr.insert(BleDeviceProvider.CONTENT_URI, v);
            fail("the same name and address are stored once");
        } catch (IllegalArgumentException expected) {
        }

        assertEquals(1, count(BleDeviceProvider.CONTENT_URI));
    }

    private int count(Uri uri) {
        Cursor c = cr.query(uri, null, null, null, null);
        // Queries every row with no projection, selection or sort. A null cursor would fail here
        // with a NullPointerException.
        int n = c.getCount();
        c.close();
        return n;
    }
}
