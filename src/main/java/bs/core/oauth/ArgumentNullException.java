/*
 * Checked exception whose message names the missing argument.
 */
package bs.core.oauth;

public class ArgumentNullException extends Exception {
	private static final long serialVersionUID = 3742604807957440619L;

	public ArgumentNullException(String propName) {
	  super(propName);
    }
}
