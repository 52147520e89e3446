/*
 * Creates new Album instances and exposes Album's class object.
 */
package eu.soltara.mediacast.model;

public class AlbumFactory {

    public static Album getAlbum(){
        return new Album();
    }
    public static Class getImplClass(){
        return Album.class;
    }
}
