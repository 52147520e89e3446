// Stand-in for the Cling API: runs action callbacks in the background and searches the network.
package org.teleal.cling.controlpoint;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryImpl;

public class ControlPoint {

	private final UpnpServiceConfiguration configuration;
	private final RegistryImpl registry;

	public ControlPoint(UpnpServiceConfiguration configuration, RegistryImpl registry) {
		this.configuration = configuration;
		this.registry = registry;
	}

	public UpnpServiceConfiguration getConfiguration() {
		return configuration;
	}

	public Registry getRegistry() {
		return registry;
	}

	public void execute(ActionCallback callback) {
		callback.setControlPoint(this);
		configuration.getSyncProtocolExecutor().execute(callback);
	}

	/**
	 * Devices on the network that the registry sees are reported to its listeners as discovered.
	 */
	public void search() {
		registry.search();
	}
}
