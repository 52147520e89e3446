/*
 * Cling UPnP service with the same maintenance interval and running flag as UpnpConnectionService,
 * but ContentDirectory as its exclusive service type and the library's default executor.
 * HttpService binds to it to add the media server device.
 */
package eu.soltara.mediacast.services;

import android.net.wifi.WifiManager;
import android.os.StrictMode;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDAServiceType;

public class UpnpService extends AndroidUpnpServiceImpl {

	public static final int UPDATE_INTERVAL = 10000;
	public static final String CONTENT_DIRECTORY_TYPE = "ContentDirectory";
	
	/**
	 * Static, so it can be read without a binding; it is true from onCreate until onDestroy.
	 */
	public static boolean running = false;
	
	@Override
	protected AndroidUpnpServiceConfiguration createConfiguration(
			WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager) {
			
			@Override
			public int getRegistryMaintenanceIntervalMillis() {
				return UPDATE_INTERVAL;
			}
			
			@Override
			public ServiceType[] getExclusiveServiceTypes() {
				return new ServiceType[] { new UDAServiceType(CONTENT_DIRECTORY_TYPE) };
			}
		};
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
	}
	
	public static boolean isRunning() {
		return running;
	}
	@Override
	public void onDestroy() {
		running = false;
		// Network use is permitted during the parent shutdown, then replaced by a policy that
		// detects it, as in UpnpConnectionService.
		StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(tp);
		super.onDestroy();
		tp = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
		StrictMode.setThreadPolicy(tp);
	}
}
