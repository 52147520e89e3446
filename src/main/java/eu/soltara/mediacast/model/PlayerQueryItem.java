/*
 * Carries one play request (position, sort order, type, MIME type and media URI) and can be
 * written to a Parcel and rebuilt through CREATOR. The fields are set one by one through setters,
 * and nothing here checks them.
 */
package eu.soltara.mediacast.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the player is asked to play: the query type, the position in its cursor, the sort order,
 * and the MIME type and URI of the item. Sent to MediaService as an intent extra.
 */
public class PlayerQueryItem implements Parcelable {
    public static final Parcelable.Creator<PlayerQueryItem> CREATOR = new Parcelable.Creator<PlayerQueryItem>() {
        @Override
        public PlayerQueryItem createFromParcel(Parcel source) {
            return new PlayerQueryItem(source);
        }

        @Override
        public PlayerQueryItem[] newArray(int size) {
            return new PlayerQueryItem[size];
        }
    };

    /**
     * A plain int, so an item built with the no-arg constructor has position 0 and type 0 until
     * they are set.
     */
    private int position;
    private String sortOrder;
    private int type;
    private String mime;
    private String mediaUri;

    public PlayerQueryItem() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: position, sortOrder, type, mime,
     * mediaUri. Both methods must change together, or every later field is read from the wrong
     * place.
     */
    private PlayerQueryItem(Parcel in) {
        position = in.readInt();
        sortOrder = in.readString();
        type = in.readInt();
        mime = in.readString();
        mediaUri = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings may be null, since writeString and readString carry null through.
        dest.writeInt(position);
        dest.writeString(sortOrder);
        dest.writeInt(type);
        dest.writeString(mime);
        dest.writeString(mediaUri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
}
