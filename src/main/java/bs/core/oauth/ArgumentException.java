/*
 * Checked exception whose message names the rejected argument.
 */
package bs.core.oauth;

public class ArgumentException extends Exception {
	private static final long serialVersionUID = 3843262733367866132L;

	public ArgumentException(String propName) {
		super(propName);
	}  
	
	
	
}
