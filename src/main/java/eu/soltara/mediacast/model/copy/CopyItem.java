package eu.soltara.mediacast.model.copy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A file or folder of the Copy cloud, read from its REST JSON. A folder lists its children.
 * headersExtra is not in the JSON: the app sets it to the header that playback must send.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CopyItem implements Serializable {
    private String id;
    private String name;
    private String path;
    private String type;
    @JsonProperty("mime_type")
    private String mime;
    private String url;
    private long size;
    private String headersExtra;
    private List<CopyItem> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMime() {
        return mime;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public String getHeadersExtra() {
        return headersExtra;
    }

    public void setHeadersExtra(String headersExtra) {
        this.headersExtra = headersExtra;
    }

    public List<CopyItem> getChildren() {
        return children;
    }
}
