// Stand-in for the Cling API: a running UPnP stack, its registry and control point.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface UpnpService {

	UpnpServiceConfiguration getConfiguration();

	ControlPoint getControlPoint();

	Registry getRegistry();

	void shutdown();
}
