package eu.soltara.mediacast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the app in Robolectric as Android would, with the media of
 * the folder given as -Dmedia=DIR, prints the texts on the screen and saves it as
 * target/screenshot.png. With -Dservices=DIR the art and lyrics service stand-in serves that folder;
 * -Dcopy=DIR starts the Copy cloud stand-in over DIR. It is run only when named:
 * mvn -q test -Dtest=AppHost -Dmedia=DIR [-Dservices=DIR] [-Dcopy=DIR]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

    @Test
    public void start() throws Exception {
        String media = System.getProperty("media");
        AndroidHost.mediaStore(media == null ? null : new File(media));
        if (System.getProperty("services") != null) {
            AndroidHost.artService(new File(System.getProperty("services")));
        }
        AndroidHost.mediaPlayer();
        AndroidHost.services();
        if (System.getProperty("copy") != null) {
            System.out.println("Copy cloud stand-in: " + AndroidHost.copyCloud(new File(System.getProperty("copy"))).base());
        }
        Activity activity = AndroidHost.launch().get();
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Prints the text of every view a user can see, in screen order. */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
