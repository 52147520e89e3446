// Stand-in for the Cling API: a service of a local device, carried out by the Java object its manager holds.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ServiceManager;
import org.teleal.cling.model.action.ActionExecutor;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

public class LocalService<T> extends Service {

	private ServiceManager<T> manager;

	public LocalService(ServiceType serviceType, ServiceId serviceId, Action[] actions) {
		super(serviceType, serviceId, actions);
	}

	public void setManager(ServiceManager<T> manager) {
		this.manager = manager;
	}

	@Override
	public ActionExecutor getExecutor() {
		if (manager == null) {
			throw new IllegalStateException("No manager set on " + this);
		}
		return (ActionExecutor) manager.getImplementation();
	}
}
