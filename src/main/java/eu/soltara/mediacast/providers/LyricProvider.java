/*
 * Keeps song lyrics, keyed by artist, song title and a song id, in the lyricsTable of the shared
 * DBOpenHelper database and serves them through a content provider. The URI's last path segment,
 * parsed by getId, makes each call act on a single row or on the table filtered by the caller's
 * selection. Inserts, deletes that remove rows and every update notify observers of CONTENT_URI.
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
import android.provider.BaseColumns;
import android.util.Log;

import eu.soltara.mediacast.dao.DBOpenHelper;
import eu.soltara.mediacast.model.Lyrics;

import java.util.ArrayList;

public class LyricProvider extends ContentProvider {

	public static final String TAG = "LyricProvider";

	public static final String MULTIPLE_RECORD_MIME_TYPE = "vnd.android.cursor.dir/lyrics";
	public static final String SINGLE_RECORD_MIME_TYPE = "vnd.android.cursor.item/lyric";
	public static final String AUTHORITY = "eu.soltara.musicmind.paid.provider.lyricprovider";
	private static final String BASE_PATH = "lyricprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

	private String DATABASE_TABLE = "lyricsTable";
	DBOpenHelper helper;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		Context context = getContext();
		helper = new DBOpenHelper(context);
		// Every method below uses this one writable handle; none of them opens or closes another.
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
		// Observers hear of a delete only when at least one row went away.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Example: CONTENT_URI plus "/12" parses to 12 and reports the single-record type, while
		// CONTENT_URI itself ends in "lyricprovider", fails to parse and reports the
		// multiple-record type.
		return (getId(uri) < 0) ? MULTIPLE_RECORD_MIME_TYPE : SINGLE_RECORD_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		long id = -1;
		try {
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
			// No default order is applied here, so a null sortOrder leaves the row order to
			// SQLite.
			cursor = db.query(DATABASE_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		} else {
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
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	/**
	 * Returns the numeric last path segment, or -1 when the URI has no segments or the last one is
	 * not a number; a negative numeric segment such as "-3" also sends callers down the
	 * whole-table path.
	 */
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

	public static String[] getProjection() {
		String[] projection = { BaseColumns._ID, "titleArtist", "titleSong",
				"songLyrics", "lyricsSongId" };
		return projection;
	}

	/**
	 * Expects the cursor to sit on a row that holds every column named in getProjection;
	 * lyricsSongId is read as an int and _ID as a long.
	 */
	public static Lyrics getObject(Cursor cursor) {
		Lyrics entity = new Lyrics();
		entity.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
		entity.setLyricsSongId(cursor.getInt(cursor.getColumnIndex("lyricsSongId")));
		entity.setSongLyrics(cursor.getString(cursor.getColumnIndex("songLyrics")));
		entity.setTitleArtist(cursor.getString(cursor.getColumnIndex("titleArtist")));
		entity.setTitleSong(cursor.getString(cursor.getColumnIndex("titleSong")));
		return entity;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] results;
		// The batch commits only if every operation succeeds, since a throw skips
		// setTransactionSuccessful and endTransaction then rolls back.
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
