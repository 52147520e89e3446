package eu.soltara.mediacast.model;

/**
 * A song with the ID3 track and genre tags, as edited before they are written to the file.
 */
public class Mp3Song extends Song {
    private String track;
    private String genre;

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
