/*
 * Builds a version 8 database file by hand at the app's own database path, holding a queue row and
 * a bookmark row. It then opens the file through DBOpenHelper so that the helper's upgrade runs.
 * Finally it checks the new version, the surviving queue row and the rebuilt quick_access table.
 */
package eu.soltara.mediacast.dao;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.soltara.mediacast.model.QuickAccessNetwork;
import eu.soltara.mediacast.providers.QuickAccessProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app database: a version 8 database is upgraded to 9: quick_access is rebuilt, the queue keeps its rows. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void version8RebuildsQuickAccessAndKeepsQueue() {
        Context context = RuntimeEnvironment.getApplication();
        // Created under GenericHelper.DATABASE_NAME so that DBOpenHelper opens this same file.
        // Only the two tables the test checks are made.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(GenericHelper.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE queue (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR)");
        old.execSQL("INSERT INTO queue (title) VALUES ('Blue')");
        old.execSQL("CREATE TABLE quick_access (_id INTEGER PRIMARY KEY AUTOINCREMENT, description VARCHAR)");
        old.execSQL("INSERT INTO quick_access (description) VALUES ('old bookmark')");
        // The old connection is closed after setting version 8. SQLiteOpenHelper then sees a
        // stored version below its own and runs onUpgrade from 8.
        old.setVersion(8);
        old.close();

        SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();
        assertEquals(9, db.getVersion());
        assertEquals(1, count(db, "queue"));
        // After the upgrade the one queue row survives while the one old bookmark is gone.
        assertEquals(0, count(db, "quick_access"));

        ContentValues v = new ContentValues();
        v.put("description", "Films");
        v.put("parentId", "64");
        // insertOrThrow fails if the rebuilt table lacks parentId. The read back through
        // QuickAccessProvider checks that the column reaches the model.
        db.insertOrThrow("quick_access", null, v);
        Cursor c = db.query("quick_access", QuickAccessProvider.getProjection(), null, null, null, null, null);
        c.moveToFirst();
        QuickAccessNetwork bookmark = QuickAccessProvider.getObject(c);
        c.close();
        assertEquals("64", bookmark.getParentId());
        db.close();
    }

    private static int count(SQLiteDatabase db, String table) {
        // COUNT(*) always yields one row, so moveToFirst succeeds. Table names come only from this
        // test.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
