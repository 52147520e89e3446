package eu.soltara.mediacast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.colorpicker.ColorPickerSwatch;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.preference.PreferenceAppActivity;
import eu.soltara.musicmind.R;

/** Settings and themes (J51, J2): the drawer's settings, changed as a user would, followed by the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ActivityController<? extends Activity> main;
    private PreferenceAppActivity settings;
    private PreferenceFragment screen;

    private void openSettings() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "First", 1, "Rock");
        AndroidHost.mediaStore(music.getParentFile());
        AndroidHost.services();
        main = AndroidHost.launch();
        main.get().findViewById(R.id.drawerSettings).performClick();
        settings = (PreferenceAppActivity) AndroidHost.startNext(main);
        screen = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    /** The settings close and their result reaches the main screen, which starts anew when told to. */
    private Activity closeSettings() throws Exception {
        settings.finish();
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivity(),
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(main.get().isFinishing());
        return AndroidHost.startNext(main);
    }

    @Test
    public void changedSettingsAreStoredAndFollowed() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidHost.app());
        prefs.edit().putBoolean("show_audiofocus_dialog", true).commit();
        openSettings();

        ((CheckBoxPreference) screen.findPreference("audio_focus_stop")).setChecked(true);
        assertTrue(prefs.getBoolean("audio_focus_stop", false));
        assertFalse(prefs.contains("show_audiofocus_dialog"));

        SensorManager sensors = (SensorManager) AndroidHost.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        ((CheckBoxPreference) screen.findPreference("proximity_sensor")).setChecked(true);
        AndroidHost.deliverStartedServices();
        assertTrue(shadowOf(sensors).hasListener(AndroidHost.service(eu.soltara.mediacast.services.MediaService.class), proximity));
        ((CheckBoxPreference) screen.findPreference("proximity_sensor")).setChecked(false);
        AndroidHost.deliverStartedServices();
        assertFalse(shadowOf(sensors).hasListener(AndroidHost.service(eu.soltara.mediacast.services.MediaService.class), proximity));

        // On mobile data, "Wi-Fi only" stops the images' downloads once the main screen has it back.
        ConnectivityManager cm = (ConnectivityManager) AndroidHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ImageLoader.getInstance().getOptions().isEnabledDownload());
        ((CheckBoxPreference) screen.findPreference("wifionly")).setChecked(true);
        closeSettings();
        assertFalse(ImageLoader.getInstance().getOptions().isEnabledDownload());
    }

    @Test
    public void lightGreenThemeRestartsTheAppLightWithAGreenToolbar() throws Exception {
        openSettings();
        ((ListPreference) screen.findPreference("theme")).setValue("1");
        // The colour: its dialog's palette, the green swatch, OK.
        ReflectionHelpers.callInstanceMethod(screen.findPreference("color"), "onClick");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int green = AndroidHost.app().getResources().getColor(R.color.actionbar_background_green);
        swatch((ViewGroup) dialog.findViewById(R.id.color_picker), green).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Activity restarted = closeSettings();
        assertEquals(R.style.AppTheme_Green, ((GenericActivity) restarted).getThemeId());
        View toolbar = restarted.findViewById(R.id.toolbar);
        assertEquals(green, ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    private static View swatch(ViewGroup palette, int color) {
        for (int i = 0; i < palette.getChildCount(); i++) {
            View child = palette.getChildAt(i);
            if (child instanceof ColorPickerSwatch && ReflectionHelpers.getField(child, "mColor").equals(color)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = swatch((ViewGroup) child, color);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
