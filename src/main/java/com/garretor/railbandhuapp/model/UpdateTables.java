/*
 * Writes downloaded-volume data into four SQLite tables through a DatabaseHelper: one row per
 * volume in table_downloads, plus cover, preview and page rows keyed by volume id, each with a
 * live URL and a local URL. The constructor creates the helper, but only openDB assigns the
 * database handle, so openDB must run before any insert or update, and closeDB runs after them.
 * Every method catches any exception and only logs it, so callers never learn that a write failed.
 */
package com.garretor.railbandhuapp.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.http.Logger;

public class UpdateTables {

    DatabaseHelper db;
    /**
     * Null until openDB succeeds; if getWritableDatabase throws, the field stays null, and every
     * later write throws a NullPointerException that the method's own catch logs.
     */
    SQLiteDatabase database;

    public UpdateTables(Context context) {
        db = new DatabaseHelper(context);
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure instead of throwing; that
     * result is dropped here, as it is in the other insert methods.
     */
    public void insertTable(String id, String title, String date, int status, String desc) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(db.VOLUME_ID, id);
            cv.put(db.TITLE, title);
            cv.put(db.PUBLISH_DATE, date);
            cv.put(db.DESCRIPTION, desc);
            cv.put(db.STATUS, status);
            database.insert("table_downloads", null, cv);
        } catch (Exception e) {
            Logger.i("exception insert", e.toString());
        }
    }

    public void insertCoverPage(String id, String liveUrl, String localUrl) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(db.VOLUME_ID, id);
            cv.put(db.COVERLIVEURL, liveUrl);
            cv.put(db.COVERLOCALURL, localUrl);
            database.insert("table_coverpage", null, cv);
        } catch (Exception e) {
            Logger.i("exception insert", e.toString());
        }
    }

    public void insertPreviewPages(String id, String liveUrl, String localUrl) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(db.VOLUME_ID, id);
            cv.put(db.PREVIEWLIVEURL, liveUrl);
            cv.put(db.PREVIEWLOCALURL, localUrl);
            database.insert("table_preview", null, cv);
        } catch (Exception e) {
            Logger.i("exception insert", e.toString());
        }
    }

    public void insertPages(String id, String liveUrl, String localUrl) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(db.VOLUME_ID, id);
            cv.put(db.PAGELIVEURL, liveUrl);
            cv.put(db.PAGELOCALURL, localUrl);
            database.insert("table_pages", null, cv);
        } catch (Exception e) {
            Logger.i("exception insert", e.toString());
        }
    }

    public void updateTable(int status, String id) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(db.STATUS, status);
            // update returns the number of rows changed, which is logged here; 0 means no
            // table_downloads row has that VOLUME_ID.
            int uid = database.update("table_downloads", cv, db.VOLUME_ID + " = ?", new String[]{id});
            Log.i("update id", "> " + uid);
        } catch (Exception e) {
            Logger.i("exception update", e.toString());
        }
    }

    public void updateCoverPage(String localUrl, String id) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(db.COVERLOCALURL, localUrl);
            database.update("table_coverpage", cv, db.VOLUME_ID + "=?", new String[]{id});
        } catch (Exception e) {
            Logger.i("exception update", e.toString());
        }
    }

    public void updatePreView(String liveUrl, String localUrl, String id) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(db.PREVIEWLOCALURL, localUrl);
            // Rows are matched on both the volume id and the live URL, so each preview image of a
            // volume is updated on its own; updatePages does the same for table_pages.
            database.update("table_preview", cv, db.VOLUME_ID + " = ? AND " + db.PREVIEWLIVEURL + "=?", new String[]{id, liveUrl});
        } catch (Exception e) {
            Logger.i("exception update", e.toString());
        }
    }

    public void updatePages(String liveUrl, String localUrl, String id) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(db.PAGELOCALURL, localUrl);
            database.update("table_pages", cv, db.VOLUME_ID + " = ? AND " + db.PAGELIVEURL + "=?", new String[]{id, liveUrl});
        } catch (Exception e) {
            Logger.i("exception update", e.toString());
        }
    }

    public void openDB() {
        try {
            database = db.getWritableDatabase();
        } catch (Exception e) {
            Logger.i("db open", e.toString());
        }
    }

    /**
     * Closes through the helper rather than through the stored handle; database keeps its
     * reference afterwards, so openDB must be called again before any further writes.
     */
    public void closeDB() {
        try {
            db.close();
        } catch (Exception e) {
            Logger.i("db close", e.toString());
        }
    }
}
