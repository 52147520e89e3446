// Stand-in for the Cling API: a DIDL-Lite container (a folder), with its child count.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class Container extends DIDLObject {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.container");

	private Integer childCount;
	private boolean searchable;

	public Container() {
		setClazz(CLASS);
	}

	public Integer getChildCount() {
		return childCount;
	}

	public void setChildCount(Integer childCount) {
		this.childCount = childCount;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}
}
