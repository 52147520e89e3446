/*
 * Maps a DIDL-Lite XML document through Simple XML annotations: each inline item element becomes a
 * DidlItem in the file list and each container element one in the folder list, while unknown
 * elements are ignored.
 */
package eu.soltara.mediacast.model.dlna;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "DIDL-Lite", strict = false)
public class DidlLiteResponse {

    /**
     * Optional, so a response with no item elements leaves this list null rather than empty.
     */
    @ElementList(entry = "item", inline = true, required = false)
    private List<DidlItem> fileList;

    @ElementList(entry = "container", inline = true, required = false)
    private List<DidlItem> folderList;

    public List<DidlItem> getFolderList() {
        return folderList;
    }

    public void setFolderList(List<DidlItem> folderList) {
        this.folderList = folderList;
    }

    public List<DidlItem> getFileList() {
        return fileList;
    }

    public void setFileList(List<DidlItem> fileList) {
        this.fileList = fileList;
    }
}
