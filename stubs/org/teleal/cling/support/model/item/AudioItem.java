// Stand-in for the Cling API: a DIDL-Lite audio item.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

public class AudioItem extends Item {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.audioItem");

	public AudioItem() {
		setClazz(CLASS);
	}

	public AudioItem(String id, String parentID, String title, String creator, Res... resources) {
		super(id, parentID, title, creator, CLASS, resources);
	}
}
