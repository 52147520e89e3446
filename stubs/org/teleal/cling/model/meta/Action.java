// Stand-in for the Cling API: an action of a service and its arguments.
package org.teleal.cling.model.meta;

public class Action {

	private final String name;
	private final ActionArgument[] arguments;
	private Service service;

	public Action(String name, ActionArgument[] arguments) {
		this.name = name;
		this.arguments = arguments;
	}

	public String getName() {
		return name;
	}

	public ActionArgument[] getArguments() {
		return arguments;
	}

	public ActionArgument getArgument(String name) {
		for (ActionArgument argument : arguments) {
			if (argument.getName().equals(name)) {
				return argument;
			}
		}
		return null;
	}

	public Service getService() {
		return service;
	}

	void setService(Service service) {
		this.service = service;
	}
}
