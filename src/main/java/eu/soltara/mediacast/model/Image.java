package eu.soltara.mediacast.model;

/**
 * An image row of the media store, with its position and orientation.
 */
public class Image extends Media {
    private float latitude;
    private float longitude;
    private float orientation;

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setOrientation(float orientation) {
        this.orientation = orientation;
    }
}
