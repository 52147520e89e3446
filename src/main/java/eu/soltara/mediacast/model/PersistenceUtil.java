/*
 * Turns model objects into Android ContentValues, one method per kind of row, keyed by the column
 * names those rows use. Queue rows come from several sources, each through a getQueueValues
 * overload: a QueueMedia, any IPlayable, an ISong, a UPnP DIDL Item, or a CopyItem. Overloads are
 * chosen by the argument's declared type, so the same object can yield different keys depending on
 * how it is passed. Recent-media rows start from the queue columns and add play history. The class
 * keeps no state; every method builds a fresh ContentValues.
 */
package eu.soltara.mediacast.model;

import android.content.ContentValues;

import eu.soltara.mediacast.ble.BLEDevice;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.copy.CopyItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;

public class PersistenceUtil {

    private static final String TAG = PersistenceUtil.class.getSimpleName();

    /**
     * Fullest queue row: beyond the ISong overload it also writes permanent and date_added.
     */
    public static ContentValues getQueueValues(QueueMedia entity) {
        ContentValues values = new ContentValues();
        values.put("title", entity.getTitle());
        values.put("permanent", entity.getPermanent());
        values.put("album", entity.getAlbumName());
        values.put("album_id", entity.getAlbumId());
        values.put("artist", entity.getArtistName());
        values.put("artist_id", entity.getArtistId());
        values.put("duration", entity.getDuration());
        values.put("year", entity.getYear());
        values.put("_data", entity.getFilePath());
        values.put("date_added", entity.getDateAdded());
        values.put("orderIdx", entity.getOrder());
        values.put("mime", entity.getMime());
        values.put("mediaUri", entity.getMediaUri());
        values.put("art", entity.getArt());
        values.put("size", entity.getSize());
        return values;
    }

    /**
     * Chooses at run time: an audio entry whose class implements ISong is passed on as an ISong,
     * adding artist, artist_id and year; anything else, including a video that implements ISong,
     * gets only the shared playable columns. Because the cast has static type ISong, even a
     * QueueMedia passed here goes to the ISong overload, so permanent and date_added are not
     * written.
     */
    public static ContentValues getQueueValues(IPlayable entity) {
        ContentValues values;
        if (entity.isAudio() && (ISong.class.isAssignableFrom(entity.getClass())))  {
            ISong song = (ISong) entity;
            values = getQueueValues(song);
        } else {
            values = new ContentValues();
            values.put("title", entity.getTitle());
            values.put("album", entity.getAlbumName());
            values.put("album_id", entity.getAlbumId());
            values.put("duration", entity.getDuration());
            values.put("_data", entity.getFilePath());
            values.put("orderIdx", entity.getOrder());
            values.put("mime", entity.getMime());
            values.put("mediaUri", entity.getMediaUri());
            values.put("art", entity.getArt());
            values.put("size", entity.getSize());
        }
        return values;
    }

    /**
     * Same keys as the QueueMedia overload except permanent and date_added.
     */
    public static ContentValues getQueueValues(ISong entity) {
        ContentValues values = new ContentValues();
        values.put("title", entity.getTitle());
        values.put("album", entity.getAlbumName());
        values.put("album_id", entity.getAlbumId());
        values.put("artist", entity.getArtistName());
        values.put("artist_id", entity.getArtistId());
        values.put("duration", entity.getDuration());
        values.put("year", entity.getYear());
        values.put("_data", entity.getFilePath());
        values.put("orderIdx", entity.getOrder());
        values.put("mime", entity.getMime());
        values.put("mediaUri", entity.getMediaUri());
        values.put("art", entity.getArt());
        values.put("size", entity.getSize());
        return values;
    }

    public static ContentValues getPlaylistValues(PlayList entity) {
        ContentValues values = new ContentValues();
        values.put("name", entity.getName());
        values.put("date_added", entity.getDateAdded());
        return values;
    }

    public static ContentValues getAlbumValues(Album entity){
        ContentValues values = new ContentValues();
        values.put("album", entity.getAlbumName());
        values.put("artist", entity.getArtistName());
        return values;
    }

    public static ContentValues getArtistValues(Artist entity){
        ContentValues values = new ContentValues();
        values.put("artist", entity.getName());
        return values;
    }

    public static ContentValues getVideoValues(Video entity) {
        ContentValues values = new ContentValues();
        values.put("title", entity.getTitle());
        return values;
    }

    /**
     * Only a title, album or artist that is non-null and non-empty is put, so an update built from
     * these values leaves the other stored columns as they are, and an all-blank Song gives empty
     * values.
     */
    public static ContentValues getSongValues(Song entity) {
        ContentValues values = new ContentValues();
        if ((entity.getTitle() != null) && (!entity.getTitle().isEmpty())) {
            values.put("title", entity.getTitle());
        }
        if ((entity.getAlbumName() != null) && (!entity.getAlbumName().isEmpty())) {
            values.put("album", entity.getAlbumName());
        }
        if ((entity.getArtistName() != null) && (!entity.getArtistName().isEmpty())) {
            values.put("artist", entity.getArtistName());
        }

        return values;
    }


    /**
     * Builds a queue row from a UPnP DIDL item; the item must carry a first resource, whose value
     * serves as both the file path and the media URI and whose size becomes the size column.
     */
    public static ContentValues getQueueValues(Item item)
    {
        ContentValues values = new ContentValues();
        values.put("title", item.getTitle());
        values.put("_data", item.getFirstResource().getValue());
        values.put("mediaUri", item.getFirstResource().getValue());
        values.put("duration", parseDidleDuration(item));


        // MusicTrack is tested before AudioItem because it is a subclass of it in the library;
        // swapped, tracks would lose the album and artist getters used here.
        if (item instanceof MusicTrack) {
            MusicTrack track = ((MusicTrack) item);
            values.put("album", track.getAlbum());
            if (track.getFirstArtist() != null) {
                values.put("artist", track.getFirstArtist().getName());
            }
            values.put("mime", "audio/*");
        } else if (item instanceof AudioItem) {
            DIDLObject.Property[] albums = item.getProperties(DIDLObject.Property.UPNP.ALBUM.class);
            DIDLObject.Property[] artists = item.getProperties(DIDLObject.Property.UPNP.ARTIST.class);
            String album = albums.length > 0 ? (String) albums[0].getValue() : null;
            String artist = artists.length > 0 ? ((PersonWithRole) artists[0].getValue()).getName() : null;
            values.put("album", album);
            values.put("artist", artist);
            values.put("mime", "audio/*");
        } else if (item instanceof VideoItem) {
            VideoItem videoItem = (VideoItem) item;
            if (videoItem.getFirstDirector() != null) {
                values.put("artist", videoItem.getFirstDirector().getName());
            }
            values.put("mime", "video/*");
        }

        // Items of any other class reach here with no album, artist or mime keys.
        values.put("size", item.getFirstResource().getSize());
        String art = getDidlArtUri(item);
        // The art key is put only when found, so otherwise it is absent rather than null.
        if(art != null)
            values.put("art", art);
        return values;
    }

    /**
     * Returns the string form of the first property whose descriptor name is albumArtURI, matched
     * regardless of case; when none matches, or any step throws, the result is null.
     */
    private static String getDidlArtUri(DIDLObject didl)
    {
        try {
            List<DIDLObject.Property> list = didl.getProperties();
            for (DIDLObject.Property property : list) {
                if ("albumArtURI".equalsIgnoreCase(property.getDescriptorName())) {
                    String result = property.getValue().toString();
                    return result;
                }

            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Takes the duration text from the item's first resource.
     */
    private static int parseDidleDuration(Item item)
    {
        String duration = item.getFirstResource().getDuration();
        return parseDidleDuration(duration);
    }

    // Converts a DIDL duration ("HH:mm:ss", a fraction after it ignored) into milliseconds, 0 if
    // it can't be parsed
    private static int parseDidleDuration(String duration)
    {
        // Worked example: "01:02:03" gives 3 + 2*60 + 1*3600 = 3723 seconds, returned as
        // 3,723,000. A null or malformed text throws inside the try and leaves 0.
        int result = 0;
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            Date date = df.parse(duration);
            // Calendar uses the default time zone, the same one the formatter parsed in, so the
            // fields read back are the ones written in the text.
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int seconds = c.get(Calendar.SECOND);
            seconds += c.get(Calendar.MINUTE) * 60;
            seconds += c.get(Calendar.HOUR_OF_DAY) * 3600;
            result = seconds * 1000;
        }
        catch(Exception ex){}

        return result;

    }

    public static ContentValues getBleDeviceValues(BLEDevice entity) {
        ContentValues values = new ContentValues();
        values.put("name", entity.getName());
        values.put("address", entity.getAddress());
        values.put("outputAddress", entity.getOutputAddress());
        values.put("outputName", entity.getOutputName());
        return values;
    }

    /**
     * A CopyItem carries no duration, so 0 is stored; its URL is both the file path and the media
     * URI, and its MIME type is mapped through MediaUtils.getInternalMime before storing.
     */
    public static ContentValues getQueueValues(CopyItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.getName());
        values.put("_data", item.getUrl());
        values.put("mediaUri", item.getUrl());
        values.put("duration", 0);
        values.put("header_etra", item.getHeadersExtra());


        values.put("mime", MediaUtils.getInternalMime(item.getMime()));

        values.put("size", item.getSize());
        return values;
    }

    public static ContentValues getImageValues(Image entity) {
        ContentValues values = new ContentValues();
        values.put("title", entity.getTitle());
        return values;
    }

    /**
     * Keys come from the Lyrics column constants, so they match the columns ORMLite maps for
     * Lyrics.
     */
    public static ContentValues getLyricValues(Lyrics entity) {
        ContentValues values = new ContentValues();
        values.put(Lyrics.ARTIST_NAME_COLUMN, entity.getTitleArtist());
        values.put(Lyrics.SONG_TITLE_COLUMN, entity.getTitleSong());
        values.put(Lyrics.SONGID_COLUMN, entity.getLyricsSongId());
        values.put(Lyrics.TEXT_COLUMN, entity.getSongLyrics());
        return values;
    }

    /**
     * Same columns as a queue row, through the IPlayable overload and its run-time ISong check.
     */
    public static ContentValues getRecentMediaValues(IPlayable currentMediaInQueue) {
        ContentValues values = getQueueValues(currentMediaInQueue);
        return values;
    }

    /**
     * Static overload resolution picks the QueueMedia overload here as the most specific, so the
     * row includes permanent and date_added before the four play-history columns named by
     * RecentMedia's constants.
     */
    public static ContentValues getRecentMediaValues(RecentMedia entity) {
        ContentValues values = getQueueValues(entity);

        values.put(RecentMedia.LAST_PLAYED_COLUMN, entity.getLastPlayed());
        values.put(RecentMedia.LAST_POSITION_COLUMN, entity.getLastPosition());
        values.put(RecentMedia.PLAYED_COUNT_COLUMN, entity.getPlayedCount());
        values.put(RecentMedia.TYPE_COLUMN, entity.getType());
        return values;
    }

    public static ContentValues getQuickAccessValues(QuickAccessNetwork entity) {
        ContentValues values = new ContentValues();

        values.put("dateAdded", entity.getDateAdded());
        values.put("description", entity.getDescription());
        values.put("deviceDescription", entity.getDeviceDescription());
        values.put("params", entity.getParams());
        values.put("path", entity.getPath());
        values.put("deviceUdn", entity.getDeviceUdn());
        values.put("remoteId", entity.getRemoteId());
        values.put("parentId", entity.getParentId());

        return values;
    }
}
