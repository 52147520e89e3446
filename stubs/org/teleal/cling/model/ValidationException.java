// Stand-in for the Cling API: a device or service description that is not complete.
package org.teleal.cling.model;

public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
