// Stand-in for the Cling API: a service id of the upnp-org namespace.
package org.teleal.cling.model.types;

public class UDAServiceId extends ServiceId {

	public static final String DEFAULT_NAMESPACE = "upnp-org";

	public UDAServiceId(String id) {
		super(DEFAULT_NAMESPACE, id);
	}
}
