// Stand-in for the Cling API: a unique device name, written "uuid:" + identifier.
package org.teleal.cling.model.types;

public class UDN {

	public static final String PREFIX = "uuid:";

	private final String identifierString;

	public UDN(String identifierString) {
		this.identifierString = identifierString;
	}

	public static UDN valueOf(String udnString) {
		return new UDN(udnString.startsWith(PREFIX) ? udnString.substring(PREFIX.length()) : udnString);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDN && identifierString.equals(((UDN) o).identifierString);
	}

	@Override
	public int hashCode() {
		return identifierString.hashCode();
	}

	@Override
	public String toString() {
		return PREFIX + identifierString;
	}
}
