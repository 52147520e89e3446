// Stand-in for the Cling API: carries out an invocation of a service's action, setting its outputs.
package org.teleal.cling.model.action;

public interface ActionExecutor {

	void execute(ActionInvocation invocation) throws ActionException;
}
