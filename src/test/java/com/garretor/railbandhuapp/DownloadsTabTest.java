/*
 * Drives the Downloads tab of MainActivity, the third page of its pager, against the test magazine
 * server from ServerTestCase. Each test grants storage, then downloads or stores volume rows, and
 * checks the RecyclerView, the no_data placeholder and the activities a row starts. The first test
 * stops the server after downloading, so that the tab and DetailActivity must work from stored
 * files. The network test stops and restarts the server so that an unfinished download can be
 * restarted and finish. Lists and pagers fill asynchronously, so the tests wait for their rows
 * instead of asserting at once.
 */
package com.garretor.railbandhuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretor.railbandhuapp.activity.DetailActivity;
import com.garretor.railbandhuapp.activity.MainActivity;
import com.garretor.railbandhuapp.activity.ReadActivity;
import com.garretor.railbandhuapp.adapter.DownloadAdapter;
import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.model.UpdateTables;
import com.garretor.railbandhuapp.service.DownloadServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import magazineserver.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTabTest extends ServerTestCase {

    @Test
    public void listsStoredIssuesThatOpenOffline() throws Exception {
        grantStorage();
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.pager);
        // Index 2 is the Downloads tab; before any download it shows the no_data view instead of
        // rows.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data).getVisibility());

        download(latestVolume());
        // Stopping the server after the download means anything shown from here on has to come
        // from local storage.
        server.stop();
        // Switching to the first tab and back gives the Downloads tab a fresh load, so it can pick
        // up the new download.
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        final RecyclerView list = main.findViewById(R.id.recycler_view);
        // The adapter fills in the background, so the test waits for the first row to exist before
        // touching it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.GONE, main.findViewById(R.id.no_data).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("December 2026", ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnRead).getVisibility());

        // Read on a stored issue starts ReadActivity and passes the volume id as a string extra.
        row.findViewById(R.id.btnRead).performClick();
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("114", read.getStringExtra("volumeId"));

        row.findViewById(R.id.imgCoverPage).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());
        // The server is gone: the previews come from the stored files.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, details).setup().get();
        final ViewPager previews = detail.findViewById(R.id.pager);
        // The preview pager loads asynchronously; a bitmap 160 px high is a real preview read from
        // storage, not the placeholder.
        waitFor(() -> previews.getChildCount() > 0 && ((ImageView) previews.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) previews.getChildAt(0)).getDrawable()).getBitmap().getHeight() == 160);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnRead).getVisibility());
    }

    @Test
    public void listFollowsDownloadsMadeWhileItShowsOrIsAway() throws Exception {
        grantStorage();
        // buildActivity keeps the controller, so the same activity can later be paused, stopped,
        // started and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        final RecyclerView list = main.findViewById(R.id.recycler_view);
        // The empty list shows a download that ends while it is open.
        download(latestVolume());
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);

        // One started while the screen is away shows when it comes back.
        controller.pause().stop();
        // Rows inserted straight into the tables mimic a download begun while the activity is
        // stopped; no service runs here.
        UpdateTables tables = new UpdateTables(app());
        tables.openDB();
        tables.insertTable("113", "November 2026", "11-04-2026", 1, "");
        tables.insertCoverPage("113", "http://127.0.0.1:8642/images/113/cover.png", null);
        controller.start().resume();
        // Resuming has to reload from the database: the downloaded issue plus the inserted row
        // gives 2.
        assertEquals(2, list.getAdapter().getItemCount());

        // A row that showed the downloaded issue, reused for one whose download was cancelled
        // meanwhile, keeps none of the first one's buttons or cover tap.
        DownloadAdapter adapter = (DownloadAdapter) list.getAdapter();
        // A holder created directly is bound first to position 0, the downloaded issue, which
        // gives it the read buttons and a cover listener.
        DownloadAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        // Deleting row 113 models the cancelled download before the second bind reuses the holder.
        new DatabaseHelper(app()).delete("113");
        adapter.onBindViewHolder(holder, 1);
        // The button summary after rebinding must reflect the cancelled entry alone, with nothing
        // carried over from the first bind.
        assertEquals("D", DownloadRulesTest.buttons(holder.itemView));
        holder.itemView.findViewById(R.id.imgCoverPage).performClick();
        // No activity may start, so the cover listener from the first bind must have been cleared
        // or replaced.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void returningNetworkRestartsUnfinishedDownloads() throws Exception {
        grantStorage();
        final DatabaseHelper db = new DatabaseHelper(app());
        // A download that can't reach the server is left at status 1.
        LatestVolumeModel.VolumeDetails volume = latestVolume();
        // With the server stopped, the service cannot fetch the volume.
        server.stop();
        runService(downloadIntent(DownloadServices.ACTION_DOWNLOAD, volume));
        // The test waits for the service's bgDownload to empty before it reads the status of 114.
        waitFor(() -> DownloadServices.bgDownload.isEmpty() && db.getStatus("114") == 1);
        // A new server is started so that the restarted download can succeed.
        server = MagazineServer.start();

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A connectivity broadcast makes the app start DownloadServices with the restart action.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent restart = shadowOf(app()).getNextStartedService();
        assertEquals(DownloadServices.ACTION_RESTART_DOWNLOAD, restart.getAction());
        // Robolectric only records started services, so the test runs the recorded intent itself.
        runService(restart);
        waitFor(() -> db.getStatus("114") == 2);
    }
}
