// Stand-in for the Cling API: writes and reads DIDL-Lite XML (containers, items, res, properties, desc).
package org.teleal.cling.support.contentdirectory;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.teleal.cling.support.model.DIDLAttribute;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.DescMeta;
import org.teleal.cling.support.model.Person;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class DIDLParser {

	public static final String DIDL_NS = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/";
	public static final String DC_NS = "http://purl.org/dc/elements/1.1/";
	public static final String UPNP_NS = DIDLObject.Property.UPNP.NAMESPACE_URI;
	public static final String DLNA_NS = DIDLObject.Property.DLNA.NAMESPACE_URI;
	private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

	public String generate(DIDLContent content) throws Exception {
		Document doc = newDocumentBuilderFactory().newDocumentBuilder().newDocument();
		Element root = doc.createElementNS(DIDL_NS, "DIDL-Lite");
		root.setAttributeNS(XMLNS_NS, "xmlns", DIDL_NS);
		root.setAttributeNS(XMLNS_NS, "xmlns:dc", DC_NS);
		root.setAttributeNS(XMLNS_NS, "xmlns:upnp", UPNP_NS);
		root.setAttributeNS(XMLNS_NS, "xmlns:dlna", DLNA_NS);
		doc.appendChild(root);
		for (Container container : content.getContainers()) {
			Element element = generateObject(doc, root, "container", container);
			if (container.getChildCount() != null) {
				element.setAttribute("childCount", container.getChildCount().toString());
			}
			element.setAttribute("searchable", container.isSearchable() ? "1" : "0");
		}
		for (Item item : content.getItems()) {
			generateObject(doc, root, "item", item);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter out = new StringWriter();
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}

	private Element generateObject(Document doc, Element parent, String name, DIDLObject object) {
		Element element = doc.createElementNS(DIDL_NS, name);
		parent.appendChild(element);
		setIfPresent(element, "id", object.getId());
		setIfPresent(element, "parentID", object.getParentID());
		element.setAttribute("restricted", object.isRestricted() ? "1" : "0");
		appendText(doc, element, DC_NS, "dc:title", object.getTitle());
		appendText(doc, element, DC_NS, "dc:creator", object.getCreator());
		if (object.getWriteStatus() != null) {
			appendText(doc, element, UPNP_NS, "upnp:writeStatus", object.getWriteStatus().name());
		}
		if (object.getClazz() != null) {
			appendText(doc, element, UPNP_NS, "upnp:class", object.getClazz().getValue());
		}
		for (DIDLObject.Property property : object.getProperties()) {
			Object value = property.getValue();
			if (value == null) {
				continue;
			}
			String prefix = property.getNamespacePrefix();
			Element p = appendText(doc, element, namespaceOf(prefix), prefix + ":" + property.getDescriptorName(),
					value instanceof Person ? ((Person) value).getName() : value.toString());
			if (value instanceof PersonWithRole && ((PersonWithRole) value).getRole() != null) {
				p.setAttribute("role", ((PersonWithRole) value).getRole());
			}
			for (Object a : property.getAttributes()) {
				DIDLObject.Property<DIDLAttribute> attribute = (DIDLObject.Property<DIDLAttribute>) a;
				DIDLAttribute attr = attribute.getValue();
				p.setAttributeNS(attr.getNamespaceURI(), attr.getPrefix() + ":" + attribute.getDescriptorName(), attr.getValue());
			}
		}
		for (Res res : object.getResources()) {
			Element r = appendText(doc, element, DIDL_NS, "res", res.getValue());
			if (res.getProtocolInfo() != null) {
				r.setAttribute("protocolInfo", res.getProtocolInfo().toString());
			}
			setIfPresent(r, "size", res.getSize());
			setIfPresent(r, "duration", res.getDuration());
			setIfPresent(r, "bitrate", res.getBitrate());
			setIfPresent(r, "resolution", res.getResolution());
		}
		for (DescMeta desc : object.getDescMetadata()) {
			Element d = doc.createElementNS(DIDL_NS, "desc");
			element.appendChild(d);
			d.setAttribute("id", desc.getId());
			setIfPresent(d, "type", desc.getType());
			setIfPresent(d, "nameSpace", desc.getNameSpace());
			if (desc.getMetadata() instanceof Document) {
				// The metadata document's root element only wraps what goes into the desc.
				NodeList nodes = ((Document) desc.getMetadata()).getDocumentElement().getChildNodes();
				for (int i = 0; i < nodes.getLength(); i++) {
					d.appendChild(doc.importNode(nodes.item(i), true));
				}
			} else if (desc.getMetadata() != null) {
				d.setTextContent(desc.getMetadata().toString());
			}
		}
		return element;
	}

	private static Element appendText(Document doc, Element parent, String ns, String name, String text) {
		if (text == null) {
			return null;
		}
		Element element = doc.createElementNS(ns, name);
		element.setTextContent(text);
		parent.appendChild(element);
		return element;
	}

	private static void setIfPresent(Element element, String name, Object value) {
		if (value != null) {
			element.setAttribute(name, value.toString());
		}
	}

	private static String namespaceOf(String prefix) {
		return "dc".equals(prefix) ? DC_NS : "dlna".equals(prefix) ? DLNA_NS : UPNP_NS;
	}

	public DIDLContent parse(String xml) throws Exception {
		DocumentBuilder builder = newDocumentBuilderFactory().newDocumentBuilder();
		// Malformed XML is thrown, not also printed.
		builder.setErrorHandler(new DefaultHandler());
		Document doc = builder.parse(new InputSource(new StringReader(xml)));
		DIDLContent content = new DIDLContent();
		for (Element element : children(doc.getDocumentElement())) {
			if ("container".equals(name(element))) {
				content.addContainer((Container) parseObject(element, new Container()));
			} else if ("item".equals(name(element))) {
				String clazz = childText(element, "class");
				content.addItem((Item) parseObject(element, newItem(clazz == null ? "" : clazz)));
			}
		}
		return content;
	}

	private static Item newItem(String clazz) {
		if (clazz.startsWith(MusicTrack.CLASS.getValue())) {
			return new MusicTrack();
		} else if (clazz.startsWith(AudioItem.CLASS.getValue())) {
			return new AudioItem();
		} else if (clazz.startsWith(VideoItem.CLASS.getValue())) {
			return new VideoItem();
		} else if (clazz.startsWith(ImageItem.CLASS.getValue())) {
			return new ImageItem();
		}
		return new Item();
	}

	private DIDLObject parseObject(Element element, DIDLObject object) throws Exception {
		object.setId(element.getAttribute("id"));
		object.setParentID(element.getAttribute("parentID"));
		String restricted = element.getAttribute("restricted");
		object.setRestricted("1".equals(restricted) || "true".equalsIgnoreCase(restricted));
		if (object instanceof Container) {
			Container container = (Container) object;
			if (element.hasAttribute("childCount")) {
				container.setChildCount(Integer.valueOf(element.getAttribute("childCount")));
			}
			container.setSearchable("1".equals(element.getAttribute("searchable")) || "true".equalsIgnoreCase(element.getAttribute("searchable")));
		}
		// Only title, creator, class, writeStatus, album, artist, genre, director, albumArtURI,
		// res and desc children are read here, and any other element, such as dc:date, is dropped.
		// Cling's parser maps many more DIDL properties.
		for (Element child : children(element)) {
			String name = name(child);
			String text = child.getTextContent();
			if ("title".equals(name)) {
				object.setTitle(text);
			} else if ("creator".equals(name)) {
				object.setCreator(text);
			} else if ("class".equals(name)) {
				object.setClazz(new DIDLObject.Class(text.trim()));
			} else if ("writeStatus".equals(name)) {
				object.setWriteStatus(WriteStatus.valueOf(text.trim()));
			} else if ("album".equals(name)) {
				object.addProperty(new DIDLObject.Property.UPNP.ALBUM(text));
			} else if ("artist".equals(name)) {
				object.addProperty(new DIDLObject.Property.UPNP.ARTIST(new PersonWithRole(text, child.hasAttribute("role") ? child.getAttribute("role") : null)));
			} else if ("genre".equals(name)) {
				object.addProperty(new DIDLObject.Property.UPNP.GENRE(text));
			} else if ("director".equals(name)) {
				object.addProperty(new DIDLObject.Property.UPNP.DIRECTOR(new Person(text)));
			} else if ("albumArtURI".equals(name)) {
				DIDLObject.Property<URI> art = new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(text.trim()));
				NamedNodeMap attributes = child.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					Attr attr = (Attr) attributes.item(i);
					if ("profileID".equals(name(attr))) {
						art.addAttribute(new DIDLObject.Property.DLNA.PROFILE_ID(new DIDLAttribute(attr.getNamespaceURI(), attr.getPrefix(), attr.getValue())));
					}
				}
				object.addProperty(art);
			} else if ("res".equals(name)) {
				object.addResource(parseRes(child, text.trim()));
			} else if ("desc".equals(name)) {
				object.getDescMetadata().add(parseDesc(child));
			}
		}
		return object;
	}

	private static Res parseRes(Element element, String value) {
		Res res = new Res();
		res.setValue(value);
		if (element.hasAttribute("protocolInfo")) {
			res.setProtocolInfo(new ProtocolInfo(element.getAttribute("protocolInfo")));
		}
		if (element.hasAttribute("size")) {
			res.setSize(Long.valueOf(element.getAttribute("size")));
		}
		if (element.hasAttribute("duration")) {
			res.setDuration(element.getAttribute("duration"));
		}
		if (element.hasAttribute("bitrate")) {
			res.setBitrate(Long.valueOf(element.getAttribute("bitrate")));
		}
		if (element.hasAttribute("resolution")) {
			res.setResolution(element.getAttribute("resolution"));
		}
		return res;
	}

	private static DescMeta<Document> parseDesc(Element element) throws Exception {
		DescMeta<Document> desc = new DescMeta<Document>();
		desc.setId(element.getAttribute("id"));
		if (element.hasAttribute("type")) {
			desc.setType(element.getAttribute("type"));
		}
		if (element.hasAttribute("nameSpace")) {
			desc.setNameSpace(URI.create(element.getAttribute("nameSpace")));
		}
		Document metadata = newDocumentBuilderFactory().newDocumentBuilder().newDocument();
		Element wrapper = metadata.createElement("desc-wrapper");
		metadata.appendChild(wrapper);
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			wrapper.appendChild(metadata.importNode(nodes.item(i), true));
		}
		desc.setMetadata(metadata);
		return desc;
	}

	private static java.util.List<Element> children(Element parent) {
		java.util.List<Element> list = new java.util.ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	private static String childText(Element parent, String name) {
		for (Element child : children(parent)) {
			if (name.equals(name(child))) {
				return child.getTextContent().trim();
			}
		}
		return null;
	}

	private static String name(Node node) {
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory;
	}
}
