package eu.soltara.mediacast.model;

/**
 * A video row of the media store.
 */
public class Video extends Media {
}
