// Stand-in for the Cling API: a DIDL-Lite music track, with upnp:album and upnp:artist.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;

public class MusicTrack extends AudioItem {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.audioItem.musicTrack");

	public MusicTrack() {
		setClazz(CLASS);
	}

	public MusicTrack(String id, String parentID, String title, String creator, String album, String artist, Res... resources) {
		this(id, parentID, title, creator, album, artist == null ? null : new PersonWithRole(artist), resources);
	}

	public MusicTrack(String id, String parentID, String title, String creator, String album, PersonWithRole artist, Res... resources) {
		super(id, parentID, title, creator, resources);
		setClazz(CLASS);
		if (album != null) {
			addProperty(new DIDLObject.Property.UPNP.ALBUM(album));
		}
		if (artist != null) {
			addProperty(new DIDLObject.Property.UPNP.ARTIST(artist));
		}
	}

	public String getAlbum() {
		return (String) getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM.class);
	}

	public PersonWithRole getFirstArtist() {
		return (PersonWithRole) getFirstPropertyValue(DIDLObject.Property.UPNP.ARTIST.class);
	}
}
