/*
 * Holds one artist's id, name, album count and art string through plain getters and setters.
 */
package eu.soltara.mediacast.model;

public class Artist {
    private Long id;
    private String name;
    /**
     * The number of albums, not the albums themselves.
     */
    private int albums;
    private String art;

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

    public int getAlbums() {
        return albums;
    }

    public void setAlbums(int albums) {
        this.albums = albums;
    }

    public String getArt() {
        return art;
    }

    public void setArt(String art) {
        this.art = art;
    }
}
