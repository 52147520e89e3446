/*
 * Adds release year and artist id and name to IPlayable's playable fields.
 */
package eu.soltara.mediacast.model;

public interface ISong extends IPlayable
{
    int getYear();

    void setYear(int year);

    int getArtistId();

    void setArtistId(int artistId);

    String getArtistName();

    void setArtistName(String artistName);

}
