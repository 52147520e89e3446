/*
 * Simple XML binds the parts of a DIDL-Lite item that the app reads onto this tree: the item, its
 * desc with subtitle entries, and each res element with its attribute and text. Every binding is
 * optional, so a missing element or attribute leaves its field null rather than failing the parse.
 * Callers must check the lists for null as well as the strings.
 */
package eu.soltara.mediacast.model.dlna;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * An item or container of a DIDL-Lite reply: its id, its upnp:class, its res entries and the
 * subtitles a desc element names. Elements and attributes not mapped here are skipped.
 */
@Root(strict = false)
public class DidlItem {

    @Attribute(required = false)
    private String id;

    /**
     * Read from the element named class, a name no Java field can take. It holds the upnp:class
     * text, such as object.item.videoItem.
     */
    @Element(name = "class", required = false)
    private String type;

    @Element(required = false)
    private Desc desc;

    /**
     * inline means the res elements sit directly under the item with no wrapping element. The list
     * is null, not empty, when the item has none.
     */
    @ElementList(entry = "res", inline = true, required = false)
    private List<Path> res;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Desc getDesc() {
        return desc;
    }

    public List<Path> getRes() {
        return res;
    }

    @Root(strict = false)
    public static class Desc {
        /**
         * Inline like res: each subtitle element under desc becomes one entry, and the list is
         * null when there are none.
         */
        @ElementList(entry = "subtitle", inline = true, required = false)
        private List<Subtitle> subtitle;

        public List<Subtitle> getSubtitle() {
            return subtitle;
        }

        @Root(strict = false)
        public static class Subtitle {
            @Attribute(name = "subtitleFileType", required = false)
            private String subtitleFileType;
            @Text(required = false)
            private String value;

            public String getSubtitleFileType() {
                return subtitleFileType;
            }

            public String getValue() {
                return value;
            }
        }
    }

    @Root(strict = false)
    public static class Path {
        /**
         * The protocolInfo attribute as the server sends it. The element's text, the resource's
         * address, is read into value.
         */
        @Attribute(required = false)
        private String protocolInfo;
        @Text(required = false)
        private String value;

        public String getProtocolInfo() {
            return protocolInfo;
        }

        public String getValue() {
            return value;
        }
    }
}
