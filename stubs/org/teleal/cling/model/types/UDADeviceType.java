// Stand-in for the Cling API: a device type of the schemas-upnp-org namespace.
package org.teleal.cling.model.types;

public class UDADeviceType extends DeviceType {

	public static final String DEFAULT_NAMESPACE = "schemas-upnp-org";

	public UDADeviceType(String type) {
		this(type, 1);
	}

	public UDADeviceType(String type, int version) {
		super(DEFAULT_NAMESPACE, type, version);
	}
}
