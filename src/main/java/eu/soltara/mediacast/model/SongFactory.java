/*
 * Creates new Song instances and exposes the Song class object.
 */
package eu.soltara.mediacast.model;

public class SongFactory {

    public static Song getSong(){
        return new Song();
    }
    public static Class getImplClass(){
        return Song.class;
    }
}
