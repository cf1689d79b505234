package com.garretor.railbandhuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garretor.railbandhuapp.activity.DetailActivity;
import com.garretor.railbandhuapp.activity.MainActivity;
import com.garretor.railbandhuapp.activity.ReadActivity;
import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.service.DownloadServices;
import com.garretor.railbandhuapp.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import magazineserver.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends ServerTestCase {

    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /** Answers the app's "allow access to Storage" dialog and returns the permission request it made. */
    static int acceptStorageDialog(android.app.Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        return request.requestCode;
    }

    @Test
    public void latestTabDownloadsTheIssueAfterThePermissionIsGranted() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.findViewById(R.id.view_layout).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btnDownload).performClick();
        int requestCode = acceptStorageDialog(activity);
        grantStorage();
        activity.onRequestPermissionsResult(requestCode, STORAGE, GRANTED);

        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadServices.ACTION_DOWNLOAD, intent.getAction());
        List<Integer> statuses = statusBroadcasts();
        runService(intent);
        final DatabaseHelper db = new DatabaseHelper(activity);
        waitFor(() -> db.getStatus("114") == 2 && activity.findViewById(R.id.btnRead).getVisibility() == View.VISIBLE);
        assertEquals(Integer.valueOf(1), statuses.get(0));
        assertEquals(Integer.valueOf(2), statuses.get(statuses.size() - 1));
        assertEquals(View.GONE, activity.findViewById(R.id.btnDownload).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnCancel).getVisibility());

        File issue = new File(Environment.getExternalStorageDirectory(), "Magazine/December 2026");
        assertTrue(new File(issue, "CoverPage/cover.png").isFile());
        assertTrue(new File(issue, "Preview/preview-2.png").isFile());
        assertTrue(new File(issue, "December 2026/page-4.png").isFile());
        LatestVolumeModel.VolumeDetails stored = db.getDownloadedById("114");
        assertEquals(new File(issue, "December 2026/page-1.png").getAbsolutePath(),
                stored.getVolumnImageLocalUrlList().get("http://127.0.0.1:8642/images/114/page-1.png"));
        assertEquals(4, stored.getVolumnImageLocalUrlList().size());
        assertNotNull(stored.getCoverImageLocalUrlList().get("http://127.0.0.1:8642/images/114/cover.png"));

        Notification done = notification(114);
        assertEquals("Done.", title(done));
        Intent read = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("114", read.getStringExtra("volumeId"));
    }

    @Test
    public void permissionAfterTheScreenIsBuiltAgainReachesTheLatestTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Turned, the screen is built anew and the pager restores its tabs.
        controller.recreate();
        final MainActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.view_layout).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btnDownload).performClick();
        int requestCode = acceptStorageDialog(activity);
        grantStorage();
        activity.onRequestPermissionsResult(requestCode, STORAGE, GRANTED);
        assertEquals(DownloadServices.ACTION_DOWNLOAD, shadowOf(activity).getNextStartedService().getAction());
    }

    static Notification notification(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void detailsAndAllIssuesRouteTheGrantToTheDownload() throws Exception {
        Intent show = new Intent().putExtra(Constants.PASS_LATESTISSUEVOL_2_DETAILS, latestVolume());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, show).setup().get();
        detail.findViewById(R.id.btnDownload).performClick();
        int requestCode = acceptStorageDialog(detail);
        detail.onRequestPermissionsResult(requestCode, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(null, shadowOf(detail).getNextStartedService());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        detail.onRequestPermissionsResult(requestCode, STORAGE, GRANTED);
        Intent fromDetails = shadowOf(detail).getNextStartedService();
        assertEquals(DownloadServices.ACTION_DOWNLOAD, fromDetails.getAction());
        assertEquals("114", ((LatestVolumeModel.VolumeDetails) fromDetails.getSerializableExtra(DownloadServices.EXTRA_URL)).getVolumnId());

        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        final RecyclerView grid = main.findViewById(R.id.recu_1);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDownload).performClick();
        requestCode = acceptStorageDialog(main);
        main.onRequestPermissionsResult(requestCode, STORAGE, GRANTED);
        Intent fromRow = shadowOf(main).getNextStartedService();
        assertEquals("113", ((LatestVolumeModel.VolumeDetails) fromRow.getSerializableExtra(DownloadServices.EXTRA_URL)).getVolumnId());
    }

    @Test
    public void cancelRemovesTheIssueAndShowsDownloadAgain() throws Exception {
        grantStorage();
        final DatabaseHelper db = new DatabaseHelper(app());
        Intent show = new Intent().putExtra(Constants.PASS_LATESTISSUEVOL_2_DETAILS, latestVolume());
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, show).setup().get();
        // A first try that can't reach the server leaves the issue's rows at status 1.
        server.stop();
        detail.findViewById(R.id.btnDownload).performClick();
        runService(shadowOf(detail).getNextStartedService());
        waitFor(() -> DownloadServices.bgDownload.isEmpty() && detail.findViewById(R.id.btnDownload).getVisibility() == View.VISIBLE);
        assertEquals(1, db.getStatus("114"));
        assertEquals(4, db.getVolumeImagesList("114").size());

        // The second try is held in the queue, so the cancel finds it running.
        server = MagazineServer.start();
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        detail.findViewById(R.id.btnDownload).performClick();
        DownloadServices service = runService(shadowOf(detail).getNextStartedService());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnCancel).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnDownload).getVisibility());

        detail.findViewById(R.id.btnCancel).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent cancel = shadowOf(detail).getNextStartedService();
        assertEquals(DownloadServices.ACTION_CANCEL, cancel.getAction());
        service.onStartCommand(cancel, 0, 2);
        waitFor(() -> detail.findViewById(R.id.btnDownload).getVisibility() == View.VISIBLE);
        assertFalse(db.checkExistanceOfVolumeId("114"));
        assertTrue(db.getVolumeImagesList("114").isEmpty());
        assertTrue(db.getPreviewImagesList("114").isEmpty());
        assertTrue(db.getCoverPageImageList("114").isEmpty());
        assertEquals("Cancelled.", title(notification(114)));
    }

    @Test
    public void failedFilesAreReported() throws Exception {
        grantStorage();
        List<Integer> statuses = statusBroadcasts();
        // A title that leaves the app's folder: nothing is written outside it.
        LatestVolumeModel.VolumeDetails escaping = latestVolume();
        escaping.setVolumnId("900");
        escaping.setVolumnTitle("../Escaped");
        runService(downloadIntent(DownloadServices.ACTION_DOWNLOAD, escaping));
        waitFor(() -> DownloadServices.bgDownload.isEmpty() && statuses.contains(0));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Escaped").exists());
        assertEquals("Failed.", title(notification(900)));

        // The last page can't be had: the rest is kept, the volume stays unfinished.
        statuses.clear();
        LatestVolumeModel.VolumeDetails volume = latestVolume();
        volume.getVolumnImageUrlListData().set(3, "http://127.0.0.1:8642/images/114/page-9.png");
        runService(downloadIntent(DownloadServices.ACTION_DOWNLOAD, volume));
        final DatabaseHelper db = new DatabaseHelper(app());
        waitFor(() -> DownloadServices.bgDownload.isEmpty() && statuses.contains(0));
        assertEquals(Integer.valueOf(0), statuses.get(statuses.size() - 1));
        assertEquals("Failed.", title(notification(114)));
        assertEquals(1, db.getStatus("114"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Magazine/December 2026/December 2026/page-3.png").isFile());

        // A middle page can't be had: the last page does not finish the volume.
        statuses.clear();
        volume = latestVolume();
        volume.getVolumnImageUrlListData().set(1, "http://127.0.0.1:8642/images/114/page-9.png");
        runService(downloadIntent(DownloadServices.ACTION_DOWNLOAD, volume));
        waitFor(DownloadServices.bgDownload::isEmpty);
        assertEquals(Integer.valueOf(0), statuses.get(statuses.size() - 1));
        assertEquals("Failed.", title(notification(114)));
        assertEquals(1, db.getStatus("114"));
        // Downloaded again, each page has one row, and the files saved before are kept.
        download(latestVolume());
        assertEquals(4, db.getVolumeImagesList("114").size());
        assertFalse(db.getVolumeImages("114").containsValue(null));
    }

    @Test
    public void volumesDownloadingAtOnceKeepTheirOwnPagesAndDropPartFiles() throws Exception {
        grantStorage();
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            held.setSoTimeout(10000);
            LatestVolumeModel.VolumeDetails four = latestVolume();
            four.setCoverPageImageUrl("http://127.0.0.1:" + held.getLocalPort() + "/cover.png");
            LatestVolumeModel.VolumeDetails two = latestVolume();
            two.setVolumnId("900");
            two.setVolumnTitle("Two Pages");
            two.getVolumnImageUrlListData().subList(2, 4).clear();
            DownloadServices service = runService(downloadIntent(DownloadServices.ACTION_DOWNLOAD, four));
            service.onStartCommand(downloadIntent(DownloadServices.ACTION_DOWNLOAD, two), 0, 2);

            // The four-page volume waits for its cover while the two-page one runs whole.
            Thread first = new Thread(tasks.get(0));
            first.start();
            try (Socket cover = held.accept()) {
                tasks.get(1).run();
                // Then its cover breaks off after a few bytes.
                cover.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n".getBytes("US-ASCII"));
            }
            first.join(10000);
        }
        final DatabaseHelper db = new DatabaseHelper(app());
        waitFor(() -> DownloadServices.bgDownload.isEmpty());
        assertEquals(2, db.getStatus("900"));
        assertEquals(2, db.getStatus("114"));
        assertEquals(4, db.getVolumeImages("114").size());
        assertFalse(db.getVolumeImages("114").containsValue(null));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Magazine/December 2026/CoverPage/cover.png").exists());
    }
}
