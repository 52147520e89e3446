/*
 * Scans for BLE devices through a bound BLEScanService and lists each result once. The service is
 * bound with auto-create when the view is created. On connection, this fragment is registered as
 * the LE scan callback and scanning starts. Each scan result becomes a BLEDevice. On the UI thread
 * the device is either appended, or its RSSI is refreshed in the existing entry. Tapping an entry
 * opens the smart-house cast selection dialog for that device.
 */
package eu.soltara.mediacast.fragment.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import eu.soltara.mediacast.ble.BLEDevice;
import eu.soltara.mediacast.dialog.SmartHouseCastSelectionDialog;
import eu.soltara.mediacast.services.BLEScanService;
import eu.soltara.musicmind.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BLEScanFragment extends Fragment implements
		BluetoothAdapter.LeScanCallback {
	public final static String TAG = BLEScanFragment.class.getCanonicalName();

	/**
	 * Outlives the view, so a recreated view is refilled from it. Duplicates are detected through
	 * BLEDevice.equals.
	 */
	private List<BLEDevice> deviceList = new ArrayList<BLEDevice>();
	ArrayAdapter deviceAdapter;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected.
	 */
	BLEScanService mService;

	public static BLEScanFragment getInstance() {
		BLEScanFragment frag = new BLEScanFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_listview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		deviceAdapter = new ArrayAdapter<BLEDevice>(getActivity(),
				android.R.layout.simple_list_item_1);
		// Refills the new adapter with devices found before the view was recreated.
		deviceAdapter.addAll(deviceList);
		listView.setAdapter(deviceAdapter);
		// BIND_AUTO_CREATE creates the service if needed. The connection callbacks arrive later on
		// the main thread.
		getActivity().bindService(
				new Intent(getActivity(), BLEScanService.class),
				mServiceConnection, Context.BIND_AUTO_CREATE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				BLEDevice device = (BLEDevice) adapterView
						.getItemAtPosition(position);
				SmartHouseCastSelectionDialog dialog = SmartHouseCastSelectionDialog
						.getInstance(device);
				dialog.show(getFragmentManager(), TAG);

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unbindService(mServiceConnection);
	}

	/**
	 * onServiceDisconnected fires only when the service's process is lost, not on unbindService.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			Log.d(TAG, "onServiceDisconnected");
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			BLEScanService.LocalBinder mBinder = (BLEScanService.LocalBinder) service;
			mService = mBinder.getService();
			mService.setmLeScanCallback(BLEScanFragment.this);
			mService.startLeScan();
			Log.d(TAG, "onServiceConnected");
		}
	};

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// LeScanCallback results arrive off the UI thread, so the list and adapter are changed
		// only inside the posted Runnable.
		final BLEDevice bDevice = BLEDevice.create(device);
		bDevice.setRssi(rssi);
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// contains and indexOf compare by BLEDevice.equals. If the same device is seen at
				// -60 and then -72, the second result keeps one entry and changes its RSSI to -72,
				// and the adapter redraws.
				if (!deviceList.contains(bDevice)) {
					deviceList.add(bDevice);
					deviceAdapter.add(bDevice);
				} else {
					deviceList.get(deviceList.indexOf(bDevice)).setRssi(rssi);
					deviceAdapter.notifyDataSetChanged();
				}
			}

		});
	}

}
