// Stand-in for the Cling API: invokes an action on its device's service, as the network peer
// answers it, then calls success or failure.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.registry.RegistryImpl;

/**
 * Runs one invocation, then calls success or failure on the same thread; unlike Cling, which sends
 * remote actions over HTTP, this stub calls the service's executor in-process.
 */
public abstract class ActionCallback implements Runnable {

	protected final ActionInvocation actionInvocation;
	protected ControlPoint controlPoint;

	protected ActionCallback(ActionInvocation actionInvocation) {
		this.actionInvocation = actionInvocation;
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	public void setControlPoint(ControlPoint controlPoint) {
		this.controlPoint = controlPoint;
	}

	public void run() {
		Service service = actionInvocation.getAction().getService();
		if (service.getDevice() == null || !RegistryImpl.isOnNetwork(service.getDevice())) {
			// The device has left the network: no response.
			actionInvocation.setFailure(new ActionException(503, "Connection error or no response received"));
			failure(actionInvocation, null);
			return;
		}
		try {
			service.getExecutor().execute(actionInvocation);
		} catch (ActionException e) {
			actionInvocation.setFailure(e);
		} catch (RuntimeException e) {
			actionInvocation.setFailure(new ActionException(501, "Action failed: " + e));
		}
		if (actionInvocation.getFailure() == null) {
			success(actionInvocation);
		} else {
			failure(actionInvocation, new UpnpResponse(500, "Internal Server Error"));
		}
	}

	protected void failure(ActionInvocation invocation, UpnpResponse operation) {
		failure(invocation, operation, createDefaultFailureMessage(invocation, operation));
	}

	protected String createDefaultFailureMessage(ActionInvocation invocation, UpnpResponse operation) {
		ActionException failure = invocation.getFailure();
		String msg = "Error: " + (failure != null ? failure.getMessage() + " (" + failure.getErrorCode() + ")" : "unknown");
		return operation != null ? msg + " (HTTP response was: " + operation.getResponseDetails() + ")" : msg;
	}

	public abstract void success(ActionInvocation invocation);

	public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

	@Override
	public String toString() {
		return "(ActionCallback) " + actionInvocation.getAction().getName();
	}
}
