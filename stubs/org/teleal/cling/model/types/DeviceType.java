// Stand-in for the Cling API: a UPnP device type, urn:NAMESPACE:device:TYPE:VERSION.
package org.teleal.cling.model.types;

public class DeviceType {

	private final String namespace;
	private final String type;
	private final int version;

	public DeviceType(String namespace, String type, int version) {
		this.namespace = namespace;
		this.type = type;
		this.version = version;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getType() {
		return type;
	}

	public int getVersion() {
		return version;
	}

	public boolean implementsVersion(DeviceType that) {
		return that != null && namespace.equals(that.namespace) && type.equals(that.type) && version >= that.version;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeviceType && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":device:" + type + ":" + version;
	}
}
