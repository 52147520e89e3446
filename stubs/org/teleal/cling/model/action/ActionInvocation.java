// Stand-in for the Cling API: one call of an action, with its input and output argument values.
package org.teleal.cling.model.action;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.types.InvalidValueException;

public class ActionInvocation {

	private final Action action;
	private final Map<String, ActionArgumentValue> input = new LinkedHashMap<String, ActionArgumentValue>();
	private final Map<String, ActionArgumentValue> output = new LinkedHashMap<String, ActionArgumentValue>();
	private volatile ActionException failure;

	public ActionInvocation(Action action) {
		if (action == null) {
			throw new IllegalArgumentException("Action can't be null");
		}
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	public void setInput(String argumentName, Object value) throws InvalidValueException {
		ActionArgument argument = argument(argumentName, ActionArgument.Direction.IN);
		// This stub only rejects non-whole numbers for integer types and negative numbers for
		// unsigned ones; Cling checks the value against every UPnP datatype, including each
		// integer size's range.
		argument.validate(value);
		input.put(argumentName, new ActionArgumentValue(argument, value));
	}

	public ActionArgumentValue getInput(String argumentName) {
		return input.get(argumentName);
	}

	public ActionArgumentValue[] getInput() {
		return input.values().toArray(new ActionArgumentValue[0]);
	}

	public void setOutput(String argumentName, Object value) {
		output.put(argumentName, new ActionArgumentValue(argument(argumentName, ActionArgument.Direction.OUT), value));
	}

	public ActionArgumentValue getOutput(String argumentName) {
		return output.get(argumentName);
	}

	/**
	 * The output values set, in the order the action declares its output arguments.
	 */
	public ActionArgumentValue[] getOutput() {
		List<ActionArgumentValue> values = new ArrayList<ActionArgumentValue>();
		for (ActionArgument argument : action.getArguments()) {
			if (output.containsKey(argument.getName())) {
				values.add(output.get(argument.getName()));
			}
		}
		return values.toArray(new ActionArgumentValue[0]);
	}

	public ActionException getFailure() {
		return failure;
	}

	public void setFailure(ActionException failure) {
		this.failure = failure;
	}

	private ActionArgument argument(String name, ActionArgument.Direction direction) {
		ActionArgument argument = action.getArgument(name);
		if (argument == null || argument.getDirection() != direction) {
			throw new IllegalArgumentException("No " + direction + " argument " + name + " in action " + action.getName());
		}
		return argument;
	}
}
