// Stand-in for the Cling API: a ContentDirectory action error.
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.model.action.ActionException;

public class ContentDirectoryException extends ActionException {

	public ContentDirectoryException(int errorCode, String message) {
		super(errorCode, message);
	}

	public ContentDirectoryException(ContentDirectoryErrorCode errorCode, String message) {
		super(errorCode.getCode(), errorCode.getDescription() + ". " + message + ".");
	}
}
