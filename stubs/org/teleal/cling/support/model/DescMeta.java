// Stand-in for the Cling API: a DIDL desc block, metadata of another namespace (M is an org.w3c.dom.Document
// whose root element wraps the desc content).
package org.teleal.cling.support.model;

import java.net.URI;

public class DescMeta<M> {

	private String id;
	private String type;
	private URI nameSpace;
	private M metadata;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public URI getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(URI nameSpace) {
		this.nameSpace = nameSpace;
	}

	public M getMetadata() {
		return metadata;
	}

	public void setMetadata(M metadata) {
		this.metadata = metadata;
	}
}
