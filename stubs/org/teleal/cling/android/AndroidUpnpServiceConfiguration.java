// Stand-in for the Cling API: the configuration of an Android UPnP service; subclasses override its
// settings (service types, maintenance interval, executor).
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.model.types.ServiceType;

public class AndroidUpnpServiceConfiguration implements UpnpServiceConfiguration {

	protected final WifiManager wifiManager;
	private Executor defaultExecutor;

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public ServiceType[] getExclusiveServiceTypes() {
		return null;
	}

	public int getRegistryMaintenanceIntervalMillis() {
		return 1000;
	}

	protected Executor createDefaultExecutor() {
		return Executors.newCachedThreadPool();
	}

	public synchronized Executor getSyncProtocolExecutor() {
		if (defaultExecutor == null) {
			defaultExecutor = createDefaultExecutor();
		}
		return defaultExecutor;
	}
}
