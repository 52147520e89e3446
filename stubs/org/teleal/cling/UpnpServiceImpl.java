// Stand-in for the Cling API: a UPnP stack on the in-process network (see registry.RegistryImpl).
package org.teleal.cling;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryImpl;

/**
 * Builds its registry on the in-process network and a control point from one configuration; unlike
 * Cling, it starts no network router or protocol stack.
 */
public class UpnpServiceImpl implements UpnpService {

	private final UpnpServiceConfiguration configuration;
	private final RegistryImpl registry;
	private final ControlPoint controlPoint;

	public UpnpServiceImpl(UpnpServiceConfiguration configuration) {
		this.configuration = configuration;
		this.registry = new RegistryImpl(configuration.getExclusiveServiceTypes());
		this.controlPoint = new ControlPoint(configuration, registry);
	}

	public UpnpServiceConfiguration getConfiguration() {
		return configuration;
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	public Registry getRegistry() {
		return registry;
	}

	public void shutdown() {
		registry.shutdown();
		Executor executor = configuration.getSyncProtocolExecutor();
		if (executor instanceof ExecutorService) {
			((ExecutorService) executor).shutdown();
		}
	}
}
