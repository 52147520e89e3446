/*
 * Serves the playback queue table of the shared DBOpenHelper database through a content provider,
 * with single-row or whole-table access chosen from the URI's last path segment. getFullProjection
 * lists the columns getObject needs. getObject turns a row into a QueueMedia and derives its art
 * string from the album id, the album and artist names, the media type or the stored art column.
 * applyBatch groups operations in one transaction on the shared handle.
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
import android.util.Log;

import eu.soltara.mediacast.dao.DBOpenHelper;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.QueueMedia;

import java.util.ArrayList;

public class QueueProvider extends ContentProvider {

	public static final String TAG = "QueueProvider";

	public static final String MULTIPLE_RECORD_MIME_TYPE = "vnd.android.cursor.dir/songs";
	public static final String SINGLE_RECORD_MIME_TYPE = "vnd.android.cursor.item/song";
	public static final String AUTHORITY = "eu.soltara.musicmind.paid.provider.queueprovider";
	private static final String BASE_PATH = "queueprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

	private String DATABASE_TABLE = "queue";
	DBOpenHelper helper;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		Context context = getContext();
		helper = new DBOpenHelper(context);
		db = helper.getWritableDatabase();
		return db == null ? false : true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		long id = getId(uri);
		if (id < 0) {
			count = db.delete(DATABASE_TABLE, selection, selectionArgs);
		} else {
			count = db.delete(DATABASE_TABLE, BaseColumns._ID + "=" + id, null);
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return (getId(uri) < 0) ? MULTIPLE_RECORD_MIME_TYPE : SINGLE_RECORD_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		long id = -1;
		try {
			// Any exception here is only logged and, like a non-positive row id, turns into the
			// IllegalArgumentException at the end, so a successful call always returns a row URI.
			id = db.insertOrThrow(DATABASE_TABLE, null, contentValues);
			if (id > 0) {
				Uri result = ContentUris.withAppendedId(CONTENT_URI, id);
				getContext().getContentResolver().notifyChange(CONTENT_URI, null);
				return result;
			}

		} catch (Exception e) {
			Log.d(TAG, e.getLocalizedMessage());
		}
		throw new IllegalArgumentException("Failed to insert");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		long id = getId(uri);
		Cursor cursor;
		if (id < 0) {

			if (sortOrder == null) {
				// Rows sort first by date_added; orderIdx only breaks ties between rows with equal
				// date_added values.
				sortOrder = "date_added ASC,orderIdx ASC";
			}
			cursor = db.query(DATABASE_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		} else {
			// Looking up a single row ignores selection, arguments and sort order.
			cursor = db.query(DATABASE_TABLE, projection, DATABASE_TABLE + "." + BaseColumns._ID + "=" + id, null, null,
					null, null);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		long id = getId(uri);
		if (id < 0) {
			count = db.update(DATABASE_TABLE, values, selection, selectionArgs);
		} else {
			count = db.update(DATABASE_TABLE, values, BaseColumns._ID + "=" + id, null);
		}
		// Observers are notified even when the update matched no row.
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	private long getId(Uri uri) {
		String lastPathSegment = uri.getLastPathSegment();
		if (lastPathSegment != null) {
			try {
				return Long.parseLong(lastPathSegment);
			} catch (NumberFormatException e) {
			}
		}
		return -1;
	}

	public static String[] getFullProjection() {
		// Must cover every column getObject reads, including art, which the fallback branches read
		// straight from the cursor.
		String[] projection = { BaseColumns._ID, "permanent", "title",
				"album_id", "album", "artist_id",
				"artist", "duration", "year", "_data",
				"date_added", "orderIdx", "mime", "mediaUri",
				"header_etra", "subtitleUri", "size",
				"art" };
		return projection;
	}

	/**
	 * Builds a QueueMedia from the current row and then derives its art string. The branches are
	 * tried in order, so the stored "art" column is used only when no earlier rule applies, or
	 * when the names are present but the online lookup is disabled.
	 */
	public static QueueMedia getObject(Cursor cursor) {
		// Reads the row under the cursor without moving it.
		QueueMedia entity = new QueueMedia();
		entity.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
		entity.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
		entity.setAlbumName(cursor.getString(cursor.getColumnIndex("album")));
		entity.setArtistId(cursor.getInt(cursor.getColumnIndex("artist_id")));
		entity.setArtistName(cursor.getString(cursor.getColumnIndex("artist")));
		entity.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
		entity.setFilePath(cursor.getString(cursor.getColumnIndex("_data")));
		entity.setPermanent(cursor.getInt(cursor.getColumnIndex("permanent")));
		entity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		entity.setYear(cursor.getInt(cursor.getColumnIndex("year")));
		entity.setDateAdded(cursor.getLong(cursor.getColumnIndex("date_added")));
		entity.setOrder(cursor.getLong(cursor.getColumnIndex("orderIdx")));
		entity.setMime(cursor.getString(cursor.getColumnIndex("mime")));
		entity.setMediaUri(cursor.getString(cursor.getColumnIndex("mediaUri")));
		entity.setHeadersExtra(cursor.getString(cursor.getColumnIndex("header_etra")));
		entity.setSubtitleUri(cursor.getString(cursor.getColumnIndex("subtitleUri")));
		entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
		// Example: an album id of 7 becomes the media store album-art URI with 7 appended; ids of
		// 0 or below fall through to the name-based rules.
		if (entity.getAlbumId() > 0) {
			Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
			Uri albumArtUri = ContentUris.withAppendedId(artworkUri, entity.getAlbumId());
			entity.setArt(albumArtUri.toString());
		} else if (entity.getAlbumName() != null && !(entity.getArtistName() == null)) {
			if (MediaUtils.LASTFM_ENABLED) {
				// The base comes from the musicmind.services system property, falling back to a
				// built-in default when it is unset, and album and artist pass through
				// MediaUtils.normalize before going into the query.
				String url = System.getProperty("musicmind.services", "https://203.0.113.10:8447") + "/musicmind/services/album/getArt?album="
						+ MediaUtils.normalize(entity.getAlbumName()) + "&artist="
						+ MediaUtils.normalize(entity.getArtistName()) + "&size=large";
				entity.setArt(url);
			} else {
				entity.setArt(cursor.getString(cursor.getColumnIndex("art")));
			}
		} else if (entity.isLocalFile()) {
			if (MediaUtils.isVideo(entity.getMime())) {
				entity.setArt(new StringBuilder("video://").append(entity.getFilePath()).toString());
			} else if (MediaUtils.isImage(entity.getMime())) {
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					entity.setArt(new StringBuilder("file://").append(entity.getFilePath()).toString());
				} else {
					entity.setArt(new StringBuilder("image://").append(entity.getId()).toString());
				}
			} else if (MediaUtils.isAudio(entity.getMime())) {
				entity.setArt(new StringBuilder("song://").append(entity.getId()).toString());
			}
		} else {
			entity.setArt(cursor.getString(cursor.getColumnIndex("art")));
		}
		return entity;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] results;
		// The operations re-enter this provider's insert, update and delete, which share this db
		// and so run inside the transaction; any exception skips setTransactionSuccessful and
		// rolls the whole batch back.
		db.beginTransaction();
		try {
			results = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return results;
	}
}
