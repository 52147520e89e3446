// Stand-in for the Cling API: the Android service running a UPnP stack on the in-process network;
// its binder is the AndroidUpnpService.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Creates the UPnP stack in onCreate and shuts it down in onDestroy, and its binder hands out that
 * stack; unlike Cling's, it builds no Wi-Fi-aware router.
 */
public class AndroidUpnpServiceImpl extends Service {

	protected UpnpService upnpService;
	protected Binder binder = new Binder();

	@Override
	public void onCreate() {
		super.onCreate();
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		upnpService = new UpnpServiceImpl(createConfiguration(wifiManager));
	}

	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		upnpService.shutdown();
		super.onDestroy();
	}

	protected class Binder extends android.os.Binder implements AndroidUpnpService {

		public UpnpService get() {
			return upnpService;
		}

		public UpnpServiceConfiguration getConfiguration() {
			return upnpService.getConfiguration();
		}

		public Registry getRegistry() {
			return upnpService.getRegistry();
		}

		public ControlPoint getControlPoint() {
			return upnpService.getControlPoint();
		}
	}
}
