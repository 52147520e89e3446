// Stand-in for the Cling API: a UPnP device, its identity, type, details, icons and services.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

public abstract class Device {

	private final DeviceIdentity identity;
	private final DeviceType type;
	private final DeviceDetails details;
	private final Icon[] icons;
	private final Service[] services;

	protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon[] icons, Service[] services) {
		this.identity = identity;
		this.type = type;
		this.details = details;
		this.icons = icons != null ? icons : new Icon[0];
		this.services = services != null ? services : new Service[0];
		for (Service service : this.services) {
			service.setDevice(this);
		}
	}

	public DeviceIdentity getIdentity() {
		return identity;
	}

	public DeviceType getType() {
		return type;
	}

	public Icon[] getIcons() {
		return icons;
	}

	public Service findService(ServiceId serviceId) {
		for (Service service : services) {
			if (service.getServiceId().equals(serviceId)) {
				return service;
			}
		}
		return null;
	}

	public Service findService(ServiceType serviceType) {
		for (Service service : services) {
			if (service.getServiceType().implementsVersion(serviceType)) {
				return service;
			}
		}
		return null;
	}

	/**
	 * The friendly name, else manufacturer and model name, else the device type.
	 */
	public String getDisplayString() {
		// Cling's getDisplayString ignores the friendly name and builds the string from
		// manufacturer and model details; this stub returns the friendly name first when there is
		// one.
		if (details != null && details.getFriendlyName() != null) {
			return details.getFriendlyName();
		}
		StringBuilder sb = new StringBuilder();
		if (details != null && details.getManufacturerDetails() != null) {
			sb.append(details.getManufacturerDetails().getManufacturer());
		}
		if (details != null && details.getModelDetails() != null) {
			sb.append(sb.length() > 0 ? " " : "").append(details.getModelDetails().getModelName());
		}
		return sb.length() > 0 ? sb.toString() : type.getType();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Device && identity.getUdn().equals(((Device) o).identity.getUdn());
	}

	@Override
	public int hashCode() {
		return identity.getUdn().hashCode();
	}

	@Override
	public String toString() {
		return "(" + getClass().getSimpleName() + ") " + identity + ", " + type;
	}
}
