// Stand-in for the Cling API: the value of one argument of an action invocation.
package org.teleal.cling.model.action;

import org.teleal.cling.model.meta.ActionArgument;

public class ActionArgumentValue {

	private final ActionArgument argument;
	private final Object value;

	public ActionArgumentValue(ActionArgument argument, Object value) {
		this.argument = argument;
		this.value = value;
	}

	public ActionArgument getArgument() {
		return argument;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value == null ? "" : value.toString();
	}
}
