package eu.soltara.mediacast.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/** J48: a bound client starts an LE scan and receives each device the radio reports. */
@RunWith(RobolectricTestRunner.class)
public class BLEScanServiceTest {

    @Test
    public void boundClientReceivesScannedDevicesUntilScanStops() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ServiceController<BLEScanService> controller = Robolectric.buildService(BLEScanService.class).create();
        BLEScanService.LocalBinder binder = (BLEScanService.LocalBinder) controller.get()
                .onBind(new Intent().setComponent(new ComponentName(context, BLEScanService.class)));
        BLEScanService service = binder.getService();

        final List<String> found = new ArrayList<>();
        service.setmLeScanCallback((device, rssi, record) -> found.add(device.getAddress() + "/" + rssi));
        service.startLeScan();

        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, new byte[0]);
        }
        assertEquals(1, found.size());
        assertEquals("00:11:22:33:44:55/-60", found.get(0));

        controller.destroy();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
