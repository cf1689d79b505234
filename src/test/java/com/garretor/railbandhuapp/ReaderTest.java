/*
 * Robolectric tests of the reader screen, run against the MagazineServer that ServerTestCase
 * starts before each test. Most tests first store volume 114 through the download service with
 * download(), then open ReadActivity for it by volume id. The checks cover the page pager, the
 * thumbnail strip, the grid mode, the bars that hide on a timer, the storage-permission round
 * trip, and the refetch of files deleted from disk. The looper-driven waitFor from ServerTestCase
 * is used wherever the screen fills in on background threads.
 */
package com.garretor.railbandhuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garretor.railbandhuapp.activity.ReadActivity;
import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.service.DownloadServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends ServerTestCase {

    /**
     * Page 2 of volume 114 as the server serves it. DatabaseHelper.getVolumeImages keys each
     * stored file path by this URL.
     */
    private static final String PAGE_2 = "http://127.0.0.1:8642/images/114/page-2.png";

    /**
     * Robolectric's setup() drives the activity through create, start and resume, so its views
     * exist when this returns.
     */
    private static ReadActivity open(String volumeId) {
        return Robolectric.buildActivity(ReadActivity.class, new Intent().putExtra("volumeId", volumeId)).setup().get();
    }

    /**
     * Gives the index of the last strip child whose background is opaque black, or -1 if there is
     * none; for backgrounds grey, black, grey, grey it gives 1. It casts each background to
     * ColorDrawable, so a child with any other background throws.
     */
    private static int highlighted(LinearLayout strip) {
        int black = -1;
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((ColorDrawable) strip.getChildAt(i).getBackground()).getColor() == 0xFF000000) {
                black = i;
            }
        }
        return black;
    }

    /** Each page the pager holds shows its image as the server drew it, 160 px high. */
    private static boolean showsDrawnPages(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            Drawable image = ((ImageView) pager.getChildAt(i).findViewById(R.id.touch_image)).getDrawable();
            // 160 is the height of every image the server draws, so a placeholder or a missing
            // drawable fails this check.
            if (!(image instanceof BitmapDrawable) || ((BitmapDrawable) image).getBitmap().getHeight() != 160) {
                return false;
            }
        }
        // An empty pager gives false, so waitFor cannot pass before any page has been added.
        return pager.getChildCount() > 0;
    }

    @Test
    public void showsThePagesWithStripGridAndHidingBars() throws Exception {
        grantStorage();
        download(latestVolume());
        ReadActivity reader = open("114");
        ViewPager pager = reader.findViewById(R.id.pager_read);
        LinearLayout strip = reader.findViewById(R.id.horiz_item_view);
        final RecyclerView grid = reader.findViewById(R.id.recycler_view);
        // The test expects volume 114 to show four pages, with one strip thumbnail per page and
        // the first one highlighted.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, strip.getChildCount());
        assertEquals(0, highlighted(strip));

        pager.setCurrentItem(2);
        assertEquals(2, highlighted(strip));

        // The mode button swaps the pager for the grid.
        reader.findViewById(R.id.mode_view).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        // Grid cells may not be bound yet. Without this wait, the lookup below would give null and
        // the click would throw.
        waitFor(() -> grid.findViewHolderForAdapterPosition(3) != null);
        // Choosing grid cell 3 brings the pager back on that page and moves the strip highlight
        // with it.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, highlighted(strip));

        View bar = reader.findViewById(R.id.toolbar_view);
        // These two idles bracket the hide: the bars are still shown after 2 s more of main-looper
        // time and are gone after 3.1 s in total.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void closesAVolumeThatIsNotDownloaded() {
        // Storage is granted, so the only thing missing is a download of volume 113, which this
        // test never makes.
        grantStorage();
        assertTrue(open("113").isFinishing());
    }

    @Test
    public void asksForStorageThenShowsTheIssue() throws Exception {
        // Storage is not granted here, so opening the reader brings up the permission request.
        download(latestVolume());
        ReadActivity reader = open("114");
        int requestCode = DownloadTest.acceptStorageDialog(reader);
        // The shadow grant comes before the result is delivered, so the reader's check after the
        // result finds the permission.
        grantStorage();
        reader.onRequestPermissionsResult(requestCode, DownloadTest.STORAGE, DownloadTest.GRANTED);
        assertEquals(4, ((ViewPager) reader.findViewById(R.id.pager_read)).getAdapter().getCount());
    }

    @Test
    public void fetchesMissingFilesAgain() throws Exception {
        grantStorage();
        download(latestVolume());
        // The stored paths of page 2 and the cover are looked up, then both files are deleted. The
        // assert makes sure both were really removed, so the refetch is actually exercised.
        final DatabaseHelper db = new DatabaseHelper(app());
        final File page = new File(db.getVolumeImages("114").get(PAGE_2));
        final File cover = new File(db.getCoverPageImage("114").values().iterator().next());
        assertTrue(page.delete() && cover.delete());

        ReadActivity reader = open("114");
        // Opening the reader clears the stored path of the missing page.
        assertNull(db.getVolumeImages("114").get(PAGE_2));
        // Robolectric only records the service the reader starts, so runService runs it with the
        // recorded intent.
        Intent refetch = shadowOf(reader).getNextStartedService();
        assertEquals(DownloadServices.DOWNLOAD_DELETED, refetch.getAction());
        runService(refetch);
        // Waits until no background download is left and both files exist again.
        waitFor(() -> DownloadServices.bgDownload.isEmpty() && page.isFile() && cover.isFile());
        // The page goes back to the same file, under external storage.
        assertEquals(page.getAbsolutePath(), db.getVolumeImages("114").get(PAGE_2));
        assertTrue(page.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        // The open reader shows the fetched page.
        final ViewPager pages = reader.findViewById(R.id.pager_read);
        waitFor(() -> showsDrawnPages(pages));
        // The issue stays downloaded, is told done again, and opens again.
        assertEquals(2, db.getStatus("114"));
        assertEquals("Done.", DownloadTest.title(DownloadTest.notification(114)));
        assertEquals(4, ((ViewPager) open("114").findViewById(R.id.pager_read)).getAdapter().getCount());
    }
}
