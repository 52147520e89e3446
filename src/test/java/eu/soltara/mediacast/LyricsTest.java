/*
 * Checks the full player's lyrics button. A stub art-and-lyrics server serves one lyrics file from
 * a cache folder, the app is launched over two songs, and the player is opened from the mini
 * player's art. The first press waits for the service's lyrics. After that file is removed they
 * still appear, so they came from the app's store, and the next song, Beta, gets a not-found
 * dialog.
 */
package eu.soltara.mediacast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import eu.soltara.musicmind.R;
import eu.soltara.stubs.services.ArtLyricsServer;

/** The full-screen player's lyrics button shows the song's lyrics from the service, then from the store. */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

    private ArtLyricsServer server;

    /**
     * Stops the stub server after each test, pass or fail.
     */
    @After
    public void tearDown() {
        AndroidHost.stopArtService(server);
    }

    @Test
    public void lyricsButtonShowsTheSongsLyrics() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "Dawn", 1, "Rock");
        TaggedMp3.write(new File(music, "b.mp3"), "Beta", "Ann", "Dawn", 2, "Rock");
        File folder = new File(AndroidHost.app().getCacheDir(), "service");
        // Served under lyrics/artist/title.txt, matching Ann and Alpha.
        File lyrics = new File(folder, "lyrics/Ann/Alpha.txt");
        lyrics.getParentFile().mkdirs();
        Files.write(lyrics.toPath(), "Sing it, alpha".getBytes("UTF-8"));
        // The server is started before the app is launched.
        server = AndroidHost.artService(folder);
        AndroidHost.mediaStore(music.getParentFile());
        AndroidHost.services();
        Activity main = AndroidHost.launch().get();

        main.findViewById(R.id.player).findViewById(R.id.image).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(FullPlayerActivity.class, started).setup().get();
        AndroidHost.deliverStartedServices();
        player.findViewById(R.id.action_lyrics).performClick();
        TextView text = (TextView) player.findViewById(R.id.lyricText);
        // The lyrics arrive later, so waitFor polls until the view is shown and returns its text.
        ArtServiceTest.waitFor(() -> text.isShown() ? text.getText().toString() : null);
        assertEquals("Sing it, alpha", text.getText().toString());

        // Stored now: shown again with the service's file gone.
        lyrics.delete();
        // The text is blanked between the next two presses, so the assert after them passes only
        // if the second press fills it again, with no wait and no service file.
        player.findViewById(R.id.action_lyrics).performClick();
        text.setText("");
        player.findViewById(R.id.action_lyrics).performClick();
        assertEquals("Sing it, alpha", text.getText().toString());

        // The next song has none.
        player.findViewById(R.id.action_lyrics).performClick();
        player.findViewById(R.id.next).performClick();
        AndroidHost.deliverStartedServices();
        assertEquals("Beta", ((TextView) player.findViewById(R.id.title)).getText().toString());
        player.findViewById(R.id.action_lyrics).performClick();
        // Polls until an AlertDialog is the latest dialog shown.
        Dialog dialog = ArtServiceTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                ? ShadowDialog.getLatestDialog() : null);
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(player.getString(R.string.lyricNotFound), message.getText().toString());
    }
}
