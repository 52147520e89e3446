/*
 * Adds to the shared media fields the year and the artist of an audio row. Every member only
 * stores or returns a value, and an int that was never set reads 0.
 */
package eu.soltara.mediacast.model;

/**
 * An audio row of the media store.
 */
public class Song extends Media implements ISong {
    private int year;
    private int artistId;
    private String artistName;
    private String albumKey;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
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

    /**
     * albumKey has a setter but no getter in this class.
     */
    public void setAlbumKey(String albumKey) {
        this.albumKey = albumKey;
    }
}
