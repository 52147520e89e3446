// Stand-in for the Cling API: an argument of an action, with its UPnP datatype (string, ui4, i4 ...).
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.InvalidValueException;

public class ActionArgument {

	public enum Direction {
		IN, OUT
	}

	private final String name;
	private final String datatype;
	private final Direction direction;

	public ActionArgument(String name, String datatype, Direction direction) {
		this.name = name;
		this.datatype = datatype;
		this.direction = direction;
	}

	public String getName() {
		return name;
	}

	public Direction getDirection() {
		return direction;
	}

	/**
	 * Integer datatypes (ui1..ui4, i1..i4, int) take only whole numbers, the unsigned ones no
	 * negative ones; the others take any value.
	 */
	public void validate(Object value) throws InvalidValueException {
		if (value == null || !(datatype.startsWith("ui") || datatype.startsWith("i"))) {
			return;
		}
		try {
			long number = Long.parseLong(value.toString().trim());
			if (number < 0 && datatype.startsWith("ui")) {
				throw new InvalidValueException("Negative value " + value + " for " + datatype + " argument " + name);
			}
		} catch (NumberFormatException e) {
			throw new InvalidValueException("Not a " + datatype + " value for argument " + name + ": " + value);
		}
	}
}
