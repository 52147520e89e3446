/*
 * Describes an entry found in the local file system, tagged with one of the TYPE_ codes. The type
 * predicates read that code instead of the MIME type, and a TYPE_NONE entry is checked on disk to
 * see if it is a folder.
 */
package eu.soltara.mediacast.model;

import bs.core.model.Pojo;

import java.io.File;

public class LocalFile extends Media implements Pojo {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_PLAYLIST = 4;
    private Long id;

    private int parent;

    private int mediaType = TYPE_NONE;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public boolean isPlayable() {
        return isVideo() || isAudio();
    }

    /**
     * Only a TYPE_NONE entry touches the file system, so a typed entry is never reported as a
     * directory; getFilePath must then be non-null, as File rejects a null path.
     */
    public boolean isDirectory() {
        boolean isDirectory = false;
        if (this.mediaType == TYPE_NONE)
        {
            File folder = new File(getFilePath());
            isDirectory = folder.isDirectory();
        }
        return isDirectory;
    }

    @Override
    public boolean isVideo() {
        return this.mediaType == TYPE_VIDEO;
    }

    @Override
    public boolean isAudio() {
        return this.mediaType == TYPE_AUDIO;
    }

    @Override
    public boolean isImage() {
        return this.mediaType == TYPE_IMAGE;
    }
}
