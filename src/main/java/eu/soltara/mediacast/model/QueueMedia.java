/*
 * Maps one play-queue row to the ORMLite table "queue", and the same object also travels as a
 * Parcelable. The annotated fields are the columns, and the Parcel constructor and writeToParcel
 * copy the same eighteen fields in the same order. isAudio, isVideo, isImage and isLocalFile
 * classify the entry from its MIME type and media URI.
 */
package eu.soltara.mediacast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A row of the play queue (table "queue"). Rows of local media keep the media-store id as _id;
 * permanent=1 marks rows the user added, which a new play keeps.
 */
@DatabaseTable(tableName = "queue")
public class QueueMedia implements ISong, Parcelable {

    /**
     * With generatedId, ORMLite lets the database assign this key when a row is created.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private Long id;
    /**
     * An int flag rather than a boolean, stored in the column permanent.
     */
    @DatabaseField(columnName = "permanent")
    private int permanent;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "album_id")
    private int albumId;
    @DatabaseField(columnName = "album")
    private String albumName;
    @DatabaseField(columnName = "artist_id")
    private int artistId;
    @DatabaseField(columnName = "artist")
    private String artistName;
    @DatabaseField(columnName = "duration")
    private int duration;
    @DatabaseField(columnName = "year")
    private int year;
    /**
     * The column _data holds the file path.
     */
    @DatabaseField(columnName = "_data")
    private String filePath;
    @DatabaseField(columnName = "date_added")
    private long dateAdded;
    /**
     * Stored as orderIdx; a column named order would clash with the SQL keyword ORDER.
     */
    @DatabaseField(columnName = "orderIdx")
    private long order;
    @DatabaseField(columnName = "mime")
    private String mime;
    /**
     * LONG_STRING stores the value as long text rather than a width-limited string, so long URIs
     * fit.
     */
    @DatabaseField(columnName = "mediaUri", dataType = DataType.LONG_STRING)
    private String mediaUri;
    /**
     * The column is named header_etra; changing the name here changes which column is read and
     * written.
     */
    @DatabaseField(columnName = "header_etra", dataType = DataType.LONG_STRING)
    private String headersExtra;
    /**
     * Stored with a width of 400, unlike the long-text URI columns around it.
     */
    @DatabaseField(columnName = "subtitleUri", width = 400)
    private String subtitleUri;
    @DatabaseField(columnName = "size")
    private long size;
    @DatabaseField(columnName = "art", dataType = DataType.LONG_STRING)
    private String art;

    /**
     * ORMLite builds rows through this no-argument constructor before it fills the fields.
     */
    public QueueMedia() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. A new field must be added to both
     * at the same place, or every later field is read from the wrong spot.
     */
    public QueueMedia(Parcel in) {
        // readValue pairs with writeValue, so a null id survives the trip.
        id = (Long) in.readValue(Long.class.getClassLoader());
        permanent = in.readInt();
        title = in.readString();
        albumId = in.readInt();
        albumName = in.readString();
        artistId = in.readInt();
        artistName = in.readString();
        duration = in.readInt();
        year = in.readInt();
        filePath = in.readString();
        dateAdded = in.readLong();
        order = in.readLong();
        mime = in.readString();
        mediaUri = in.readString();
        headersExtra = in.readString();
        subtitleUri = in.readString();
        size = in.readLong();
        art = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the id because it is a Long that may be null; the primitive
        // fields use writeInt and writeLong.
        dest.writeValue(id);
        dest.writeInt(permanent);
        dest.writeString(title);
        dest.writeInt(albumId);
        dest.writeString(albumName);
        dest.writeInt(artistId);
        dest.writeString(artistName);
        dest.writeInt(duration);
        dest.writeInt(year);
        dest.writeString(filePath);
        dest.writeLong(dateAdded);
        dest.writeLong(order);
        dest.writeString(mime);
        dest.writeString(mediaUri);
        dest.writeString(headersExtra);
        dest.writeString(subtitleUri);
        dest.writeLong(size);
        dest.writeString(art);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable; the framework calls createFromParcel to rebuild a QueueMedia.
     */
    public static final Parcelable.Creator<QueueMedia> CREATOR = new Parcelable.Creator<QueueMedia>() {
        @Override
        public QueueMedia createFromParcel(Parcel in) {
            return new QueueMedia(in);
        }

        @Override
        public QueueMedia[] newArray(int size) {
            return new QueueMedia[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPermanent() {
        return permanent;
    }

    public void setPermanent(int permanent) {
        this.permanent = permanent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri;
    }

    public String getHeadersExtra() {
        return headersExtra;
    }

    public void setHeadersExtra(String headersExtra) {
        this.headersExtra = headersExtra;
    }

    public String getSubtitleUri() {
        return subtitleUri;
    }

    public void setSubtitleUri(String subtitleUri) {
        this.subtitleUri = subtitleUri;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getArt() {
        return art;
    }

    public void setArt(String art) {
        this.art = art;
    }

    public boolean isAudio() {
        // The same tests as in Media: a case-sensitive MIME prefix match, which is false for a
        // null MIME type.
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
