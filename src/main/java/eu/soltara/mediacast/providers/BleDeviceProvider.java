/*
 * Stores and serves the bleDevice table, each row naming a device with its address plus an output
 * name and address, through a content provider backed by the shared DBOpenHelper database. Every
 * operation uses the one writable handle opened in onCreate. Each one picks between the whole
 * table and a single row from the URI's last path segment. Writes notify observers of CONTENT_URI,
 * and getProjection and getObject together turn a queried row into a BLEDevice.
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

import eu.soltara.mediacast.ble.BLEDevice;
import eu.soltara.mediacast.dao.DBOpenHelper;

import java.util.ArrayList;

public class BleDeviceProvider extends ContentProvider {

	public static final String TAG = "BleDeviceProvider";

	public static final String MULTIPLE_RECORD_MIME_TYPE = "vnd.android.cursor.dir/devices";
	public static final String SINGLE_RECORD_MIME_TYPE = "vnd.android.cursor.item/device";
	public static final String AUTHORITY = "eu.soltara.musicmind.paid.provider.bleDeviceProvider";
	private static final String BASE_PATH = "bleDeviceProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + BASE_PATH);

	private String DATABASE_TABLE = "bleDevice";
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
		// A negative id means the URI addressed the whole table, so the caller's selection
		// applies; otherwise selection and its arguments are ignored and only the row with that
		// _ID is removed.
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
		return (getId(uri) < 0) ? MULTIPLE_RECORD_MIME_TYPE
				: SINGLE_RECORD_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		long id = -1;
		try {
			// insertOrThrow raises on a failed insert; that exception, like a non-positive row id,
			// ends in the IllegalArgumentException below, so callers never receive null.
			id = db.insertOrThrow(DATABASE_TABLE, null, contentValues);
			if (id > 0) {
				Uri result = ContentUris.withAppendedId(CONTENT_URI, id);
				getContext().getContentResolver().notifyChange(CONTENT_URI,
						null);
				return result;
			}

		} catch (Exception e) {
			Log.d(TAG, e.getLocalizedMessage());
		}
		throw new IllegalArgumentException("Failed to insert");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		long id = getId(uri);
		Cursor cursor;
		if (id < 0) {

			if (sortOrder == null) {
				// Whole-table queries without an explicit order come back sorted by device name.
				sortOrder = "name ASC";
			}
			cursor = db.query(DATABASE_TABLE, projection, selection,
					selectionArgs, null, null, sortOrder);
		} else {
			// A single-row query ignores the caller's selection, arguments and sort order and
			// filters on the table-qualified _ID alone.
			cursor = db.query(DATABASE_TABLE, projection, DATABASE_TABLE + "."
					+ BaseColumns._ID + "=" + id, null, null, null, null);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		long id = getId(uri);
		if (id < 0) {
			count = db
					.update(DATABASE_TABLE, values, selection, selectionArgs);
		} else {
			count = db.update(DATABASE_TABLE, values, BaseColumns._ID + "="
					+ id, null);
		}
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

	public static String[] getProjection() {
		// These names match the columns getObject reads, so a cursor queried with this projection
		// can be converted row by row.
		String[] projection = { BaseColumns._ID, "name",
				"address", "outputAddress",
				"outputName" };
		return projection;
	}

	public static BLEDevice getObject(Cursor cursor) {
		BLEDevice entity = new BLEDevice();
		entity.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
		entity.setName(cursor.getString(cursor
				.getColumnIndex("name")));
		entity.setAddress(cursor.getString(cursor
				.getColumnIndex("address")));
		entity.setOutputAddress(cursor.getString(cursor
				.getColumnIndex("outputAddress")));
		entity.setOutputName(cursor.getString(cursor
				.getColumnIndex("outputName")));
		return entity;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
					throws OperationApplicationException {
		ContentProviderResult[] results;
		// super.applyBatch runs each operation through this provider's own insert, update and
		// delete, which use the same db and so join this transaction; if any of them throws,
		// setTransactionSuccessful is skipped and endTransaction rolls everything back.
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
