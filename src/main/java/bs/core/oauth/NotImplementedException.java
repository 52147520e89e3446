/*
 * Checked exception created with no message and no cause.
 */
package bs.core.oauth;

public class NotImplementedException extends Exception {
	private static final long serialVersionUID = -8092749959381969773L;

	public NotImplementedException() {
		super();
	}
	
}
