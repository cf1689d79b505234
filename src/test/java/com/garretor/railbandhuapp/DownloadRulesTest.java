package com.garretor.railbandhuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garretor.railbandhuapp.activity.DetailActivity;
import com.garretor.railbandhuapp.activity.MainActivity;
import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.model.UpdateTables;
import com.garretor.railbandhuapp.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest extends ServerTestCase {

    /** Which of Download, Cancel and Read shows. */
    static String buttons(View view) {
        return (view.findViewById(R.id.btnDownload).getVisibility() == View.VISIBLE ? "D" : "")
                + (view.findViewById(R.id.btnCancel).getVisibility() == View.VISIBLE ? "C" : "")
                + (view.findViewById(R.id.btnRead).getVisibility() == View.VISIBLE ? "R" : "");
    }

    private static String buttons(Activity activity) {
        return buttons(activity.getWindow().getDecorView());
    }

    @Test
    public void statusPicksTheButtons() throws Exception {
        Intent show = new Intent().putExtra(Constants.PASS_LATESTISSUEVOL_2_DETAILS, latestVolume());
        ActivityController<DetailActivity> details = Robolectric.buildActivity(DetailActivity.class, show).setup();
        DetailActivity detail = details.get();
        assertEquals("D", buttons(detail));
        detail.downloadStatus("114", 1);
        assertEquals("C", buttons(detail));
        detail.downloadStatus("114", 2);
        assertEquals("R", buttons(detail));
        // Another volume's status, or none, changes nothing.
        detail.downloadStatus("113", 0);
        detail.downloadStatus("114", -1);
        assertEquals("R", buttons(detail));
        detail.downloadStatus("114", 0);
        assertEquals("D", buttons(detail));

        // An All Issues row follows the stored status.
        UpdateTables tables = new UpdateTables(app());
        tables.openDB();
        tables.insertTable("113", "November 2026", "11-04-2026", 1, "");
        tables.insertCoverPage("113", "http://127.0.0.1:8642/images/113/cover.png", null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        final RecyclerView grid = main.findViewById(R.id.recu_1);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals("D", buttons(grid.findViewHolderForAdapterPosition(0).itemView));
        assertEquals("C", buttons(grid.findViewHolderForAdapterPosition(1).itemView));

        // A download that ends while Details is away shows when it comes back.
        details.pause().stop();
        tables.insertTable("114", "December 2026", "12-02-2026", 2, "");
        details.start().resume();
        assertEquals("R", buttons(detail));
    }

    @Test
    public void storedVolumeQueries() {
        DatabaseHelper db = new DatabaseHelper(app());
        assertEquals(0, db.getStatus("1"));
        assertNull(db.getDownloadedById("1"));
        assertFalse(db.checkExistanceOfVolumeId(null));

        UpdateTables tables = new UpdateTables(app());
        tables.openDB();
        tables.insertTable("1", "Title", "01-07-2026", 1, "About");
        tables.insertCoverPage("1", "cover", null);
        tables.insertPages("1", "p1", null);
        tables.insertPages("1", "p2", null);
        // A volume still downloading gives an empty record and is one to restart.
        assertNull(db.getDownloadedById("1").getVolumnId());
        assertEquals(1, db.getAllDownloadingImages().size());
        assertFalse(db.existanceOfCoverImageLocal("1"));

        tables.updateCoverPage("/sd/cover.png", "1");
        tables.updatePages("p2", "/sd/p2.png", "1");
        tables.updateTable(2, "1");
        LatestVolumeModel.VolumeDetails stored = db.getDownloadedById("1");
        assertEquals("cover", stored.getCoverPageImageUrl());
        assertEquals(Arrays.asList("p1", "p2"), new ArrayList<>(stored.getVolumnImageLocalUrlList().keySet()));
        assertNull(stored.getVolumnImageLocalUrlList().get("p1"));
        assertEquals("/sd/p2.png", stored.getVolumnImageLocalUrlList().get("p2"));
        assertTrue(db.existanceOfVolumeImageLocal("1", "p2"));
        assertFalse(db.existanceOfVolumeImageLocal("1", "p1"));
        assertTrue(db.getAllDownloadingImages().isEmpty());

        // delete drops only the volume's row; its image rows go with deleteCover and deleteVolume.
        assertTrue(db.delete("1"));
        assertFalse(db.checkExistanceOfVolumeId("1"));
        assertEquals(2, db.getVolumeImagesList("1").size());
        assertTrue(db.deleteVolume("1") && db.deleteCover("1"));
        assertTrue(db.getVolumeImagesList("1").isEmpty());

        // A volume's status is its own row's.
        tables.insertTable("2", "Other", "01-08-2026", 2, "");
        tables.insertTable("3", "Third", "01-09-2026", 0, "");
        assertEquals(0, db.getStatusExistedVolumeId("3"));
        assertEquals(-1, db.getStatusExistedVolumeId("1"));

        // A raised database version starts with empty tables that work.
        db.onUpgrade(db.getWritableDatabase(), DatabaseHelper.DATABASE_VERSION, DatabaseHelper.DATABASE_VERSION + 1);
        assertFalse(db.checkExistanceOfVolumeId("2"));
        tables.insertTable("2", "Other", "01-08-2026", 1, "");
        assertEquals(1, db.getStatus("2"));
    }
}
