/*
 * Writes two tagged MP3 files into the public music folder, hands its parent folder to
 * AndroidHost's media store, starts the services and launches the app. It then checks that both
 * song titles appear in main_content's text. Next it opens every drawer section from last to first
 * and checks the class name and view of the fragment that ends up in main_content. Last, it checks
 * that the open row's label stays readable.
 */
package eu.soltara.mediacast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import eu.soltara.musicmind.R;

/** The start: the launcher lists the library's songs, and each drawer section opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherListsSongsAndOpensEachDrawerSection() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Creates the folder before files are written into it; the false result when it already
        // exists is ignored.
        music.mkdirs();
        TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "First", 1, "Rock");
        TaggedMp3.write(new File(music, "b.mp3"), "Beta", "Bob", "Second", 1, "Jazz");
        AndroidHost.mediaStore(music.getParentFile());
        AndroidHost.services();
        MainActivity activity = (MainActivity) AndroidHost.launch().get();

        List<String> texts = texts(activity.findViewById(R.id.main_content), new ArrayList<String>());
        // The collected texts are the failure message, so a miss shows what the screen held.
        assertTrue(texts.toString(), texts.contains("Alpha") && texts.contains("Beta"));

        String[] screens = {"MusicPagerFragment", "VideoPagerFragment", "ImagesFragment", "FoldersFragment",
                "QueuePagerFragment", "NetworkPagerFragment", "CopyFragment", "BLEConfigurationFragment"};
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.menu_list);
        // Walking backwards leaves group 0, MusicPagerFragment, open at the end, which is why the
        // accent check below reads drawer row 1.
        for (int group = screens.length - 1; group >= 0; group--) {
            // Row 0 is the drawer's header.
            drawer.performItemClick(null, group + 1, drawer.getItemIdAtPosition(group + 1));
            // Runs what the click queued on the main looper before main_content is read; without
            // it the previous screen could still be there.
            ShadowLooper.idleMainLooper();
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
            assertEquals(screens[group], screen.getClass().getSimpleName());
            assertNotNull(screen.getView());
        }
        // The open section's row keeps its accent label readable: its background is another colour.
        View row = drawer.getChildAt(1);
        assertTrue(row.isActivated());
        Drawable background = row.getBackground().getCurrent();
        int label = ((TextView) row.findViewById(android.R.id.text1)).getCurrentTextColor();
        // Passes when the background is not a plain colour, since only a ColorDrawable's colour
        // can be compared with the label's.
        assertTrue(!(background instanceof ColorDrawable) || ((ColorDrawable) background).getColor() != label);
    }

    /**
     * Depth-first walk: a TextView adds its text, a ViewGroup recurses into its children in order,
     * and any other view adds nothing; the given list is filled and returned.
     */
    public static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
