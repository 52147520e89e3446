/*
 * Defines what any playable entry exposes: title, duration, file path, MIME type, queue order,
 * album link, extra headers, media and subtitle URIs, art, size and type checks. PersistenceUtil
 * reads these getters to build queue rows, and isAudio decides whether a song's artist and year
 * are written too.
 */
package eu.soltara.mediacast.model;

import bs.core.model.Pojo;

public interface IPlayable extends Pojo {
    String getTitle();

    void setTitle(String title);

    int getDuration();

    void setDuration(int duration);

    String getFilePath();

    void setFilePath(String filePath);

    String getMime();

    void setMime(String mime);

    long getOrder();

    void setOrder(long order);

    int getAlbumId();

    void setAlbumId(int albumId);

    String getAlbumName();

    void setAlbumName(String albumName);

    String getHeadersExtra();

    void setHeadersExtra(String headersExtra);

    String getMediaUri();

    void setMediaUri(String mediaUri);

    String getSubtitleUri();

    void setSubtitleUri(String subtitleUri);

    String getArt();

    void setArt(String art);

    long getSize();

    void setSize(long size);

    boolean isAudio();

    boolean isVideo();

    boolean isLocalFile();

    boolean isImage();

}
