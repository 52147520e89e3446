// Stand-in for the Cling API: a value that does not fit an action argument's datatype.
package org.teleal.cling.model.types;

public class InvalidValueException extends Exception {

	public InvalidValueException(String message) {
		super(message);
	}
}
