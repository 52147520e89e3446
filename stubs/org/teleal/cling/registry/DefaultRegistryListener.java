// Stand-in for the Cling API: a registry listener that hands every added or removed device to deviceAdded/deviceRemoved.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public class DefaultRegistryListener implements RegistryListener {

	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
	}

	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
		deviceAdded(registry, device);
	}

	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
		deviceRemoved(registry, device);
	}

	public void localDeviceAdded(Registry registry, LocalDevice device) {
		deviceAdded(registry, device);
	}

	public void localDeviceRemoved(Registry registry, LocalDevice device) {
		deviceRemoved(registry, device);
	}

	public void deviceAdded(Registry registry, Device device) {
	}

	public void deviceRemoved(Registry registry, Device device) {
	}
}
