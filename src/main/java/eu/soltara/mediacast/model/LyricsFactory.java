/*
 * Creates new Lyrics instances and exposes the Lyrics class object.
 */
package eu.soltara.mediacast.model;

public class LyricsFactory {

    public static Lyrics getLyrics(){
        return new Lyrics();
    }
    public static Class getImplClass(){
        return Lyrics.class;
    }
}
