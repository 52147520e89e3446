// Stand-in for the Cling API: the upnp:writeStatus of a DIDL object.
package org.teleal.cling.support.model;

public enum WriteStatus {
	UNKNOWN, WRITABLE, PROTECTED, NOT_WRITABLE, MIXED
}
