/*
 * Holds the fields of one media item with getters and setters, and classifies it. isAudio, isVideo
 * and isImage test the prefix of the MIME type, and isLocalFile tests the scheme of the media URI.
 * Subclasses add the fields of their own kind.
 */
package eu.soltara.mediacast.model;

/**
 * A media-store row (song, video, image or file). The kind follows the MIME type; a media URI that
 * is not http(s) marks a file on the device.
 */
public abstract class Media implements IMedia {
    private Long id;
    private String title;
    private String displayName;
    private int duration;
    private String filePath;
    /**
     * Read by the isAudio, isVideo and isImage tests; a null MIME type makes all three false.
     */
    private String mime;
    private long order;
    private int albumId;
    private String albumName;
    private String headersExtra;
    /**
     * Read by isLocalFile; a null URI counts as not local.
     */
    private String mediaUri;
    private String subtitleUri;
    private String art;
    private long size;
    private String resolution;
    private int width;
    private int height;
    private int dateAdded;
    private int dateModified;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getHeadersExtra() {
        return headersExtra;
    }

    public void setHeadersExtra(String headersExtra) {
        this.headersExtra = headersExtra;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri;
    }

    public String getSubtitleUri() {
        return subtitleUri;
    }

    public void setSubtitleUri(String subtitleUri) {
        this.subtitleUri = subtitleUri;
    }

    public String getArt() {
        return art;
    }

    public void setArt(String art) {
        this.art = art;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(int dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getDateModified() {
        return dateModified;
    }

    public void setDateModified(int dateModified) {
        this.dateModified = dateModified;
    }

    public boolean isAudio() {
        // A case-sensitive prefix match: "audio/mpeg" is audio, but "Audio/mpeg" is not.
        return mime != null && mime.startsWith("audio/");
    }

    public boolean isVideo() {
        return mime != null && mime.startsWith("video/");
    }

    public boolean isImage() {
        return mime != null && mime.startsWith("image/");
    }

    public boolean isLocalFile() {
        String uri = mediaUri == null ? null : mediaUri.toLowerCase();
        return uri != null && !uri.startsWith("http:/") && !uri.startsWith("https:/");
    }
}
