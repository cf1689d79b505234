/*
 * Downloads a magazine volume's cover, preview and page images to external storage from a started
 * Android service, running one AsyncTask per volume id and recording each saved file's path in the
 * database. onStartCommand takes the volume details from the intent and either cancels the task
 * tracked for that id or creates, runs and tracks a new MagazineDownloader in the static
 * bgDownload map. Each task prepares database rows, then hands every image not yet stored locally
 * to downloadImagesToSdCard, which saves the file, records its path, updates the notification and,
 * on the last page, marks the volume done or failed. Status changes go out as local broadcasts
 * carrying "id" and "status". When a task ends or is cancelled and no tracked task remains, the
 * service stops itself and closes the table helper.
 */
package com.garretor.railbandhuapp.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.activity.ReadActivity;
import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.http.Logger;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.model.UpdateTables;
import com.garretor.railbandhuapp.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadServices extends Service {
    /**
     * ACTION_DOWNLOAD is also the action of every status broadcast this service sends, whatever
     * action started the task, so listeners tell volumes and states apart by the "id" and "status"
     * extras.
     */
    public static final String ACTION_DOWNLOAD = "com.garretor.myapplication.action.DOWNLOAD";
    public static final String ACTION_RESTART_DOWNLOAD = "com.garretor.myapplication.action.RESTART";
    public static final String ACTION_CANCEL = "com.garretor.myapplication.action.CANCEL";
    /**
     * DOWNLOAD_DELETED and ACTION_RESTART_DOWNLOAD run the same steps in doInBackground: they
     * rewrite no rows and only fetch missing files for a volume whose row already exists.
     */
    public static final String DOWNLOAD_DELETED = "com.garretor.myapplication.action.DELETE";

    /**
     * The extra under this key carries a serializable LatestVolumeModel.VolumeDetails, which
     * onStartCommand casts back; nothing else is read from the intent.
     */
    public static final String EXTRA_URL = "com.garretor.myapplication.extra.URL";
    /**
     * Tracks running tasks by volume id. Entries are added and removed on the main thread, and are
     * also removed from the worker thread inside downloadImagesToSdCard, so the map is a
     * concurrent one.
     */
    public static Map<String, MagazineDownloader> bgDownload = new ConcurrentHashMap<>();
    /**
     * Used for existence checks, deletes and status reads, while updateTables does the inserts and
     * path or status updates.
     */
    DatabaseHelper db;
    /**
     * Shared by every task of this service instance; it is only raised from 0 in
     * downloadImagesToSdCard and never reset here.
     */
    int counter = 0;
    /**
     * Opened in onCreate and closed only when the last tracked task ends, so all tasks of one
     * service instance write through this one open helper.
     */
    private UpdateTables updateTables;

    public DownloadServices() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        db = new DatabaseHelper(getApplicationContext());
        updateTables = new UpdateTables(getApplicationContext());
        // The database stays open across all starts of this instance; closeDB is called from
        // onPostExecute or onCancelled once bgDownload is empty.
        updateTables.openDB();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // If the extra is missing, volumeDetails is null and the intent is ignored without
            // stopping the service.
            LatestVolumeModel.VolumeDetails volumeDetails = (LatestVolumeModel.VolumeDetails) intent.getSerializableExtra(EXTRA_URL);
            final String action = intent.getAction();
            if (volumeDetails != null) {
                // While a task for this id is tracked, only ACTION_CANCEL has any effect and other
                // actions are dropped. Any action for an untracked id, including a cancel, starts
                // a new task; a cancel's task is cancelled at once.
                if (bgDownload.size() > 0 && bgDownload.containsKey(volumeDetails.getVolumnId())) {
                    if (ACTION_CANCEL.equals(action)) {
                        // cancel(true) also interrupts the worker thread; the download loops see
                        // isCancelled between files, and onCancelled runs on the main thread in
                        // place of onPostExecute once doInBackground returns.
                        bgDownload.get(volumeDetails.getVolumnId()).cancel(true);
                    }
                } else {
                    // The constructor runs here on the main thread and already broadcasts the
                    // DOWNLOADING status for this volume.
                    MagazineDownloader magazineDownloader = new MagazineDownloader(volumeDetails, action);
                    // The thread pool executor lets several volumes download at the same time
                    // instead of queueing behind each other on the default serial executor.
                    magazineDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // The task's completion callbacks run later on this same main thread, so the
                    // entry is always in the map before they try to remove it.
                    bgDownload.put(volumeDetails.getVolumnId(), magazineDownloader);
                    // A cancel for a volume with no running task removes what is stored of it.
                    if (ACTION_CANCEL.equals(action)) {
                        magazineDownloader.cancel(true);
                    }
                }
            }
        } else {
            // The system restarts the service with a null intent, which brings no volume to fetch.
            stopSelf();
        }
        // The default return lets the system restart the service with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    /**
     * Runs one volume's download on a worker thread for the action given when it is created; the
     * task takes no execute parameters and publishes no progress, since all progress goes through
     * the notification. The notification id is the volume id parsed as an int, so a non-numeric id
     * makes Integer.parseInt throw.
     */
    private class MagazineDownloader extends AsyncTask<String, String, Void> {
        private LatestVolumeModel.VolumeDetails volumeDetails;
        private String action;
        /**
         * This task's own count of volume pages; tasks running at once each keep theirs.
         */
        int length;
        /**
         * The same builder and manager are passed into downloadImagesToSdCard, so every update
         * replaces the one notification under this volume's id instead of adding new ones.
         */
        NotificationCompat.Builder mBuilder;
        NotificationManager mNotifyManager;

        public MagazineDownloader(LatestVolumeModel.VolumeDetails volumeDetails, String action) {
            this.volumeDetails = volumeDetails;
            this.action = action;
            mBuilder = new NotificationCompat.Builder(DownloadServices.this);
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent backIntent = new Intent(ACTION_DOWNLOAD);
            backIntent.putExtra("id", this.volumeDetails.getVolumnId());
            backIntent.putExtra("status", Constants.DOWNLOADING);
            // Sent on the main thread as soon as the task is created, before the worker thread
            // starts.
            LocalBroadcastManager.getInstance(DownloadServices.this).sendBroadcast(backIntent);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The launcher icon is the large icon on every API level; only the small icon differs,
            // a drawable from Lollipop on and the launcher mipmap before it.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.railbandhu);
                mBuilder.setLargeIcon(bitmap);
            } else {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                mBuilder.setLargeIcon(bitmap);
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            // Sent again from the worker thread once the task actually starts running.
            Intent backIntent = new Intent(ACTION_DOWNLOAD);
            backIntent.putExtra("id", this.volumeDetails.getVolumnId());
            backIntent.putExtra("status", Constants.DOWNLOADING);
            LocalBroadcastManager.getInstance(DownloadServices.this).sendBroadcast(backIntent);

            // Only these three actions do work; any other action, including ACTION_CANCEL, skips
            // every branch and the task just returns.
            if (ACTION_DOWNLOAD.equals(action)) {
                mBuilder.setContentTitle("Downloading...").setContentText("Download in progress");
                // Indeterminate progress is shown until the first page completes and
                // downloadImagesToSdCard sets a percentage.
                mBuilder.setProgress(0, 0, true);
                mNotifyManager.notify(Integer.parseInt(volumeDetails.getVolumnId()), mBuilder.build());
                mBuilder.setAutoCancel(false);

                if (volumeDetails != null) {
                    // An existing row is deleted and reinserted with status 1. If the delete
                    // fails, no row is inserted. Its image rows go too, so that each image keeps
                    // one row and files already saved are recorded again below.
                    if (db.checkExistanceOfVolumeId(volumeDetails.getVolumnId())) {
                        boolean result = db.delete(volumeDetails.getVolumnId());
                        db.deleteCover(volumeDetails.getVolumnId());
                        db.deletePreview(volumeDetails.getVolumnId());
                        db.deleteVolume(volumeDetails.getVolumnId());
                        if (result) {
                            updateTables.insertTable(volumeDetails.getVolumnId(), volumeDetails.getVolumnTitle(), volumeDetails.getPublishDate(), Constants.DOWNLOADING, volumeDetails.getPreviewDescripation());
                        }
                    } else {
                        updateTables.insertTable(volumeDetails.getVolumnId(), volumeDetails.getVolumnTitle(), volumeDetails.getPublishDate(), Constants.DOWNLOADING, volumeDetails.getPreviewDescripation());
                    }

                    if (volumeDetails.getCoverPageImageUrl() != null) {
                        updateTables.insertCoverPage(volumeDetails.getVolumnId(), volumeDetails.getCoverPageImageUrl(), null);
                    }

                    // Each preview URL gets a row with a null local path, which updatePreView
                    // fills in once that file is saved.
                    for (int i = 0; i < volumeDetails.getPreviewImageUrlListData().size(); i++) {
                        updateTables.insertPreviewPages(volumeDetails.getVolumnId(), volumeDetails.getPreviewImageUrlListData().get(i), null);
                    }

                    // length is this task's page count, which the loops below read.
                    length = volumeDetails.getVolumnImageUrlListData().size();
                    for (int i = 0; i < length; i++) {
                        // Pages are inserted with a null path as well; the last-page check in
                        // downloadImagesToSdCard treats any remaining null value from
                        // getVolumeImages as a page not yet stored.
                        updateTables.insertPages(volumeDetails.getVolumnId(), volumeDetails.getVolumnImageUrlListData().get(i), null);
                    }


                    // Files already recorded locally are skipped, so a repeated or restarted
                    // download resumes rather than fetching everything again. The last page is
                    // always taken, since it completes the volume.
                    if (!db.existanceOfCoverImageLocal(volumeDetails.getVolumnId())) {
                        downloadImagesToSdCard(volumeDetails.getCoverPageImageUrl(), -1, "cover", volumeDetails, mBuilder, mNotifyManager);
                    }

                    // Cancellation is checked only before each file, so a file already being
                    // fetched is not stopped by this check.
                    for (int i = 0; i < volumeDetails.getPreviewImageUrlListData().size(); i++) {
                        String urlPath = volumeDetails.getPreviewImageUrlListData().get(i);
                        Logger.i("before stop", urlPath);
                        if (isCancelled()) {
                            break;
                        } else {
                            if (!db.existanceOfPreviewImageLocal(volumeDetails.getVolumnId(), urlPath)) {
                                downloadImagesToSdCard(urlPath, i, "preview", volumeDetails, mBuilder, mNotifyManager);
                            }
                        }
                    }


                    // Example with length 10: pages 0 to 8 are fetched only when not stored
                    // locally, while page 9 is always passed on, and downloadImagesToSdCard then
                    // checks the other nine before finishing the volume.
                    for (int i = 0; i < length; i++) {
                        String urlPath = volumeDetails.getVolumnImageUrlListData().get(i);
                        if (isCancelled()) {
                            break;
                        } else {
                            if (i == length - 1 || !db.existanceOfVolumeImageLocal(volumeDetails.getVolumnId(), urlPath)) {
                                downloadImagesToSdCard(urlPath, i, "volume", volumeDetails, mBuilder, mNotifyManager);
                            }
                        }
                    }
                }
            } else if (DOWNLOAD_DELETED.equals(action)) {
                mBuilder.setContentTitle("Downloading...").setContentText("Download in progress");
                mBuilder.setProgress(0, 0, true);
                mNotifyManager.notify(Integer.parseInt(volumeDetails.getVolumnId()), mBuilder.build());
                mBuilder.setAutoCancel(false);
                if (volumeDetails != null) {
                    length = volumeDetails.getVolumnImageUrlListData().size();
                    Logger.i("downloadable", Integer.toString(length));
                    // The same skip rules as the download branch apply, so only files not recorded
                    // locally are fetched, plus the last page.
                    if (db.checkExistanceOfVolumeId(volumeDetails.getVolumnId())) {
                        if (!db.existanceOfCoverImageLocal(volumeDetails.getVolumnId())) {

                            downloadImagesToSdCard(volumeDetails.getCoverPageImageUrl(), -1, "cover", volumeDetails, mBuilder, mNotifyManager);
                        }

                        for (int i = 0; i < volumeDetails.getPreviewImageUrlListData().size(); i++) {
                            String urlPath = volumeDetails.getPreviewImageUrlListData().get(i);
                            Logger.i("before stop", urlPath);
                            if (isCancelled()) {
                                break;
                            } else {
                                if (!db.existanceOfPreviewImageLocal(volumeDetails.getVolumnId(), urlPath)) {
                                    downloadImagesToSdCard(urlPath, i, "preview", volumeDetails, mBuilder, mNotifyManager);
                                }
                            }
                        }

                        for (int i = 0; i < length; i++) {
                            String urlPath = volumeDetails.getVolumnImageUrlListData().get(i);
                            if (isCancelled()) {
                                break;
                            } else {
                                if (i == length - 1 || !db.existanceOfVolumeImageLocal(volumeDetails.getVolumnId(), urlPath)) {
                                    downloadImagesToSdCard(urlPath, i, "volume", volumeDetails, mBuilder, mNotifyManager);
                                }
                            }
                        }

                    }

                }
            } else if (ACTION_RESTART_DOWNLOAD.equals(action)) {
                mBuilder.setContentTitle("Downloading...").setContentText("Download in progress");
                mBuilder.setProgress(0, 0, true);
                mNotifyManager.notify(Integer.parseInt(volumeDetails.getVolumnId()), mBuilder.build());
                mBuilder.setAutoCancel(false);
                if (volumeDetails != null) {
                    length = volumeDetails.getVolumnImageUrlListData().size();
                    Logger.i("downloadable", Integer.toString(length));
                    if (db.checkExistanceOfVolumeId(volumeDetails.getVolumnId())) {
                        if (!db.existanceOfCoverImageLocal(volumeDetails.getVolumnId())) {

                            downloadImagesToSdCard(volumeDetails.getCoverPageImageUrl(), -1, "cover", volumeDetails, mBuilder, mNotifyManager);
                        }

                        for (int i = 0; i < volumeDetails.getPreviewImageUrlListData().size(); i++) {
                            String urlPath = volumeDetails.getPreviewImageUrlListData().get(i);
                            Logger.i("before stop", urlPath);
                            if (isCancelled()) {
                                break;
                            } else {
                                if (!db.existanceOfPreviewImageLocal(volumeDetails.getVolumnId(), urlPath)) {
                                    downloadImagesToSdCard(urlPath, i, "preview", volumeDetails, mBuilder, mNotifyManager);
                                }
                            }
                        }

                        for (int i = 0; i < length; i++) {
                            String urlPath = volumeDetails.getVolumnImageUrlListData().get(i);
                            if (isCancelled()) {
                                break;
                            } else {
                                if (i == length - 1 || !db.existanceOfVolumeImageLocal(volumeDetails.getVolumnId(), urlPath)) {
                                    downloadImagesToSdCard(urlPath, i, "volume", volumeDetails, mBuilder, mNotifyManager);
                                }
                            }
                        }

                    }
                }

            }

            // Returning normally leads to onPostExecute, unless the task was cancelled, in which
            // case onCancelled runs instead.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The entry may already be gone, since downloadImagesToSdCard removes it after the
            // last page succeeds or fails; the removal is then a no-op.
            if (bgDownload.size() > 0 && bgDownload.containsKey(volumeDetails.getVolumnId())) {
                bgDownload.remove(volumeDetails.getVolumnId());
            }
            // Because bgDownload is static and shared, the service stops only when no volume at
            // all is still tracked.
            if (bgDownload.size() == 0) {
                DownloadServices.this.stopSelf();
                updateTables.closeDB();
            }

        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            // All rows for the volume are removed, so a later download starts from an empty
            // record.
            String volID = volumeDetails.getVolumnId();
            db.delete(volID);
            db.deleteCover(volID);
            db.deletePreview(volID);
            db.deleteVolume(volID);
            try {
                // resolveInside throws if the volume title would lead outside the app folder,
                // which ends in the catch below and leaves the folder in place.
                String sdCardPath = Environment.getExternalStorageDirectory().toString();
                File superDir = new File(sdCardPath, getString(R.string.appName));
                if (superDir.exists()) {
                    File myDir = resolveInside(superDir, volumeDetails.getVolumnTitle());
                    if (myDir.exists()) {
                        // File.delete removes a directory only when it is empty, so this call
                        // leaves a folder that still holds saved images.
                        myDir.delete();
                    }

                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
            mBuilder.setContentTitle("Cancelled.");
            mBuilder.setContentText("Downloading cancelled.").setProgress(0, 0, false);
            // Replaces the progress notification under the same volume id.
            mNotifyManager.notify(Integer.parseInt(volumeDetails.getVolumnId()), mBuilder.build());

            if (bgDownload.size() > 0 && bgDownload.containsKey(volID)) {
                bgDownload.remove(volID);
            }

            Intent backIntent = new Intent(ACTION_DOWNLOAD);
            backIntent.putExtra("id", volumeDetails.getVolumnId());
            // DOWNLOAD_START tells listeners the volume is back to its not-downloaded state.
            backIntent.putExtra("status", Constants.DOWNLOAD_START);
            LocalBroadcastManager.getInstance(DownloadServices.this).sendBroadcast(backIntent);

            if (bgDownload.size() == 0) {
                DownloadServices.this.stopSelf();
                updateTables.closeDB();
            }
        }

    }

    /**
     * Builds base/name and compares canonical paths, throwing IOException unless the result is
     * base itself or lies below it. Example: base /sd/App with name "../x" resolves to /sd/x and
     * throws, while "Vol 1" gives /sd/App/Vol 1 and passes. The appended separator keeps a sibling
     * such as /sd/AppOther from passing the prefix test.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File target = new File(base.getAbsolutePath(), name);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid path: " + name);
        }
        return target;
    }

    /**
     * Runs on a task's worker thread and handles one image: pos is -1 for the cover and the list
     * index for previews and pages. It builds the target path, fetches the file unless it already
     * exists, records the saved path, and on the last page finishes the volume or reports the
     * failure.
     */
    private void downloadImagesToSdCard(String downloadUrl, int pos, String fileType, LatestVolumeModel.VolumeDetails volumeDetails, NotificationCompat.Builder mBuilder, NotificationManager mNotifyManager) {

        File file = null;
        FileOutputStream fos = null;
        InputStream inputStream = null;
        URLConnection ucon = null;
        URL url;
        HttpURLConnection httpConn;
        // Serves as the success flag: it becomes "Download completed" only after every step in the
        // try block passes, and the finally block branches on it.
        String errorMsg = "Download failed.";
        // The volume's own page count, so volumes downloading at once don't mix theirs.
        int length = volumeDetails.getVolumnImageUrlListData().size();
        try {

            url = new URL(downloadUrl);
            String sdCardPath = Environment.getExternalStorageDirectory().toString();
            File superDir = new File(sdCardPath, getString(R.string.appName));
            // mkdir creates a single level and its result is not checked; a folder that fails to
            // be created shows up later as a failure to open the output file.
            if (!superDir.exists()) {
                superDir.mkdir();
                Log.v("super dir", superDir.getAbsolutePath());
            }
            File myDir = resolveInside(superDir, volumeDetails.getVolumnTitle());
            if (!myDir.exists()) {
                myDir.mkdir();
                Log.v("subDir", myDir.getAbsolutePath());
            }
            if (fileType.equals("cover")) {
                File coverDir = new File(myDir.getAbsolutePath(), "CoverPage");
                if (!coverDir.exists()) {
                    coverDir.mkdir();
                    Log.v("coverDir", coverDir.getAbsolutePath());
                }
                String imageName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                file = resolveInside(coverDir, imageName);
            }
            if (fileType.equals("preview")) {
                File previewDir = new File(myDir.getAbsolutePath(), "Preview");
                if (!previewDir.exists()) {
                    previewDir.mkdir();
                    Log.v("coverDir", previewDir.getAbsolutePath());
                }
                String imageName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                file = resolveInside(previewDir, imageName);
            }
            if (fileType.equals("volume")) {
                // Pages go into a further folder named after the volume title inside the volume's
                // own folder.
                File volumeDir = resolveInside(myDir, volumeDetails.getVolumnTitle());
                if (!volumeDir.exists()) {
                    volumeDir.mkdir();
                    Log.v("coverDir", volumeDir.getAbsolutePath());
                }
                String imageName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                file = resolveInside(volumeDir, imageName);
            }

            Log.d("file===========path", fileType + "..." + file);
            // The last page completes the volume only when every other page is stored; else the
            // volume is reported failed below and stays to be restarted.
            if (fileType.equals("volume") && pos == length - 1) {
                // Example with pages a, b and c: on c, a and b remain after the removal, and if b
                // still has a null path the exception fires before any connection is made.
                Map<String, String> stored = db.getVolumeImages(volumeDetails.getVolumnId());
                stored.remove(downloadUrl);
                if (stored.containsValue(null)) {
                    throw new IOException("Pages missing");
                }
            }
            // An already existing file counts as a completed download, since a failed one is
            // removed below.
            if (!file.exists()) {
                ucon = url.openConnection();
                httpConn = (HttpURLConnection) ucon;
                // getInputStream throws for HTTP error status codes, which ends in the IOException
                // catch below.
                httpConn.setRequestMethod("GET");
                httpConn.connect();

                inputStream = httpConn.getInputStream();
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int bytesRead = -1;
                // read returns -1 at end of stream; for a non-empty buffer it blocks until at
                // least one byte is read, so the loop does not stop early on 0.
                while (((bytesRead = inputStream.read(buffer)) > 0)) {
                    fos.write(buffer, 0, bytesRead);
                }
                inputStream.close();
                fos.close();
                Log.d("test", "Image Saved in sdcard..");
            }
            // Also reached when the file already existed, so an existing file still gets its path
            // recorded in the finally block.
            errorMsg = "Download completed";


        } catch (IOException e) {
            e.printStackTrace();
            Logger.i("failed file", downloadUrl);
            // Failure is reported only for the last page of the volume, after which the task
            // ends.
            if (fileType.equals("volume") && pos == length - 1) {
                mBuilder.setContentTitle("Failed.");
                mBuilder.setContentText("Downloading Failed.").setProgress(0, 0, false);
                mNotifyManager.notify(Integer.parseInt(volumeDetails.getVolumnId()), mBuilder.build());

                // Removing the entry here leaves onPostExecute with nothing to remove; it still
                // stops the service once the map is empty.
                if (bgDownload.size() > 0 && bgDownload.containsKey(volumeDetails.getVolumnId())) {
                    bgDownload.remove(volumeDetails.getVolumnId());
                }

                Intent backIntent = new Intent(ACTION_DOWNLOAD);
                backIntent.putExtra("id", volumeDetails.getVolumnId());
                backIntent.putExtra("status", Constants.DOWNLOAD_START);
                LocalBroadcastManager.getInstance(DownloadServices.this).sendBroadcast(backIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("failed file", e.toString());
            if (fileType.equals("volume") && pos == length - 1) {
                mBuilder.setContentTitle("Failed.");
                mBuilder.setContentText("Downloading Failed.").setProgress(0, 0, false);
                mNotifyManager.notify(Integer.parseInt(volumeDetails.getVolumnId()), mBuilder.build());

                if (bgDownload.size() > 0 && bgDownload.containsKey(volumeDetails.getVolumnId())) {
                    bgDownload.remove(volumeDetails.getVolumnId());
                }

                Intent backIntent = new Intent(ACTION_DOWNLOAD);
                backIntent.putExtra("id", volumeDetails.getVolumnId());
                backIntent.putExtra("status", Constants.DOWNLOAD_START);
                LocalBroadcastManager.getInstance(DownloadServices.this).sendBroadcast(backIntent);
            }
        } finally {
            // The streams are closed a second time here because the early closes are skipped when
            // an exception is thrown mid-copy; closing an already closed stream does no harm.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            // A file left part written by a failed download is removed, so it is fetched again.
            if (fos != null && !errorMsg.equals("Download completed")) {
                file.delete();
            }
            // The cover path is stored by volume id, while preview and page paths are stored by
            // their URL within the volume.
            if (errorMsg.equals("Download completed")) {
                if (fileType.equals("cover")) {
                    updateTables.updateCoverPage(file.getAbsolutePath(), volumeDetails.getVolumnId());
                }
                if (fileType.equals("preview")) {
                    updateTables.updatePreView(downloadUrl, file.getAbsolutePath(), volumeDetails.getVolumnId());
                }
                if (fileType.equals("volume")) {
                    if (pos == length - 1) {
                        mBuilder.setContentTitle("Done.");
                        mBuilder.setContentText("Download complete").setProgress(0, 0, false);
                        Intent readIntent = new Intent(DownloadServices.this,ReadActivity.class);
                        readIntent.putExtra("volumeId",volumeDetails.getVolumnId());
                        readIntent.putExtra("isNotify",true);
                        // Using the volume id as the request code keeps each volume's
                        // PendingIntent separate, since intents that differ only in their extras
                        // would otherwise match and share one.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(DownloadServices.this,Integer.parseInt(volumeDetails.getVolumnId()),readIntent,0);
                        mBuilder.setContentIntent(resultPendingIntent);
                        mNotifyManager.notify(Integer.parseInt(volumeDetails.getVolumnId()), mBuilder.build());

                        // The last page's path is stored before the volume's status is set to
                        // DOWNLOAD_END.
                        updateTables.updatePages(downloadUrl, file.getAbsolutePath(), volumeDetails.getVolumnId());

                        updateTables.updateTable(Constants.DOWNLOAD_END, volumeDetails.getVolumnId());

                        Intent backIntent = new Intent(ACTION_DOWNLOAD);
                        backIntent.putExtra("id", volumeDetails.getVolumnId());
                        backIntent.putExtra("status", Constants.DOWNLOAD_END);
                        LocalBroadcastManager.getInstance(DownloadServices.this).sendBroadcast(backIntent);
                        // Untracked only after its writes, so the service can't close the database
                        // under them.
                        if (bgDownload.size() > 0 && bgDownload.containsKey(volumeDetails.getVolumnId())) {
                            bgDownload.remove(volumeDetails.getVolumnId());
                        }
                    } else if (pos >= 0) {
                        updateTables.updatePages(downloadUrl, file.getAbsolutePath(), volumeDetails.getVolumnId());
                        // Progress follows the page's position, not how many files were fetched.
                        // Example: pos 4 of length 10 gives 100*5/10 = 50. The last page is
                        // handled above, so the highest value here is pos = length-2; for length 3
                        // that gives 200/3, which truncates to 66.
                        int per = (int) (((float) (100 * (pos + 1))) / (float) length);
                        Log.d("A B C", String.valueOf(pos + 1) + String.valueOf((float) (100 * (pos + 1))) + String.valueOf(((float) (100 * (pos + 1))) / ((float) length)));
                        Log.i("Counter", "per : " + per + "length" + length + "pos " + pos);
                        mBuilder.setContentText("Downloaded " + per + "%");
                        // Switches the notification from indeterminate to a determinate bar out of
                        // 100.
                        mBuilder.setProgress(100, per, false);
                        mNotifyManager.notify(Integer.parseInt(volumeDetails.getVolumnId()), mBuilder.build());
                        // counter is a service field, not a task field, so this status-1 update
                        // and broadcast run once per service instance across all volumes. A
                        // downloaded volume whose missing files are fetched again stays at 2.
                        if (counter == 0 && db.getStatus(volumeDetails.getVolumnId()) != Constants.DOWNLOAD_END) {
                            updateTables.updateTable(Constants.DOWNLOADING, volumeDetails.getVolumnId());

                            Intent backIntent = new Intent(ACTION_DOWNLOAD);
                            backIntent.putExtra("id", volumeDetails.getVolumnId());
                            backIntent.putExtra("status", Constants.DOWNLOADING);
                            LocalBroadcastManager.getInstance(DownloadServices.this).sendBroadcast(backIntent);
                            counter++;
                        }
                    }
                }
            }
        }
    }
}
