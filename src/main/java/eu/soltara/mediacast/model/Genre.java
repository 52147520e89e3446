/*
 * Holds one genre's id, name and art string through plain getters and setters, with no logic.
 */
package eu.soltara.mediacast.model;

public class Genre {
    private Long id;
    private String name;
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

    public String getArt() {
        return art;
    }

    public void setArt(String art) {
        this.art = art;
    }
}
