// Stand-in for the Cling API: a service of a device, with its type, id and actions.
package org.teleal.cling.model.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.action.ActionExecutor;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

public abstract class Service {

	private final ServiceType serviceType;
	private final ServiceId serviceId;
	private final Map<String, Action> actions = new LinkedHashMap<String, Action>();
	private Device device;

	protected Service(ServiceType serviceType, ServiceId serviceId, Action[] actions) {
		this.serviceType = serviceType;
		this.serviceId = serviceId;
		for (Action action : actions) {
			action.setService(this);
			this.actions.put(action.getName(), action);
		}
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public ServiceId getServiceId() {
		return serviceId;
	}

	public Action getAction(String name) {
		return actions.get(name);
	}

	public Device getDevice() {
		return device;
	}

	void setDevice(Device device) {
		this.device = device;
	}

	/**
	 * What carries out the invocations of this service's actions.
	 */
	public abstract ActionExecutor getExecutor();

	@Override
	public String toString() {
		return "(" + getClass().getSimpleName() + ") " + serviceId;
	}
}
