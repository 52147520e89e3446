/*
 * Hosts a three-page ViewPager (servers browser, quick access, recent) tied to the activity's
 * TabLayout, and keeps a map of the UPnP devices found by the bound UpnpService. Binding starts in
 * onViewCreated. On connection the registry's current devices are copied in, a registry listener
 * keeps the map in step as devices come and go, and a search is sent. openDeviceDialog lists the
 * map, and a choice comes back through onDeviceSelected, which switches to the browser page and
 * broadcasts the device UDN locally. The options menu opens a dialog whose reply starts or stops
 * HttpService.
 */
package eu.soltara.mediacast.fragment.network;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import bs.core.handler.v4.FragmentHandler;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.dialog.network.NetworkOptionDialogFragment;
import eu.soltara.mediacast.services.HttpService;
import eu.soltara.mediacast.services.UpnpService;
import eu.soltara.musicmind.R;

/**
 * Hosts the network pages (the media server browser, its bookmarks and the recent network media)
 * and keeps the media servers UpnpService finds, with the one being browsed.
 */
public class NetworkPagerFragment extends Fragment implements ScanFragment, DeviceSelectedCallback {

	private final String TAG = getClass().getSimpleName();
	/**
	 * Index of the servers page; getItem maps position 0, through its default case, to
	 * NetworkFragment.
	 */
	private static final int BROWSER_PAGE = 0;
	private MainActivity myActivity;
	private ViewPager mViewPager;
	private String[] pages;
	private AndroidUpnpService upnpService;
	private Device selectedDevice;
	/**
	 * Keyed by the device UDN string, so a device reported twice is stored once. LinkedHashMap
	 * keeps the order in which devices were found, which is the order openDeviceDialog lists them.
	 * Every access goes through a synchronized method because both registry callbacks and UI calls
	 * reach this map.
	 */
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();

	/**
	 * Local and remote devices are treated alike: both feed the same add and remove methods.
	 */
	private final DefaultRegistryListener registryListener = new DefaultRegistryListener() {
		@Override
		public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
			NetworkPagerFragment.this.deviceAdded(device);
		}

		@Override
		public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
			NetworkPagerFragment.this.deviceRemoved(device);
		}

		@Override
		public void localDeviceAdded(Registry registry, LocalDevice device) {
			NetworkPagerFragment.this.deviceAdded(device);
		}

		@Override
		public void localDeviceRemoved(Registry registry, LocalDevice device) {
			NetworkPagerFragment.this.deviceRemoved(device);
		}
	};

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			upnpService = (AndroidUpnpService) service;
			// Order matters: devices already in the registry are copied first, since the listener
			// only reports changes made after it is added. A device caught by both paths is just
			// put twice under the same key. The search then asks the network for devices not yet
			// known.
			for (Device device : upnpService.getRegistry().getDevices()) {
				NetworkPagerFragment.this.deviceAdded(device);
			}
			upnpService.getRegistry().addListener(registryListener);
			upnpService.getControlPoint().search();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Cleared so that the null check in onDestroy and the catch in scanForDevices cover
			// the time with no service.
			upnpService = null;
		}
	};

	public static NetworkPagerFragment getInstance() {
		return new NetworkPagerFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException unless hosted by MainActivity; the typed reference is needed
		// for getTabLayout in onViewCreated.
		this.myActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.network_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_network_options) {
			// The DiscoverHandler holds this fragment and receives the dialog's reply as a
			// Message.
			NetworkOptionDialogFragment.getInstance(new DiscoverHandler(this)).show(getChildFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The "discoverable" switch: 1 shares this phone's media (HttpService), 2 stops sharing.
	 */
	private static class DiscoverHandler extends FragmentHandler<NetworkPagerFragment> {

		public DiscoverHandler(NetworkPagerFragment fragment) {
			super(fragment);
		}

		@Override
		public void handleOnFragmentActiveMessage(Message msg, NetworkPagerFragment fragment) {
			Intent intent = new Intent(fragment.getActivity(), HttpService.class);
			// A "discover" value of 1 starts HttpService; any other value, including a missing key
			// read as 0, stops it.
			if (msg.getData().getInt("discover") == 1) {
				fragment.getActivity().startService(intent);
			} else {
				fragment.getActivity().stopService(intent);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pager, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must be filled before the adapter is set, since getCount and getPageTitle read this
		// array.
		pages = new String[]{
				getString(R.string.Servers).toUpperCase(),
				getString(R.string.QuickAccess).toUpperCase(),
				getString(R.string.Recent).toUpperCase()
		};
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mViewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
		TabLayout tabLayout = myActivity.getTabLayout();
		// The tabs take their titles from the adapter's getPageTitle.
		tabLayout.setupWithViewPager(mViewPager);
		// Device discovery begins once the bind connects, in onServiceConnected; BIND_AUTO_CREATE
		// creates UpnpService if it is not running.
		getActivity().bindService(new Intent(getActivity(), UpnpService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is added only when the service connects, so it is removed only in that
		// case.
		if (upnpService != null) {
			upnpService.getRegistry().removeListener(registryListener);
		}
		getActivity().unbindService(serviceConnection);
	}

	private synchronized void deviceAdded(Device device) {
		// Putting the same UDN again replaces the stored device.
		devices.put(device.getIdentity().getUdn().toString(), device);
	}

	private synchronized void deviceRemoved(Device device) {
		devices.remove(device.getIdentity().getUdn().toString());
	}

	/**
	 * Returns null for a UDN not in the map, for example a device removed since it was listed.
	 */
	public synchronized Device getDevice(String udn) {
		return devices.get(udn);
	}

	public Device getSelectedDevice() {
		return selectedDevice;
	}

	public void setSelectedDevice(Device device) {
		this.selectedDevice = device;
	}

	public void selectBrowserPage() {
		mViewPager.setCurrentItem(BROWSER_PAGE);
	}

	/**
	 * Lists the media servers found; the chosen one is browsed from its root.
	 */
	public synchronized void openDeviceDialog() {
		// The list is built while holding the lock, so the dialog gets a copy that later registry
		// changes do not touch.
		ArrayList<DeviceDialog> list = new ArrayList<DeviceDialog>();
		for (Map.Entry<String, Device> entry : devices.entrySet()) {
			DeviceDialog device = new DeviceDialog();
			device.udn = entry.getKey();
			device.description = entry.getValue().getDisplayString();
			list.add(device);
		}
		// This fragment is the dialog's DeviceSelectedCallback, so a choice comes back to
		// onDeviceSelected.
		DeviceListDialogFragment.getInstance(list, this).show(getChildFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	@Override
	public void onDeviceSelected(String deviceUdn) {
		// The servers page is shown before the UDN is broadcast with NetworkFragment's action and
		// extra key.
		selectBrowserPage();
		Intent i = new Intent(NetworkFragment.BROWSE_MESSAGE);
		i.putExtra(NetworkFragment.DEVICE_UDN_EXTRA, deviceUdn);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
	}

	@Override
	public void scanForDevices() {
		try {
			// Before the service connects, upnpService is null; the resulting exception is caught
			// and only logged, so the scan is silently skipped.
			upnpService.getControlPoint().search();
		} catch (Exception e) {
			Log.d(TAG, "scanForDevices", e);
		}
	}

	@Override
	public void disconnect() {
		// Only the selection is cleared; the device stays in the map.
		setSelectedDevice(null);
	}

	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions follow the titles array: 1 is quick access, 2 is recent, and 0 or any
			// other value is the server browser. FragmentStatePagerAdapter may drop and recreate
			// these fragments, so each call builds a new one.
			switch (position) {
				case 1:
					return QuickNetworkFragment.getInstance();
				case 2:
					return RecentNetworkFragment.getInstance();
				default:
					return NetworkFragment.getInstance();
			}
		}

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pages[position];
		}
	}
}
