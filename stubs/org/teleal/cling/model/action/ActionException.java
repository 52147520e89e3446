// Stand-in for the Cling API: a UPnP error (code and description) returned by an action.
package org.teleal.cling.model.action;

public class ActionException extends Exception {

	private final int errorCode;

	public ActionException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
