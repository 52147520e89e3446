/*
 * Holds a playlist's id, name, art and date added, and can be written to a Parcel and read back
 * through CREATOR.
 */
package eu.soltara.mediacast.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media-store playlist. Parcelable so that dialogs can carry it in their arguments.
 */
public class PlayList implements Parcelable {
    /**
     * Required by Parcelable; it rebuilds a PlayList through the private Parcel constructor.
     */
    public static final Parcelable.Creator<PlayList> CREATOR = new Parcelable.Creator<PlayList>() {
        @Override
        public PlayList createFromParcel(Parcel source) {
            return new PlayList(source);
        }

        @Override
        public PlayList[] newArray(int size) {
            return new PlayList[size];
        }
    };

    private Long id;
    private String name;
    private String art;
    private int dateAdded;

    public PlayList() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, so adding a field means
     * changing both methods in step.
     */
    private PlayList(Parcel in) {
        // readValue pairs with writeValue, which also carries a null id.
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        art = in.readString();
        dateAdded = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(art);
        dest.writeInt(dateAdded);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArt() {
        return art;
    }

    public void setArt(String art) {
        this.art = art;
    }

    public int getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(int dateAdded) {
        this.dateAdded = dateAdded;
    }
}
