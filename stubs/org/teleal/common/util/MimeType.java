// Stand-in for the Cling API (org.teleal.common.util.MimeType): a type/subtype pair.
package org.teleal.common.util;

public class MimeType {

	private final String type;
	private final String subtype;

	public MimeType(String type, String subtype) {
		this.type = type;
		this.subtype = subtype;
	}

	public String getType() {
		return type;
	}

	public static MimeType valueOf(String s) {
		int i = s.indexOf('/');
		// Unlike Cling, ';' parameters stay in this stub's subtype.
		return i < 0 ? new MimeType(s, "*") : new MimeType(s.substring(0, i), s.substring(i + 1));
	}

	@Override
	public String toString() {
		return type + "/" + subtype;
	}
}
