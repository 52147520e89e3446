/*
 * ORMLite helper that creates the app's six tables, upgrades the schema one version step at a
 * time, and hands out a cached DAO for each table. Each getter builds its DAO on first use and
 * keeps it until close clears every cache. Table setup is read from the generated ormlite_config
 * raw resource. The name and version must match DBOpenHelper, which delegates its onCreate and
 * onUpgrade here.
 */
package eu.soltara.mediacast.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import bs.core.model.Pojo;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import eu.soltara.mediacast.ble.BLEDevice;
import eu.soltara.mediacast.model.Lyrics;
import eu.soltara.mediacast.model.LyricsFactory;
import eu.soltara.mediacast.model.QueueMedia;
import eu.soltara.mediacast.model.QuickAccessNetwork;
import eu.soltara.mediacast.model.RatedSong;
import eu.soltara.mediacast.model.RatedSongFactory;
import eu.soltara.mediacast.model.RecentMedia;
import eu.soltara.musicmind.R;

import java.sql.SQLException;

/**
 * Every getter returns Dao<T,Long> whatever entity it serves, and the raw Class casts let getDao
 * accept entity classes unrelated to T.
 */
public class GenericHelper<T extends Pojo> extends OrmLiteSqliteOpenHelper { 
	
	public final String TAG = "GenericHelper"; 
	
	public final static String DATABASE_NAME = "Music.Mind.db";
    public final static int DATABASE_VERSION = 9;

	private Dao<T,Long> lyricsDao = null;
    private Dao<T,Long> ratedSongDao = null;
    private Dao<T,Long> queueDao = null;
    private Dao<T,Long> bleDeviceDao = null;
    private Dao<T,Long> recentMediaDao = null;
    private Dao<T,Long> quickAccessDao = null;
    
	public GenericHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION,R.raw.ormlite_config);
	}
	
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(GenericHelper.class.getName(), "onCreate");
            // The fallback upgrade drops exactly this list of tables, so a new entity belongs
            // here, in that drop list, in a getter and in close.
            TableUtils.createTable(connectionSource, Lyrics.class);
            TableUtils.createTable(connectionSource, RatedSong.class);
            TableUtils.createTable(connectionSource, QueueMedia.class);
            TableUtils.createTable(connectionSource, BLEDevice.class);
            TableUtils.createTable(connectionSource, RecentMedia.class);
            TableUtils.createTable(connectionSource, QuickAccessNetwork.class);
        } catch (SQLException e) {
            Log.e(GenericHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
        	Log.i(GenericHelper.class.getName(), "onUpgrade");
        	
			// Each branch matches one exact step. A database at version 8 opened at 9 drops and
			// recreates only QuickAccessNetwork, losing its rows; one at 5 opened at 9 matches no
			// branch and falls to the final else, which recreates all six tables empty.
			if(oldVersion==8 && newVersion == 9) {
        		TableUtils.dropTable(connectionSource, QuickAccessNetwork.class, true);
        		TableUtils.createTable(connectionSource, QuickAccessNetwork.class);
			} else if(oldVersion==7 && newVersion == 8) {
                TableUtils.dropTable(connectionSource, RecentMedia.class, true);
                TableUtils.createTable(connectionSource, RecentMedia.class);
			} else if(oldVersion==6 && newVersion == 7) {
                TableUtils.dropTable(connectionSource, QueueMedia.class, true);
                TableUtils.createTable(connectionSource, QueueMedia.class);
			} else if(oldVersion==5 && newVersion == 6) {
				 TableUtils.dropTable(connectionSource, Lyrics.class, true);
				 TableUtils.createTable(connectionSource, Lyrics.class);
            }else if (oldVersion == 4 && newVersion == 5) {
	            // If execSQL throws, the error is logged, the transaction ends without being
	            // marked successful, and onUpgrade returns without rethrowing.
	            db.beginTransaction();
	            try {
	            	db.execSQL("ALTER TABLE queue ADD COLUMN subtitleUri VARCHAR(400)");
	                db.setTransactionSuccessful();
	            } catch (Exception e) {
	                Log.e(TAG, "onUpgrade", e);
	            }
	            db.endTransaction();
	        } else if (oldVersion == 3 && newVersion == 4) {
	            db.beginTransaction();
	            try {
	            	// Same logged, non-rethrowing transaction pattern as the step above.
	            	db.execSQL("ALTER TABLE queue ADD COLUMN header_etra TEXT");
	                db.setTransactionSuccessful();
	            } catch (Exception e) {
	                Log.e(TAG, "onUpgrade", e);
	            }
	            db.endTransaction();
	        } else if (oldVersion == 2 && newVersion == 3) {
	        	// Adds only the new table, so the other tables keep their rows.
	        	TableUtils.createTable(connectionSource, BLEDevice.class);
            } else {
            	// Fallback for any other version pair, and all stored data is lost; the true flag
            	// ignores errors for tables that do not exist yet.
            	TableUtils.dropTable(connectionSource, Lyrics.class, true);
            	TableUtils.dropTable(connectionSource, RatedSong.class, true);
                TableUtils.dropTable(connectionSource, QueueMedia.class, true);
                TableUtils.dropTable(connectionSource, BLEDevice.class, true);
                TableUtils.dropTable(connectionSource, RecentMedia.class, true);
                TableUtils.dropTable(connectionSource, QuickAccessNetwork.class, true);
                onCreate(db, connectionSource);
            }
        } catch (SQLException e) {
            // ORMLite's checked SQLException is rethrown unchecked because the override cannot
            // declare it.
            Log.e(GenericHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

	public Dao<T,Long> getLyricsDao() throws SQLException {
        if (lyricsDao == null) {
        	// The class comes from a factory, so this DAO serves whatever implementation class the
        	// factory returns.
        	lyricsDao = getDao(LyricsFactory.getImplClass());
        }
        return lyricsDao;
    }	
	
	public Dao<T,Long> getRatedSongDao() throws SQLException {
        if (ratedSongDao == null) {
        	ratedSongDao = getDao(RatedSongFactory.getImplClass());
        }
        return ratedSongDao;
    }
	
	public Dao<T,Long> getQueueDao() throws SQLException {
        if (queueDao == null) {
        	queueDao = getDao((Class) QueueMedia.class);
        }
        return queueDao;
    }
	
	public Dao<T,Long> getBleDeviceDao() throws SQLException {
        if (bleDeviceDao == null) {
        	bleDeviceDao = getDao((Class) BLEDevice.class);
        }
        return bleDeviceDao;
    }

	public Dao<T,Long> getRecentMediaDao() throws SQLException {
        if (recentMediaDao == null) {
        	recentMediaDao = getDao((Class) RecentMedia.class);
        }
        return recentMediaDao;
    }	

	public Dao<T,Long> getQuickAccessDao() throws SQLException {
        if (quickAccessDao == null) {
        	quickAccessDao = getDao((Class) QuickAccessNetwork.class);
        }
        return quickAccessDao;
    }	
	
	
	@Override
    public void close() {
		// With the caches cleared, each getter calls getDao again on its next use.
		super.close();
		lyricsDao = null;
		ratedSongDao = null;
		queueDao = null;
		bleDeviceDao = null;		
		recentMediaDao = null;
		quickAccessDao = null;
	}	
}
