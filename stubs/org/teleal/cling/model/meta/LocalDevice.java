// Stand-in for the Cling API: a device this process provides, with local services.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device {

	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, LocalService service) throws ValidationException {
		this(identity, type, details, (Icon[]) null, new LocalService[] { service });
	}

	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon icon, LocalService service) throws ValidationException {
		this(identity, type, details, icon == null ? null : new Icon[] { icon }, new LocalService[] { service });
	}

	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon[] icons, LocalService[] services) throws ValidationException {
		super(identity, type, details, icons, services);
		// Only a missing UDN or device type is rejected here, and only after the services have
		// been linked to this device; Cling's LocalDevice constructor checks the whole device
		// description and throws a ValidationException with every error it finds.
		if (identity == null || identity.getUdn() == null || type == null) {
			throw new ValidationException("A device needs a UDN and a device type");
		}
	}
}
