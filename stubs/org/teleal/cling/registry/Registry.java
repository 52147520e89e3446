// Stand-in for the Cling API: the devices a UPnP service has discovered, and its listeners.
package org.teleal.cling.registry;

import java.util.Collection;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDN;

public interface Registry {

	Collection<Device> getDevices();

	Collection<Device> getDevices(DeviceType deviceType);

	Collection<Device> getDevices(ServiceType serviceType);

	Device getDevice(UDN udn, boolean rootOnly);

	/**
	 * Puts the device on the network, where every registry whose service types it offers sees it.
	 */
	void addDevice(Device device);

	boolean removeDevice(Device device);

	void addListener(RegistryListener listener);

	void removeListener(RegistryListener listener);
}
