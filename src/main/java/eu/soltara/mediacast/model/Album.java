/*
 * Holds one album's fields for display through plain getters and setters with no logic: its id and
 * name, the artist's id and name, the number of songs and an image URL.
 */
package eu.soltara.mediacast.model;

public class Album {
    private Long id;
    private String albumName;
    private int artistId;
    private String artistName;
    /**
     * A count of songs, not a list of them.
     */
    private int songs;
    private String imageUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public int getSongs() {
        return songs;
    }

    public void setSongs(int songs) {
        this.songs = songs;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
