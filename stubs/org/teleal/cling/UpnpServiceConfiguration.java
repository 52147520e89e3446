// Stand-in for the Cling API: the settings of a UPnP service that the stand-in honours.
package org.teleal.cling;

import java.util.concurrent.Executor;

import org.teleal.cling.model.types.ServiceType;

public interface UpnpServiceConfiguration {

	/** Discovery is limited to devices offering one of these service types; null for all. */
	ServiceType[] getExclusiveServiceTypes();

	int getRegistryMaintenanceIntervalMillis();

	/** Runs the control point's action invocations. */
	Executor getSyncProtocolExecutor();
}
