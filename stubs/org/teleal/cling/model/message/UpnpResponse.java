// Stand-in for the Cling API: the status line of the reply to an action request.
package org.teleal.cling.model.message;

public class UpnpResponse {

	private final int statusCode;
	private final String statusMessage;

	public UpnpResponse(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseDetails() {
		return statusCode + " " + statusMessage;
	}

	@Override
	public String toString() {
		return getResponseDetails();
	}
}
