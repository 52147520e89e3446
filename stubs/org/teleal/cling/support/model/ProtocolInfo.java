// Stand-in for the Cling API: a res protocolInfo, "protocol:network:contentFormat:additionalInfo".
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class ProtocolInfo {

	private final String protocol;
	private final String network;
	private final String contentFormat;
	private final String additionalInfo;

	public ProtocolInfo(String s) {
		// The limit of 4 keeps colons in additionalInfo; Cling rejects such strings.
		String[] parts = s.trim().split(":", 4);
		if (parts.length != 4) {
			throw new IllegalArgumentException("Not a protocolInfo: " + s);
		}
		protocol = parts[0];
		network = parts[1];
		contentFormat = parts[2];
		additionalInfo = parts[3];
	}

	public ProtocolInfo(MimeType mimeType) {
		protocol = "http-get";
		network = "*";
		contentFormat = mimeType.toString();
		additionalInfo = "*";
	}

	public String getProtocol() {
		return protocol;
	}

	@Override
	public String toString() {
		return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
	}
}
