// Stand-in for the Cling API: a UPnP service id, urn:NAMESPACE:serviceId:ID.
package org.teleal.cling.model.types;

public class ServiceId {

	private final String namespace;
	private final String id;

	public ServiceId(String namespace, String id) {
		this.namespace = namespace;
		this.id = id;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServiceId && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":serviceId:" + id;
	}
}
