/*
 * Plain SQLite open helper that hands table creation and upgrades to the ORMLite GenericHelper.
 * Each callback borrows the shared helper from OpenHelperManager and releases it afterwards,
 * keeping the reference count balanced. It uses the same database name and version as
 * GenericHelper, so both open one file at one schema version.
 */
package eu.soltara.mediacast.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DBOpenHelper extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "Music.Mind.db";
    private final static int DATABASE_VERSION = 9;
	
    private Context mContext;
    
	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext=context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        GenericHelper helper = OpenHelperManager.getHelper(mContext, GenericHelper.class);
        helper.onCreate(db);
        OpenHelperManager.releaseHelper();        
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GenericHelper helper = OpenHelperManager.getHelper(mContext, GenericHelper.class);
		try {
	        helper.onUpgrade(db, oldVersion, newVersion);
		}catch (Exception e) {
	        Log.e(DBOpenHelper.class.getName(), "onUpgrade", e);
	        // Upgrade errors are logged and rethrown unchecked so opening the database fails, and
	        // the finally block still releases the helper.
	        throw new RuntimeException(e);
		} finally {
	        OpenHelperManager.releaseHelper();
		}
	}	

    public SQLiteDatabase open() {
    	// Returns null when the database cannot be opened, so callers must check for null.
    	SQLiteDatabase db = null;
    	try {
    		db = getReadableDatabase();
    	}catch(Exception e) {}
    	return db;
    }	
}
