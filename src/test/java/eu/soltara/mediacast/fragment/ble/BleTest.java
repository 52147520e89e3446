/*
 * Runs a BLE scan end to end: the drawer's BLE section, a BleScanActivity fed sightings through
 * AndroidHost.bleFound, a save dialog for each device, and the saved list on MainActivity. A cast
 * route named Living room TV is added first so it appears among the outputs, and it is removed
 * afterwards. save() fills a device's dialog and picks an output by name. texts() lays out a list
 * and reads its non-empty texts.
 */
package eu.soltara.mediacast.fragment.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.media.MediaRouter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import eu.soltara.mediacast.AndroidHost;
import eu.soltara.mediacast.BleScanActivity;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.StartTest;
import eu.soltara.musicmind.R;

/** BLE devices found by a scan, each saved with a name and an output. */
@RunWith(RobolectricTestRunner.class)
public class BleTest {

    /**
     * Tag of the dialog that MainActivity uses to edit a saved device and to confirm its removal.
     */
    private static final String DIALOG = "eu.soltara.mediacast.DIALOG_TAG";

    /** Renames the device in its dialog and picks the output of that name among the routes. */
    private void save(FragmentActivity activity, String tag, String name, String output) {
        // Idles first so the dialog's pending fragment transaction has committed before it is
        // looked up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) dialog.getDialog().findViewById(R.id.bleName)).setText(name);
        ListView outputs = (ListView) dialog.getDialog().findViewById(R.id.listview);
        // Routes are matched by display name. If no route has that name, no output row is clicked.
        for (int i = 0; i < outputs.getCount(); i++) {
            if (((MediaRouter.RouteInfo) outputs.getItemAtPosition(i)).getName().equals(output)) {
                outputs.performItemClick(null, i, 0);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private List<String> texts(ListView list) {
        // Laying the list out in a 1080×4000 area gives every row a child view, because only rows
        // that are laid out can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> texts = StartTest.texts(list, new ArrayList<String>());
        // Blank texts are dropped so the expected lists hold only names, outputs and signals.
        texts.removeAll(Collections.singleton(""));
        return texts;
    }

    @Test
    public void scanListsFoundDevicesAndASavedOneIsListedWithItsOutputThenUpdated() throws Exception {
        // Declares BLE support on the shadow package manager so the app sees the feature as
        // present.
        shadowOf(AndroidHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MediaRouter.RouteInfo tv = MediaRouter.addCastRoute("tv", "Living room TV", "127.0.0.1", 8009);
        try {
            scanAndSave();
        } finally {
            // Removed in finally so the route does not carry over to other tests when an assertion
            // fails.
            MediaRouter.removeRoute(tv);
        }
    }

    private void scanAndSave() throws Exception {
        AndroidHost.mediaStore(Environment.getExternalStorageDirectory());
        AndroidHost.services();
        MainActivity main = (MainActivity) AndroidHost.launch().get();
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.menu_list);
        // As in the other drawer taps, the header row shifts the section's position and id by one.
        drawer.performItemClick(null, MainActivity.BLE + 1, drawer.getItemIdAtPosition(MainActivity.BLE + 1));
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(R.id.action_scan);
        // The scan menu item starts BleScanActivity, which is built here from the intent main
        // started.
        BleScanActivity scan = Robolectric.buildActivity(BleScanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        AndroidHost.bleFound("00:11:22:33:44:55", "Tag A", -70);
        AndroidHost.bleFound("66:77:88:99:AA:BB", "Tag B", -50);
        // Tag A is reported twice, first at -70 and then at -40, so its single row shows -40.
        AndroidHost.bleFound("00:11:22:33:44:55", "Tag A", -40);
        ListView found = (ListView) scan.findViewById(R.id.listview);
        // listed once each, with the signal last seen
        assertEquals("[Tag A -  rssi : -40, Tag B -  rssi : -50]", texts(found).toString());

        found.performItemClick(null, 0, 0);
        // Row 0 is Tag A, which is named Kitchen and sent to the cast route.
        save(scan, BLEScanFragment.TAG, "Kitchen", "Living room TV");
        final ListView saved = (ListView) main.findViewById(R.id.listview);
        // Each saved device shows its name and then its output. The check is retried through
        // AndroidHost.until instead of being read once.
        AndroidHost.until(() -> texts(saved).toString().equals("[Kitchen, Living room TV]"));

        found.performItemClick(null, 1, 0);
        save(scan, BLEScanFragment.TAG, "Porch", "This device");
        AndroidHost.until(() -> texts(saved).toString().equals("[Kitchen, Living room TV, Porch, This device]"));

        saved.performItemClick(null, 0, 0);
        // Tapping a saved row edits it in main's own dialog. Kitchen becomes Hall on This device,
        // and the row keeps its place in the list.
        save(main, DIALOG, "Hall", "This device");
        AndroidHost.until(() -> texts(saved).toString().equals("[Hall, This device, Porch, This device]"));

        // a saved device's long press removes it, once confirmed
        saved.getOnItemLongClickListener().onItemLongClick(saved, null, 1, 0);
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(DIALOG);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.until(() -> texts(saved).toString().equals("[Hall, This device]"));
    }
}
