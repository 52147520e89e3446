/*
 * Creates new RatedSong instances and exposes the RatedSong class object.
 */
package eu.soltara.mediacast.model;

public class RatedSongFactory {

    public static RatedSong getRatedSong(){
        return new RatedSong();
    }
    public static Class getImplClass(){
        return RatedSong.class;
    }
}
