/*
 * Holds one song's lyrics both for JSON exchange through Jackson and for storage in lyricsTable
 * through ORMLite. Private fields are bound directly, unknown JSON keys are skipped and null
 * fields are left out of output. The column-name constants let PersistenceUtil build ContentValues
 * whose keys match the ORMLite columns.
 */
package eu.soltara.mediacast.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@DatabaseTable(tableName = "lyricsTable")
public class Lyrics extends EntityAbstract {

    public static final String TABLE_NAME = "lyricsTable";
    public static final String TEXT_COLUMN = "songLyrics";
    public static final String ARTIST_NAME_COLUMN = "titleArtist";
    public static final String SONG_TITLE_COLUMN = "titleSong";
    public static final String SONGID_COLUMN = "lyricsSongId";

    @JsonProperty("titleSong")
    @DatabaseField(columnName = SONG_TITLE_COLUMN)
    private String titleSong;
    /**
     * The JSON key (artistName) and the column name (titleArtist) differ, and each is set
     * independently on this one field.
     */
    @JsonProperty("artistName")
    @DatabaseField(columnName = ARTIST_NAME_COLUMN)
    private String titleArtist;
    /**
     * Read from and written to JSON under the key text, stored in the songLyrics column.
     */
    @JsonProperty("text")
    @DatabaseField(columnName = TEXT_COLUMN)
    private String songLyrics;

    /**
     * Kept out of JSON entirely, so lyrics parsed from JSON hold 0 here until it is set; it only
     * lives in the table.
     */
    @JsonIgnore
    @DatabaseField(columnName = SONGID_COLUMN)
    private int lyricsSongId;

    public String getTitleSong() {
        return titleSong;
    }

    public void setTitleSong(String titleSong) {
        this.titleSong = titleSong;
    }

    public String getTitleArtist() {
        return titleArtist;
    }

    public void setTitleArtist(String titleArtist) {
        this.titleArtist = titleArtist;
    }

    public String getSongLyrics() {
        return songLyrics;
    }

    public void setSongLyrics(String songLyrics) {
        this.songLyrics = songLyrics;
    }

    public int getLyricsSongId() {
        return lyricsSongId;
    }

    public void setLyricsSongId(int lyricsSongId) {
        this.lyricsSongId = lyricsSongId;
    }

    @Override
    public String toString() {
        return titleSong;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
