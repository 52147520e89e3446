/*
 * Extends a queue entry with play history, stored by ORMLite in recent_media and passable between
 * Android components as a Parcelable. It records when the item was last played, the position
 * reached, a play count, and an int type for which TYPE_LOCAL and TYPE_REMOTE are declared.
 * PersistenceUtil reuses the column constants as ContentValues keys.
 */
package eu.soltara.mediacast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "recent_media")
public class RecentMedia extends QueueMedia implements ISong {

    public static final String LAST_PLAYED_COLUMN = "lastPlayed";
    public static final String LAST_POSITION_COLUMN = "lastPosition";
    public static final String PLAYED_COUNT_COLUMN = "playedCount";
    public static final String TYPE_COLUMN = "recentType";

    public static final String TABLE_NAME = "recent_media";
    /**
     * Android rebuilds a RecentMedia from a parcel through this CREATOR; without it the subclass
     * could not be unparcelled as RecentMedia.
     */
    public static final Parcelable.Creator<RecentMedia> CREATOR = new Parcelable.Creator<RecentMedia>() {
        @Override
        public RecentMedia createFromParcel(Parcel source) {
            return new RecentMedia(source);
        }

        @Override
        public RecentMedia[] newArray(int size) {
            return new RecentMedia[size];
        }
    };
    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_REMOTE = 1;

    @DatabaseField(columnName = LAST_PLAYED_COLUMN)
    private long lastPlayed;

    @DatabaseField(columnName = LAST_POSITION_COLUMN)
    private long lastPosition;

    @DatabaseField(columnName = PLAYED_COUNT_COLUMN)
    private long playedCount;

    @DatabaseField(columnName = TYPE_COLUMN)
    private int type;

    public RecentMedia() {
        super();
    }

    /**
     * Reads the parent's fields first, then the four history fields in exactly the order
     * writeToParcel writes them; any change to one side must be mirrored in the other or the
     * values come back shifted.
     */
    public RecentMedia(Parcel in) {
        super(in);
        lastPlayed = in.readLong();
        lastPosition = in.readLong();
        playedCount = in.readLong();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first so the parcel constructor can read them back with
        // super(in).
        super.writeToParcel(dest, flags);
        dest.writeLong(lastPlayed);
        dest.writeLong(lastPosition);
        dest.writeLong(playedCount);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(long lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public long getPlayedCount() {
        return playedCount;
    }

    public void setPlayedCount(long playedCount) {
        this.playedCount = playedCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
