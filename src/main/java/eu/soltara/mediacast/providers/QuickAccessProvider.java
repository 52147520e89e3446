/*
 * Serves the quick_access table through a content provider over the shared DBOpenHelper database.
 * Its rows hold a description, a device description and UDN, a path, params, remote and parent ids
 * and an add date. Each call targets one row when the URI ends in a number and the whole table
 * otherwise. getProjection names the columns that getObject maps onto a QuickAccessNetwork, and
 * applyBatch runs grouped operations in one transaction.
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
import eu.soltara.mediacast.model.QuickAccessNetwork;

import java.util.ArrayList;

public class QuickAccessProvider extends ContentProvider {

	public static final String TAG = "QuickAccessProvider";

	public static final String MULTIPLE_RECORD_MIME_TYPE = "vnd.android.cursor.dir/quicks";
	public static final String SINGLE_RECORD_MIME_TYPE = "vnd.android.cursor.item/quick";
	public static final String AUTHORITY = "eu.soltara.musicmind.paid.provider.quickAccessProvider";
	private static final String BASE_PATH = "quickAccessProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

	private String DATABASE_TABLE = "quick_access";
	DBOpenHelper helper;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		Context context = getContext();
		helper = new DBOpenHelper(context);
		db = helper.getWritableDatabase();
		// A null database makes onCreate report failure to the platform; on success the handle
		// serves every later call.
		return db == null ? false : true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		long id = getId(uri);
		if (id < 0) {
			count = db.delete(DATABASE_TABLE, selection, selectionArgs);
		} else {
			// An item URI deletes by _ID alone, so any selection passed with it is ignored.
			count = db.delete(DATABASE_TABLE, BaseColumns._ID + "=" + id, null);
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// For example, CONTENT_URI plus "/3" reports the single-record type, while the bare
		// CONTENT_URI, whose last segment is not a number, reports the multiple-record type.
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
			// The exception message is only logged; the caller sees the generic
			// IllegalArgumentException that follows.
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
				// Whole-table results default to alphabetical order by description.
				sortOrder = "description ASC";
			}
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
		// This notification fires whatever count is, including when no row matched.
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	/**
	 * Parses the last path segment as a long; a missing segment or a non-numeric one such as
	 * "quickAccessProvider" yields -1, and callers treat any negative value as the whole table.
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
		String[] projection = { BaseColumns._ID, "dateAdded",
									"description", "deviceDescription",
									"deviceUdn", "params",
									"path", "remoteId",
									"parentId" };
		return projection;
	}

	public static QuickAccessNetwork getObject(Cursor cursor) {
		QuickAccessNetwork entity = new QuickAccessNetwork();
		// dateAdded is read as a long and every other field as a string; the cursor must include
		// all columns from getProjection and sit on a row.
		entity.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
		entity.setDateAdded(cursor.getLong(cursor.getColumnIndex("dateAdded")));
		entity.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		entity.setDeviceDescription(cursor.getString(cursor.getColumnIndex("deviceDescription")));
		entity.setDeviceUdn(cursor.getString(cursor.getColumnIndex("deviceUdn")));
		entity.setParams(cursor.getString(cursor.getColumnIndex("params")));
		entity.setPath(cursor.getString(cursor.getColumnIndex("path")));
		entity.setRemoteId(cursor.getString(cursor.getColumnIndex("remoteId")));
		entity.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
		return entity;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] results;
		// Because the individual operations reuse db, their writes commit together, or
		// endTransaction rolls them back when one throws.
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
