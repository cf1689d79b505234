/*
 * Keeps a local SQLite record of magazine volumes: one download row per volume with title, date,
 * description and a status number, plus three tables that pair each image's remote URL with its
 * local path for the cover, preview and page images. Each public method opens the database, runs
 * one query or delete keyed by volume_id (bound as a parameter in all but getAllDownloads,
 * getAllDownloadingImages and checkExistanceOfVolumeId), closes it and returns the result. The
 * aggregate readers (getAllDownloads, getDownloadedById, getAllDownloadingImages) build
 * VolumeDetails from a download row and then call the per-table readers to attach URL lists and
 * maps. Most failures are caught and logged, so callers get an empty collection, false, null or a
 * default status instead of an exception.
 */
package com.garretor.railbandhuapp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garretor.railbandhuapp.http.Logger;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.util.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate when the database file is first opened
 * and onUpgrade when DATABASE_VERSION is higher than the version stored in the file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework run onUpgrade on the next open, which drops every
     * table and so discards all stored downloads.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "MagazineDB";
    /**
     * Column names are instance fields, and the CREATE strings below are instance initializers
     * that use them; Java rejects such a use by simple name before the declaration, so these must
     * stay above the CREATE strings. VOLUME_ID is the shared link column in all four tables.
     */
    public String VOLUME_ID = "volume_id";
    public String COVERLIVEURL = "cover_live_url";
    public String COVERLOCALURL = "cover_local_url";
    public String PREVIEWLIVEURL = "preview_live_url";
    public String PREVIEWLOCALURL = "preview_local_url";
    public String PAGELIVEURL = "page_live_url";
    public String PAGELOCALURL = "page_local_url";
    public String TITLE = "volume_title";
    public String PUBLISH_DATE = "publish_date";
    public String DESCRIPTION = "description";
    public String STATUS = "status";
    public static final String TABLE_DOWNLOAD = "table_downloads";
    public static final String TABLE_COVERPAGE = "table_coverpage";
    public static final String TABLE_PAGES = "table_pages";
    public static final String TABLE_PREVIEW = "table_preview";
    /**
     * volume_id is a primary key only in this table, so a volume has at most one download row;
     * status is stored as an INTEGER and drives which readers fill in which data.
     */
    private String CREATE_TABLE_DOWNLOAD = "CREATE TABLE "
            + TABLE_DOWNLOAD + "(" + VOLUME_ID + " TEXT PRIMARY KEY," + TITLE + " TEXT,"
            + PUBLISH_DATE + " TEXT," + DESCRIPTION
            + " TEXT," + STATUS + " INTEGER" + ")";
    /**
     * The three image tables have no key, so a volume can have many rows, one per image, and the
     * same (volume, remote URL) pair can appear more than once. The local column may be null until
     * the image is stored.
     */
    private String CREATE_TABLE_PREVIEW = "CREATE TABLE "
            + TABLE_PREVIEW + "(" + VOLUME_ID + " TEXT," + PREVIEWLIVEURL + " TEXT,"
            + PREVIEWLOCALURL + " TEXT" + ")";
    private String CREATE_TABLE_COVERPAGE = "CREATE TABLE "
            + TABLE_COVERPAGE + "(" + VOLUME_ID + " TEXT," + COVERLIVEURL + " TEXT,"
            + COVERLOCALURL + " TEXT" + ")";
    private String CREATE_TABLE_PAGES = "CREATE TABLE "
            + TABLE_PAGES + "(" + VOLUME_ID + " TEXT," + PAGELIVEURL + " TEXT,"
            + PAGELOCALURL + " TEXT" + ")";

    /**
     * Only records name and version; the file is opened lazily by the first getWritableDatabase
     * call in the methods below.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }


    /**
     * Runs once for a new database file; all four tables are created in one pass.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_DOWNLOAD);
        db.execSQL(CREATE_TABLE_COVERPAGE);
        db.execSQL(CREATE_TABLE_PAGES);
        db.execSQL(CREATE_TABLE_PREVIEW);
    }

    /**
     * No data is migrated: the tables are dropped and rebuilt empty. The drop order does not
     * matter because no foreign keys link the tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COVERPAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PREVIEW);
        onCreate(db);
    }

    /**
     * Reads every download row and fills each VolumeDetails by status: DOWNLOAD_END gets local
     * maps for cover, preview and pages plus the remote URL lists; DOWNLOADING gets only the cover
     * map plus the remote lists; any other status gets just the row fields. An exception at any
     * row ends the loop, and the rows added before it are still returned.
     */
    public List<LatestVolumeModel.VolumeDetails> getAllDownloads() {
        List<LatestVolumeModel.VolumeDetails> volumeList = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    LatestVolumeModel.VolumeDetails volumeDetails = new LatestVolumeModel.VolumeDetails();
                    volumeDetails.setVolumnId(cursor.getString(cursor.getColumnIndex(VOLUME_ID)));
                    volumeDetails.setVolumnTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                    volumeDetails.setPublishDate(cursor.getString(cursor.getColumnIndex(PUBLISH_DATE)));
                    volumeDetails.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
                    volumeDetails.setPreviewDescripation(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
                    // Each helper call here opens and closes the database again, so one completed
                    // volume costs six extra queries.
                    if (volumeDetails.getStatus() == Constants.DOWNLOAD_END) {
                        volumeDetails.setCoverImageLocalUrlList(getCoverPageImage(volumeDetails.getVolumnId()));
                        volumeDetails.setPreviewImageLocalUrlList(getPreviewImages(volumeDetails.getVolumnId()));
                        volumeDetails.setVolumnImageLocalUrlList(getVolumeImages(volumeDetails.getVolumnId()));

                        // Takes the first cover URL in cursor order. With no cover row for the
                        // volume, get(0) throws, the catch logs it, and this row and all later
                        // rows are left out of the result.
                        volumeDetails.setCoverPageImageUrl(getCoverPageImageList(volumeDetails.getVolumnId()).get(0));
                        volumeDetails.setPreviewImageUrlData(getPreviewImagesList(volumeDetails.getVolumnId()));
                        volumeDetails.setVolumnImageUrlData(getVolumeImagesList(volumeDetails.getVolumnId()));
                    }else if (volumeDetails.getStatus() == Constants.DOWNLOADING){
                        volumeDetails.setCoverImageLocalUrlList(getCoverPageImage(volumeDetails.getVolumnId()));

                        volumeDetails.setCoverPageImageUrl(getCoverPageImageList(volumeDetails.getVolumnId()).get(0));
                        volumeDetails.setPreviewImageUrlData(getPreviewImagesList(volumeDetails.getVolumnId()));
                        volumeDetails.setVolumnImageUrlData(getVolumeImagesList(volumeDetails.getVolumnId()));
                    }
                    volumeList.add(volumeDetails);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.printStackTrace(e);

        }

        return volumeList;

    }

    /**
     * Returns null when the id has no download row. When the row exists but its stored status is
     * not 2, the query finds nothing, so the caller gets a non-null VolumeDetails with every field
     * unset. For example, an id stored with status 1 passes the existence check and yields that
     * empty object.
     */
    public LatestVolumeModel.VolumeDetails getDownloadedById(String id) {
        LatestVolumeModel.VolumeDetails volumeDetails = null;
        // This check scans the whole download table in its own open/close before the filtered
        // query below runs.
        if (checkExistanceOfVolumeId(id)) {
           volumeDetails = new LatestVolumeModel.VolumeDetails();

            // The status is written as the quoted '2'; SQLite applies the column's INTEGER
            // affinity to that literal, so it matches rows that store the number 2.
            String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + VOLUME_ID + "=?" + " AND " + STATUS + "=" + "'" + 2 + "'";
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery(selectQuery, new String[]{id});
                if (cursor.moveToFirst()) {

                        volumeDetails.setVolumnId(id);
                        volumeDetails.setVolumnTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                        volumeDetails.setPublishDate(cursor.getString(cursor.getColumnIndex(PUBLISH_DATE)));
                        volumeDetails.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
                        volumeDetails.setPreviewDescripation(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
                        volumeDetails.setCoverImageLocalUrlList(getCoverPageImage(volumeDetails.getVolumnId()));
                        volumeDetails.setPreviewImageLocalUrlList(getPreviewImages(volumeDetails.getVolumnId()));
                        volumeDetails.setVolumnImageLocalUrlList(getVolumeImages(volumeDetails.getVolumnId()));

                        // As in getAllDownloads, a volume with no cover row makes get(0) throw;
                        // the catch then returns the object with only the fields set before the
                        // throw.
                        volumeDetails.setCoverPageImageUrl(getCoverPageImageList(volumeDetails.getVolumnId()).get(0));
                        volumeDetails.setPreviewImageUrlData(getPreviewImagesList(volumeDetails.getVolumnId()));
                        volumeDetails.setVolumnImageUrlData(getVolumeImagesList(volumeDetails.getVolumnId()));


                }
                cursor.close();
                db.close();
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }

        return volumeDetails;
    }

    /**
     * The query already limits rows to stored status 1; the DOWNLOADING check below fills the
     * remote URL lists only when that constant matches the row's status. No local-path maps are
     * read here.
     */
    public List<LatestVolumeModel.VolumeDetails> getAllDownloadingImages() {
        List<LatestVolumeModel.VolumeDetails> volumeList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + STATUS + "=1";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    LatestVolumeModel.VolumeDetails volumeDetails = new LatestVolumeModel.VolumeDetails();
                    volumeDetails.setVolumnId(cursor.getString(cursor.getColumnIndex(VOLUME_ID)));
                    volumeDetails.setVolumnTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                    volumeDetails.setPublishDate(cursor.getString(cursor.getColumnIndex(PUBLISH_DATE)));
                    volumeDetails.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
                    volumeDetails.setPreviewDescripation(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
                    if (volumeDetails.getStatus() == Constants.DOWNLOADING) {
                        // Needs at least one cover row; otherwise get(0) throws and the catch ends
                        // the loop, returning the rows gathered before it.
                        volumeDetails.setCoverPageImageUrl(getCoverPageImageList(volumeDetails.getVolumnId()).get(0));
                        volumeDetails.setPreviewImageUrlData(getPreviewImagesList(volumeDetails.getVolumnId()));
                        volumeDetails.setVolumnImageUrlData(getVolumeImagesList(volumeDetails.getVolumnId()));

                    }
                    volumeList.add(volumeDetails);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return volumeList;
    }

    /**
     * Returns DOWNLOAD_START when the volume has no row or the query fails; failures here are
     * dropped without logging.
     */
    public int getStatus(String volumeId) {
        int status = Constants.DOWNLOAD_START;
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + VOLUME_ID + "=?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{volumeId});
            // The loop keeps the last row's status, but the primary key allows at most one row per
            // volume.
            if (cursor.moveToFirst()) {
                do {
                    status = cursor.getInt(cursor.getColumnIndex(STATUS));

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {

        }

        return status;
    }

    /**
     * Builds a remote-URL to local-path map in cursor order. A volume with no cover rows gives an
     * empty map; a repeated remote URL keeps the local path of its last row, and a missing local
     * path is stored as a null value.
     */
    public LinkedHashMap<String, String> getCoverPageImage(String volumeId) {
        LinkedHashMap<String, String> coverImage = new LinkedHashMap<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_COVERPAGE + " where " + VOLUME_ID + "=?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{volumeId});
            if (cursor.moveToFirst()) {
                do {
                    coverImage.put(cursor.getString(cursor.getColumnIndex(COVERLIVEURL))
                            , cursor.getString(cursor.getColumnIndex(COVERLOCALURL)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.i("exception in get cover", e.toString());
        }

        return coverImage;
    }

    /**
     * Same shape as getCoverPageImage but over the preview table; repeated remote URLs collapse to
     * one entry whose value comes from the last row.
     */
    public LinkedHashMap<String, String> getPreviewImages(String volumeId) {
        LinkedHashMap<String, String> previewImages = new LinkedHashMap<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_PREVIEW + " where " + VOLUME_ID + "=?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{volumeId});
            if (cursor.moveToFirst()) {
                do {
                    previewImages.put(cursor.getString(cursor.getColumnIndex(PREVIEWLIVEURL))
                            , cursor.getString(cursor.getColumnIndex(PREVIEWLOCALURL)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.i("exception in get prevolume list", e.toString());
        }

        return previewImages;
    }

    /**
     * Same shape over the page table; the map's insertion order follows the cursor, which has no
     * ORDER BY.
     */
    public LinkedHashMap<String, String> getVolumeImages(String volumeId) {
        LinkedHashMap<String, String> volumeImages = new LinkedHashMap<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_PAGES + " where " + VOLUME_ID + "=?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{volumeId});
            if (cursor.moveToFirst()) {
                do {
                    volumeImages.put(cursor.getString(cursor.getColumnIndex(PAGELIVEURL))
                            , cursor.getString(cursor.getColumnIndex(PAGELOCALURL)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.i("exception in get volume list", e.toString());
        }

        return volumeImages;
    }
    /**
     * Unlike getCoverPageImage, returns only remote URLs in a list, so duplicates are kept and
     * local paths are ignored; an empty list is returned when the volume has no cover rows or the
     * query fails.
     */
    public ArrayList<String> getCoverPageImageList(String volumeId) {
        ArrayList<String> coverImage = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_COVERPAGE + " where " + VOLUME_ID + "=?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{volumeId});
            if (cursor.moveToFirst()) {
                do {
                    coverImage.add(cursor.getString(cursor.getColumnIndex(COVERLIVEURL)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.i("exception in get cover", e.toString());
        }

        return coverImage;
    }

    /**
     * Remote preview URLs only, in cursor order with duplicates kept.
     */
    public ArrayList<String> getPreviewImagesList(String volumeId) {
        ArrayList<String> previewImages = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_PREVIEW + " where " + VOLUME_ID + "=?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{volumeId});
            if (cursor.moveToFirst()) {
                do {
                    previewImages.add(cursor.getString(cursor.getColumnIndex(PREVIEWLIVEURL)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.i("exception in get prevolume list", e.toString());
        }

        return previewImages;
    }

    /**
     * Remote page URLs only, in cursor order with duplicates kept.
     */
    public ArrayList<String> getVolumeImagesList(String volumeId) {
        ArrayList<String> volumeImages = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_PAGES + " where " + VOLUME_ID + "=?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{volumeId});
            if (cursor.moveToFirst()) {
                do {
                    volumeImages.add(cursor.getString(cursor.getColumnIndex(PAGELIVEURL)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.i("exception in get volume list", e.toString());
        }

        return volumeImages;
    }

    /**
     * Loads every download row and compares ids in Java with an exact, case-sensitive equals,
     * stopping at the first match; the work grows with the number of stored volumes. Returns false
     * for an empty table or on error.
     */
    public boolean checkExistanceOfVolumeId(String id) {
        String selectQuery = "SELECT * FROM "
                + TABLE_DOWNLOAD;
        boolean isExist = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String volumeId = cursor.getString(cursor.getColumnIndex(VOLUME_ID));
                    if (volumeId.equals(id)) {
                        isExist = true;
                        break;
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.i("exception in exestance volume id", e.toString());
        }

        return isExist;
    }

    /**
     * Reads the download row of the id: status 1, 2 or 0 as stored, or -1 for any other status.
     * No row or an error gives -1.
     */
    public int getStatusExistedVolumeId(String id) {
        String selectQuery = "SELECT * FROM "
                + TABLE_DOWNLOAD + " where " + VOLUME_ID + "=?";
        // -1 is the result left in place when the cursor has no row.
        int status = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{id});
            if (cursor.moveToFirst()) {
                do {
                    // Each branch rereads the status column. The first two branches break and the
                    // last two keep looping, but with volume_id as primary key the loop runs at
                    // most once.
                    if (cursor.getInt(cursor.getColumnIndex(STATUS)) == Constants.DOWNLOADING) {
                        status = Constants.DOWNLOADING;
                        break;
                    } else if (cursor.getInt(cursor.getColumnIndex(STATUS)) == Constants.DOWNLOAD_END) {
                        status = Constants.DOWNLOAD_END;
                        break;
                    } else if (cursor.getInt(cursor.getColumnIndex(STATUS)) == Constants.DOWNLOAD_START) {
                        status = Constants.DOWNLOAD_START;
                    } else {
                        status = -1;
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.printStackTrace(e);

        }

        return status;
    }

    /**
     * True when any cover row of the volume has a non-null local path, whatever its remote URL;
     * unlike the preview and page checks, no URL is matched.
     */
    public boolean existanceOfCoverImageLocal(String id) {
        String selectQuery = "SELECT  * FROM " + TABLE_COVERPAGE + " where " + VOLUME_ID + "=?";
        boolean isExist = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{id});
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(cursor.getColumnIndex(COVERLOCALURL)) != null) {
                        isExist = true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return isExist;
    }

    /**
     * Matches one image by both volume id and remote URL. True when any matching row has a
     * non-null local path, so one stored copy is enough even if a duplicate row still has null.
     */
    public boolean existanceOfPreviewImageLocal(String id, String url) {
        String selectQuery = "SELECT  * FROM " + TABLE_PREVIEW + " where " + VOLUME_ID + "=?" + " AND " + PREVIEWLIVEURL + "=?";
        boolean isExist = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{id, url});
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(cursor.getColumnIndex(PREVIEWLOCALURL)) != null) {
                        isExist = true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.i("exception in exestance prevolume local", e.toString());
        }

        return isExist;
    }

    /**
     * Same check as existanceOfPreviewImageLocal, run against the page table.
     */
    public boolean existanceOfVolumeImageLocal(String id, String url) {
        String selectQuery = "SELECT  * FROM " + TABLE_PAGES + " where " + VOLUME_ID + "=?" + " AND " + PAGELIVEURL + "=?";
        boolean isExist = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{id, url});
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(cursor.getColumnIndex(PAGELOCALURL)) != null) {
                        isExist = true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.i("exception in exestance volume local", e.toString());
        }

        return isExist;
    }

    /**
     * Removes only the download row; cover, preview and page rows for the same volume stay until
     * deleteCover, deletePreview and deleteVolume are called. True when at least one row was
     * removed; false when none matched or the delete threw.
     */
    public boolean delete(String volumeId) {
        boolean isDeleted = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db.delete(TABLE_DOWNLOAD, VOLUME_ID + "=?", new String[]{volumeId}) > 0) {
                isDeleted = true;
            } else {
                isDeleted = false;
            }
            db.close();
        } catch (Exception e) {
            Logger.i("exception in delete complete volume", e.toString());
        }
        return isDeleted;
    }

    /**
     * True only when at least one cover row of the volume was removed.
     */
    public boolean deleteCover(String volumeId) {
        boolean isDeleted = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db.delete(TABLE_COVERPAGE, VOLUME_ID + "=?", new String[]{volumeId}) > 0) {
                isDeleted = true;
            } else {
                isDeleted = false;
            }
            db.close();
        } catch (Exception e) {
            Logger.i("exception in delete cover", e.toString());
        }
        return isDeleted;
    }

    /**
     * True only when at least one preview row of the volume was removed.
     */
    public boolean deletePreview(String volumeId) {
        boolean isDeleted = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db.delete(TABLE_PREVIEW, VOLUME_ID + "=?", new String[]{volumeId}) > 0) {
                isDeleted = true;
            } else {
                isDeleted = false;
            }
            db.close();
        } catch (Exception e) {
            Logger.i("exception in delete preview", e.toString());
        }
        return isDeleted;
    }

    /**
     * Despite the name, this clears the page table rows of the volume, not its download row; true
     * when at least one was removed.
     */
    public boolean deleteVolume(String volumeId) {
        boolean isDeleted = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db.delete(TABLE_PAGES, VOLUME_ID + "=?", new String[]{volumeId}) > 0) {
                isDeleted = true;
            } else {
                isDeleted = false;
            }
            db.close();
        } catch (Exception e) {
            Logger.i("exception in delete volume", e.toString());
        }
        return isDeleted;
    }
}
