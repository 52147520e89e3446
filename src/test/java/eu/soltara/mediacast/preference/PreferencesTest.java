/*
 * Drives the settings screen the way a user reaches it. MainActivity is launched with a proximity
 * sensor present, and the drawer's settings button is clicked. The settings activity is then built
 * from the intent MainActivity started for a result. Each test clicks preferences through the
 * fragment and checks where the change lands: shared preferences, the MediaService sensor
 * listener, the ImageLoader download option, or the toolbar of the MainActivity that replaces the
 * old one. assertRestarted must come after the clicks, since it finishes the settings activity and
 * feeds its result back.
 */
package eu.soltara.mediacast.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.android.colorpicker.ColorPickerSwatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import eu.soltara.mediacast.AndroidHost;
import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.musicmind.R;

/** Settings and themes, from the drawer's settings button. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private MainActivity activity;
    private PreferenceAppActivity settings;
    private Intent opened;
    private PreferenceFragment screen;
    private SharedPreferences prefs;

    @Before
    public void openSettings() throws Exception {
        // Robolectric's sensor manager lists no sensors unless one is added, so the proximity
        // steps below need this sensor in place before launch.
        SensorManager sensors = (SensorManager) AndroidHost.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        AndroidHost.mediaStore(null);
        AndroidHost.services();
        activity = (MainActivity) AndroidHost.launch().get();
        activity.findViewById(R.id.drawerSettings).performClick();
        // Robolectric records a started activity instead of running it. Settings is built from
        // this captured intent, and assertRestarted reuses it to return the result.
        opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        settings = Robolectric.buildActivity(PreferenceAppActivity.class, opened).setup().get();
        screen = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void changedSettingsReachTheCodeThatReadsThem() throws Exception {
        // Checking every key first makes a missing preference fail with its key as the message,
        // not with a NullPointerException inside click.
        for (String key : new String[] {"theme", "color", "layout_transition", "audio_focus_stop",
                "proximity_sensor", "proximity_action", "wifionly"}) {
            assertNotNull(key, screen.findPreference(key));
        }
        // Set beforehand so the test can see that enabling audio_focus_stop removes this flag
        // entirely.
        prefs.edit().putBoolean(PreferenceConstants.AVOID_SHOW_FOCUS_LOSS_DIALOG, true).commit();
        click("audio_focus_stop");
        assertTrue(prefs.getBoolean("audio_focus_stop", false));
        assertFalse(prefs.contains(PreferenceConstants.AVOID_SHOW_FOCUS_LOSS_DIALOG));

        click("proximity_sensor");
        // The listener check runs after deliverStartedServices. The second click must remove the
        // listener the first one added, so the toggle is checked both ways.
        AndroidHost.deliverStartedServices();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(AndroidHost.service(MediaService.class)));
        click("proximity_sensor");
        AndroidHost.deliverStartedServices();
        assertFalse(shadowOf(sensors).hasListener(AndroidHost.service(MediaService.class)));

        // With only a mobile connection active, downloads start enabled and must be off once
        // wifionly is on and MainActivity has taken the result.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ImageLoader.checkInstance().getOptions().isEnabledDownload());
        click("wifionly");
        assertTrue(prefs.getBoolean("wifionly", false));
        assertRestarted();
        assertFalse(ImageLoader.checkInstance().getOptions().isEnabledDownload());
    }

    @Test
    public void lightGreenThemeAfterTheRestart() throws Exception {
        ((ListPreference) screen.findPreference("theme")).setValue("1");
        click("color");
        ViewGroup palette = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.color_picker);
        // Index 1 is the second swatch in row order, and the test expects the stored colour value
        // "1" from it.
        swatches(palette).get(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click left queued on the main looper before the stored colour
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("1", prefs.getString("color", null));
        MainActivity restarted = assertRestarted();
        View toolbar = restarted.findViewById(R.id.toolbar);
        assertEquals(activity.getResources().getColor(R.color.actionbar_background_green),
                ((ColorDrawable) toolbar.getBackground()).getColor());
        // The title is readable on it: light text on the green bar.
        TextView title = (TextView) firstText((ViewGroup) toolbar);
        // Luminance above 0.8 means near-white text. The title's text is the failure message.
        assertTrue(title.getText() + "", Color.luminance(title.getCurrentTextColor()) > 0.8f);
    }

    private void click(String key) {
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Walks the tree depth-first, keeping swatches in layout order, because the palette nests them
     * in rows. With two rows of three, index 1 is the first row's second swatch.
     */
    private static List<View> swatches(View view) {
        List<View> out = new ArrayList<View>();
        if (view instanceof ColorPickerSwatch) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(swatches(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Looks only at direct children. With no TextView it returns null, and the caller then fails
     * on getText.
     */
    private static View firstText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /** Settings closes with its result; MainActivity restarts itself with the new settings. */
    private MainActivity assertRestarted() {
        settings.finish();
        // Robolectric does not route results itself, so the settings result code and intent are
        // handed to MainActivity under its original intent.
        shadowOf(activity).receiveResult(opened, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(activity.isFinishing());
        // MainActivity must be finishing and have started another instance of its own class. That
        // instance is built and returned for inspection.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getClass().getName(), restart.getComponent().getClassName());
        return Robolectric.buildActivity(activity.getClass(), restart).setup().get();
    }
}
