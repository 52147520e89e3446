package eu.soltara.mediacast;

import static org.junit.Assert.assertNotNull;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import eu.soltara.musicmind.R;
import eu.soltara.stubs.mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensEachDrawerSection() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "First", 1, "Rock");
        AndroidHost.mediaStore(music.getParentFile());
        AndroidHost.services();
        FreeActivity activity = (FreeActivity) AndroidHost.launch().get();
        dump(activity.getWindow().getDecorView(), "");
        for (int section = 0; section <= 7; section++) {
            activity.selectNavigationItemFromMenu(section, section, 0);
            ShadowLooper.idleMainLooper();
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
            System.out.println("SECTION " + section + " -> " + f + " view=" + (f == null ? null : f.getView()));
        }
    }

    static void dump(View v, String indent) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(indent + v.getClass().getSimpleName() + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)") + t);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
