/*
 * Exposes one SQLite table of recently played media through a content provider, treating a URI as
 * a single row when its last path segment parses as a number and as the whole table otherwise.
 * Insert, delete and update notify observers on the base content URI, and applyBatch runs a whole
 * batch inside one database transaction. The static helpers supply the full column list and turn a
 * cursor row into a RecentMedia, deriving its art value from the album id, names, file type or the
 * stored column. Column names sit in the nested interface, ten of them taken from platform
 * constants.
 */
package eu.soltara.mediacast.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import eu.soltara.mediacast.dao.DBOpenHelper;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.RecentMedia;

import java.util.ArrayList;

public class RecentMediaProvider extends ContentProvider {

    public static final String TAG = "RecentMediaProvider";

    public static final String AUTHORITY = "eu.soltara.musicmind.paid.provider.recentMediaProvider";
    private static final String BASE_PATH = "recentMediaProvider";
    /**
     * Base URI for the table. Appending a numeric id, as insert does, addresses one row. Every
     * change notification goes to this base URI, whichever row changed.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
    /**
     * Returned by getType for URIs without a numeric last segment; the single-record type below is
     * returned for those with one.
     */
    public static final String MULTIPLE_RECORD_MIME_TYPE = "vnd.android.cursor.dir/recents";
    public static final String SINGLE_RECORD_MIME_TYPE = "vnd.android.cursor.item/recent";

    private String DATABASE_TABLE = "recent_media";

    /**
     * Opened once in onCreate and shared by every query and write below, so none of them can run
     * before onCreate.
     */
    private SQLiteDatabase db;
    DBOpenHelper helper;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Opens the writable database once; onCreate returns false when no handle was obtained.
        helper = new DBOpenHelper(context);
        db = helper.getWritableDatabase();
        return (db == null) ? false : true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;
        // A URI ending in a number deletes only that row and ignores selection; otherwise
        // selection and args pass straight through, so a null selection removes every row.
        long id = getId(uri);
        if (id < 0) {
            count = db.delete(DATABASE_TABLE, selection, selectionArgs);
        } else {
            count = db.delete(DATABASE_TABLE, "_id=" + id, null);
        }
        // Notifica i listener
        if (count > 0)
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;

    }

    @Override
    public String getType(Uri uri) {
        return (getId(uri) < 0) ? MULTIPLE_RECORD_MIME_TYPE : SINGLE_RECORD_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Cerca di inserirlo nel database
        try {
            // The URI is not consulted, so every insert goes to the same table; insertOrThrow
            // raises on a failed insert, and that error is logged below and turned into the
            // exception at the end.
            long rowID = db.insertOrThrow(DATABASE_TABLE, null, initialValues);
            // se la insert ha funzionato
            if (rowID > 0) {
                // Crea una URI per la riga inserita e la notifica
                Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
                getContext().getContentResolver().notifyChange(CONTENT_URI, null);
                return _uri;
            }
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
        }

        // Reached whenever the insert threw or returned no positive row id.
        throw new IllegalArgumentException("Failed to insert");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        long id = getId(uri);
        Cursor c;
        if (id < 0) {
            // With no sort given, whole-table queries list the most recently played rows first.
            if (sortOrder == null)
                sortOrder = RecentMediaColumns.LAST_PLAYED + " DESC";
            c = db.query(DATABASE_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            // For a single row, the caller's selection, args and sort are ignored;
            // ".../recentMediaProvider/42" selects recent_media._id=42.
            c = db.query(DATABASE_TABLE, projection, DATABASE_TABLE + "." +
                    RecentMediaColumns._ID + "=" + id, null, null, null, null);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        long id = getId(uri);
        if (id < 0) {
            count = db.update(DATABASE_TABLE, values, selection, selectionArgs);
        } else {
            // The id comes from Long.parseLong, so only digits and an optional sign reach this
            // clause.
            count = db.update(DATABASE_TABLE, values,
                    RecentMediaColumns._ID + "=" + id, null);
        }
        // Unlike delete, the notification is sent even when no row changed.
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }

    // Ritorna l'id nell'ultima parte della URI, oppure -1
    private long getId(Uri uri) {
        // The base CONTENT_URI ends in "recentMediaProvider", which fails to parse, so it gives
        // -1; ".../7" gives 7; a segment such as "-5" parses to -5, and callers treat it as the
        // whole table, since they test for a negative id.
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment != null) {
            try {
                return Long.parseLong(lastPathSegment);
            } catch (NumberFormatException e) {
                // Ignora: l'ultima parte non e' un id
            }
        }
        return -1;
    }

    public static String[] getFullProjection() {
        // A new array on each call, listing every column getObject reads, ART included, so a
        // cursor queried with it satisfies getObject.
        String[] projection = new String[]{
                RecentMediaColumns._ID,
                RecentMediaColumns.PERMANENT,
                RecentMediaColumns.TITLE,
                RecentMediaColumns.ALBUM_ID,
                RecentMediaColumns.ALBUM_NAME,
                RecentMediaColumns.ARTIST_ID,
                RecentMediaColumns.ARTIST_NAME,
                RecentMediaColumns.DURATION,
                RecentMediaColumns.YEAR,
                RecentMediaColumns.FILEPATH,
                RecentMediaColumns.DATE_ADDED,
                RecentMediaColumns.ORDER,
                RecentMediaColumns.MIME,
                RecentMediaColumns.MEDIA_URI,
                RecentMediaColumns._HEADER_EXTRA,
                RecentMediaColumns.SUBTITLE_URI,
                RecentMediaColumns.SIZE,
                RecentMediaColumns.ART,
                RecentMediaColumns.LAST_PLAYED,
                RecentMediaColumns.LAST_POSITION,
                RecentMediaColumns.PLAYED_COUNT,
                RecentMediaColumns.TYPE,};
        return projection;
    }

    /**
     * Reads the cursor's current row into a new RecentMedia; the cursor must already be on a row
     * and must hold each column looked up by name here. ART is read only in the fallback branches
     * below.
     */
    public static RecentMedia getObject(Cursor cursor) {

        RecentMedia entity = new RecentMedia();
        entity.setId(cursor.getLong(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns._ID)));
        entity.setAlbumId(cursor.getInt(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.ALBUM_ID)));
        entity.setAlbumName(cursor.getString(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.ALBUM_NAME)));
        entity.setArtistId(cursor.getInt(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.ARTIST_ID)));
        entity.setArtistName(cursor.getString(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.ARTIST_NAME)));
        entity.setDuration(cursor.getInt(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.DURATION)));
        entity.setFilePath(cursor.getString(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.FILEPATH)));
        entity.setPermanent(cursor.getInt(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.PERMANENT)));
        entity.setTitle(cursor.getString(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.TITLE)));
        entity.setYear(cursor.getInt(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.YEAR)));
        entity.setDateAdded(cursor.getLong(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.DATE_ADDED)));
        entity.setOrder(cursor.getLong(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.ORDER)));

        entity.setMime(cursor.getString(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.MIME)));
        entity.setMediaUri(cursor.getString(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.MEDIA_URI)));
        entity.setHeadersExtra(cursor.getString(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns._HEADER_EXTRA)));
        entity.setSubtitleUri(cursor.getString(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.SUBTITLE_URI)));
        entity.setSize(cursor.getLong(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.SIZE)));

        entity.setLastPlayed(cursor.getLong(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.LAST_PLAYED)));
        entity.setLastPosition(cursor.getLong(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.LAST_POSITION)));
        entity.setPlayedCount(cursor.getLong(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.PLAYED_COUNT)));

        entity.setType(cursor.getInt(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.TYPE)));

        // The art value is chosen in priority order. A positive album id wins, then album and
        // artist names, then a local file by MIME type. The stored ART column is used when none
        // of these apply, or when the names are present but the online lookup is disabled.
        if (entity.getAlbumId() > 0) {

            // Album art from the platform media store: album id 12 gives the album art URI ending
            // in /12.
            Uri albUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), entity.getAlbumId());
            entity.setArt(albUri.toString());

        }else if (entity.getAlbumName() != null && entity.getArtistName() != null) {
            if(MediaUtils.LASTFM_ENABLED) {
                // The service base comes from the musicmind.services system property, with a
                // built-in default; album and artist names go through MediaUtils.normalize before
                // being appended as query parameters.
                String url = System.getProperty("musicmind.services", "https://203.0.113.10:8447") + "/musicmind/services/album/getArt?album=" + MediaUtils.normalize(entity.getAlbumName()) + "&artist=" + MediaUtils.normalize(entity.getArtistName()) + "&size=large";
                entity.setArt(url);
            }else {
                String art = cursor.getString(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.ART));
                entity.setArt(art);
            }
        } else if (entity.isLocalFile()) {
            // Local files get a scheme-tagged value by MIME type: videos carry the file path,
            // images and audio the row id. A MIME type matching none of the three leaves art unset
            // in this method.
            if (MediaUtils.isVideo(entity.getMime())) {

                entity.setArt("video://" + entity.getFilePath());

            } else if (MediaUtils.isImage(entity.getMime())) {

                // Below API level 16 an image uses its file path with the file scheme instead of
                // the row id.
                if (Build.VERSION.SDK_INT < 16) {
                    entity.setArt("file://" + entity.getFilePath());
                } else {
                    entity.setArt("image://" + entity.getId());
                }

            } else if (MediaUtils.isAudio(entity.getMime())) {

                    entity.setArt("song://" + entity.getId());

            }

        } else {
            String art = cursor.getString(cursor.getColumnIndex(RecentMediaProvider.RecentMediaColumns.ART));
            entity.setArt(art);
        }
        return entity;

    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        // super.applyBatch calls this provider's insert, update and delete for each operation, so
        // all of them share this transaction. If one throws, setTransactionSuccessful is skipped
        // and endTransaction rolls the whole batch back, although the per-operation notifications
        // have already been sent.
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Column names of the table. _ID comes from BaseColumns and the next nine from media store
     * audio columns; the rest are plain names defined only here.
     */
    public interface RecentMediaColumns {
        String _ID = BaseColumns._ID;
        String TITLE = MediaStore.Audio.AudioColumns.TITLE;
        String FILEPATH = MediaStore.Audio.AudioColumns.DATA;
        String ALBUM_ID = MediaStore.Audio.AudioColumns.ALBUM_ID;
        String ALBUM_NAME = MediaStore.Audio.AudioColumns.ALBUM;
        String ARTIST_ID = MediaStore.Audio.AudioColumns.ARTIST_ID;
        String ARTIST_NAME = MediaStore.Audio.AudioColumns.ARTIST;
        String DURATION = MediaStore.Audio.AudioColumns.DURATION;
        String YEAR = MediaStore.Audio.AudioColumns.YEAR;
        String DATE_ADDED = MediaStore.Audio.AudioColumns.DATE_ADDED;

        String LAST_PLAYED = "lastPlayed";
        String LAST_POSITION = "lastPosition";
        String ORDER = "orderIdx";
        String PLAYED_COUNT = "playedCount";
        String PERMANENT = "permanent";
        String ART = "art";
        String MIME = "mime";
        String MEDIA_URI = "mediaUri";
        String _HEADER_EXTRA = "header_etra";
        String SUBTITLE_URI = "subtitleUri";
        String SIZE = "size";
        String TYPE = "recentType";
    }

}
