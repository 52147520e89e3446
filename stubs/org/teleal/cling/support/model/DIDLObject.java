// Stand-in for the Cling API: a DIDL-Lite object (container or item), its resources, properties and desc blocks.
package org.teleal.cling.support.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {

	private String id;
	private String parentID;
	private String title;
	private String creator;
	private boolean restricted = true;
	private WriteStatus writeStatus;
	private Class clazz;
	private List<Res> resources = new ArrayList<Res>();
	private List<Property> properties = new ArrayList<Property>();
	private List<DescMeta> descMetadata = new ArrayList<DescMeta>();

	protected DIDLObject() {
	}

	protected DIDLObject(String id, String parentID, String title, String creator, Class clazz, Res[] resources) {
		this.id = id;
		this.parentID = parentID;
		this.title = title;
		this.creator = creator;
		this.clazz = clazz;
		for (Res res : resources) {
			this.resources.add(res);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public WriteStatus getWriteStatus() {
		return writeStatus;
	}

	public void setWriteStatus(WriteStatus writeStatus) {
		this.writeStatus = writeStatus;
	}

	public Class getClazz() {
		return clazz;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}

	public List<Res> getResources() {
		return resources;
	}

	public void addResource(Res res) {
		resources.add(res);
	}

	public Res getFirstResource() {
		return resources.isEmpty() ? null : resources.get(0);
	}

	public List<Property> getProperties() {
		return properties;
	}

	public Property[] getProperties(java.lang.Class<? extends Property> propertyClass) {
		List<Property> list = new ArrayList<Property>();
		for (Property property : properties) {
			if (propertyClass.isInstance(property)) {
				list.add(property);
			}
		}
		return list.toArray(new Property[0]);
	}

	public Object getFirstPropertyValue(java.lang.Class<? extends Property> propertyClass) {
		Property[] found = getProperties(propertyClass);
		return found.length > 0 ? found[0].getValue() : null;
	}

	public void addProperty(Property property) {
		properties.add(property);
	}

	public List<DescMeta> getDescMetadata() {
		return descMetadata;
	}

	public void setDescMetadata(List<DescMeta> descMetadata) {
		this.descMetadata = descMetadata;
	}

	/**
	 * The upnp:class of an object, such as "object.item.audioItem.musicTrack".
	 */
	public static class Class {

		private final String value;

		public Class(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Class && value.equals(((Class) o).value);
		}

		@Override
		public int hashCode() {
			return value.hashCode();
		}
	}

	/**
	 * A metadata element of a namespace (dc, upnp, dlna), such as upnp:album, with the attributes
	 * it carries.
	 */
	public abstract static class Property<V> {

		private V value;
		private final String descriptorName;
		private final String namespacePrefix;
		private final List<Property<DIDLAttribute>> attributes = new ArrayList<Property<DIDLAttribute>>();

		protected Property(V value, String descriptorName, String namespacePrefix) {
			this.value = value;
			this.descriptorName = descriptorName;
			this.namespacePrefix = namespacePrefix;
		}

		public V getValue() {
			return value;
		}

		public void setValue(V value) {
			this.value = value;
		}

		public String getDescriptorName() {
			return descriptorName;
		}

		public String getNamespacePrefix() {
			return namespacePrefix;
		}

		public void addAttribute(Property<DIDLAttribute> attribute) {
			attributes.add(attribute);
		}

		public List<Property<DIDLAttribute>> getAttributes() {
			return attributes;
		}

		public static class UPNP {

			public static final String NAMESPACE_URI = "urn:schemas-upnp-org:metadata-1-0/upnp/";

			public static class ALBUM extends Property<String> {
				public ALBUM(String value) {
					super(value, "album", "upnp");
				}
			}

			public static class ARTIST extends Property<PersonWithRole> {
				public ARTIST(PersonWithRole value) {
					super(value, "artist", "upnp");
				}
			}

			public static class GENRE extends Property<String> {
				public GENRE(String value) {
					super(value, "genre", "upnp");
				}
			}

			public static class DIRECTOR extends Property<Person> {
				public DIRECTOR(Person value) {
					super(value, "director", "upnp");
				}
			}

			public static class ALBUM_ART_URI extends Property<URI> {
				public ALBUM_ART_URI(URI value) {
					super(value, "albumArtURI", "upnp");
				}
			}
		}

		public static class DLNA {

			public static final String NAMESPACE_URI = "urn:schemas-dlna-org:metadata-1-0/";

			public static class PROFILE_ID extends Property<DIDLAttribute> {
				public PROFILE_ID(DIDLAttribute value) {
					super(value, "profileID", "dlna");
				}
			}
		}
	}
}
