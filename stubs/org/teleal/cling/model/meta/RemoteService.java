// Stand-in for the Cling API: a service of a device on the network, whose actions its peer carries out.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.action.ActionExecutor;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

public class RemoteService extends Service {

	private final ActionExecutor peer;

	public RemoteService(ServiceType serviceType, ServiceId serviceId, Action[] actions, ActionExecutor peer) {
		super(serviceType, serviceId, actions);
		this.peer = peer;
	}

	@Override
	public ActionExecutor getExecutor() {
		return peer;
	}
}
