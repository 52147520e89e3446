// Stand-in for the Cling API: a device on the network, seen by discovery.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class RemoteDevice extends Device {

	public RemoteDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon[] icons, RemoteService... services) {
		super(identity, type, details, icons, services);
	}
}
