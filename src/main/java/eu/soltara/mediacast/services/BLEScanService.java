/*
 * Runs Bluetooth LE scans for a bound client and relays each result to a callback the client
 * supplies. A client binds, gets the instance through LocalBinder.getService, sets its callback
 * with setmLeScanCallback and then calls startLeScan. The service registers itself as the
 * adapter's scan callback, and onLeScan forwards every result while a callback is set.
 */
package eu.soltara.mediacast.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

@TargetApi(18)
public class BLEScanService extends Service implements LeScanCallback{
	
	boolean DELAYED_SCAN = true;
	long SCAN_DELAY_MS = 10000;

	String STRONGEST_DEVICE = "";
	
    private static final String TAG = "BLEScanService";
    
    public static final String ACTION_START_LE_SCAN = "action_start_le_scan";
    public static final String ACTION_STOP_LE_SCAN = "action_stop_le_scan";

    
	BluetoothAdapter mBTAdapter = null;
	BluetoothManager mBTManager = null;
	
	
	int RSSI_INDICATOR = -1000;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLeScan();
		stopSelf();
	}

	/**
	 * Does nothing if startLeScan never obtained an adapter, for example on a device without BLE.
	 */
	public void stopLeScan(){
		if(mBTAdapter != null){
			mBTAdapter.stopLeScan(BLEScanService.this);
		}
	}
	public void startLeScan(){
        // Returns before the Bluetooth system service is looked up, so mBTAdapter keeps its
        // previous value.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        	sendErrorMessage("BLE non supportato");
        	return;
        }
        this.mBTManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        this.mBTAdapter = this.mBTManager.getAdapter();
        if (mBTAdapter == null) {
        	sendErrorMessage("Bluetooth non supportato");
        } else {
			// Passes this service as the callback, so results reach onLeScan below; stopLeScan
			// must pass the same instance to end the scan.
			mBTAdapter.startLeScan(BLEScanService.this);
        }
	}
	
	private void sendErrorMessage(String messagge) {
		
	}
	
	//  BLE bind
	private LeScanCallback mLeScanCallback;
	
	
	public void setmLeScanCallback(LeScanCallback mLeScanCallback) {
		this.mLeScanCallback = mLeScanCallback;
	}
	
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BLEScanService getService() {
			return BLEScanService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Results that arrive before a client sets a callback are dropped.
		if (mLeScanCallback != null){
			mLeScanCallback.onLeScan(device, rssi, scanRecord);
		}
	}

}
