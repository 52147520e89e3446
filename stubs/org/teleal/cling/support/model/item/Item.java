// Stand-in for the Cling API: a DIDL-Lite item.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

public class Item extends DIDLObject {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item");

	public Item() {
		setClazz(CLASS);
	}

	public Item(String id, String parentID, String title, String creator, DIDLObject.Class clazz, Res... resources) {
		super(id, parentID, title, creator, clazz, resources);
	}
}
