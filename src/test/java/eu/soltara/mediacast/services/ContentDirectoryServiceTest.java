/*
 * Writes one tagged MP3 into the public music folder, passes that folder's parent to
 * AndroidHost.mediaStore, and initialises ContentDirectoryService on port 8080. It then browses
 * the root object "0" with null filter and sort and expects a count of one. release sits in
 * finally so the service is released even when the check fails.
 */
package eu.soltara.mediacast.services;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.model.BrowseFlag;

import eu.soltara.mediacast.AndroidHost;
import eu.soltara.mediacast.TaggedMp3;

/** The shared ContentDirectory answers a Browse that names no filter (one a network peer may send). */
@RunWith(RobolectricTestRunner.class)
public class ContentDirectoryServiceTest {

    @Test
    public void browseWithoutFilterListsTheRoot() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "First", 1, "Rock");
        AndroidHost.mediaStore(music.getParentFile());
        ContentDirectoryService.init(AndroidHost.app(), 8080);
        try {
            assertEquals(1, new ContentDirectoryService().browse("0", BrowseFlag.DIRECT_CHILDREN, null, 0, 10, null).getCount());
        } finally {
            ContentDirectoryService.release();
        }
    }
}
