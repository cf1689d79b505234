/*
 * Checks the Latest tab of MainActivity and the screens it opens, against the test magazine
 * server: the newest volume's date and cover, the stored website preference, the retry layout
 * after a failed or refused call, the preview screen and gallery, and the detail and description
 * screens. startLatest waits until either the content layout or the retry layout is visible, so
 * each test starts after the first call has settled, whatever its outcome. Some tests stop the
 * shared server and start a new one, or start it on an edited data file. The token test changes a
 * static field and restores it in a finally block.
 */
package com.garretor.railbandhuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretor.railbandhuapp.activity.DescriptionActivity;
import com.garretor.railbandhuapp.activity.DetailActivity;
import com.garretor.railbandhuapp.activity.MainActivity;
import com.garretor.railbandhuapp.activity.PreviewActivity;
import com.garretor.railbandhuapp.adapter.GalleryAdapter;
import com.garretor.railbandhuapp.database.Preferences;
import com.garretor.railbandhuapp.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import magazineserver.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class LatestIssueTest extends ServerTestCase {

    private MainActivity startLatest() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Either layout counts as done, so the tests whose call fails can use the same helper.
        waitFor(() -> activity.findViewById(R.id.view_layout).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.layout_retry).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void showsTheNewestVolumeAndStoresTheWebsite() throws Exception {
        final MainActivity activity = startLatest();
        assertEquals("December 2026", ((TextView) activity.findViewById(R.id.image_date_tv)).getText().toString());
        // Loading the latest volume also saves the magazine's site in Preferences under
        // Constants.WEBSITE.
        assertEquals("https://magazine.example.org", Preferences.getPreferences(activity, Constants.WEBSITE, ""));
        final ImageView cover = activity.findViewById(R.id.imageFront);
        // The server draws covers 160 px high; the placeholder is 80.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == 160);
    }

    @Test
    public void failedCallShowsRetryAndRetryAsksAgain() throws Exception {
        // With the server down before launch, the first call fails and the retry layout should
        // appear.
        server.stop();
        final MainActivity activity = startLatest();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_retry).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_layout).getVisibility());

        // A new server is running before Retry is tapped, so the second request can succeed.
        server = MagazineServer.start();
        activity.findViewById(R.id.button_retry).performClick();
        // Retry runs asynchronously, so the test waits for the content layout rather than checking
        // right after the click.
        waitFor(() -> activity.findViewById(R.id.view_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_retry).getVisibility());
        assertEquals("December 2026", ((TextView) activity.findViewById(R.id.image_date_tv)).getText().toString());
    }

    @Test
    public void refusedCallShowsTheServersMessageAndRetry() throws Exception {
        // The static token is kept here and put back in finally, because the changed value would
        // otherwise persist into later tests.
        String token = Constants.MAGAZINE_ID_TOKEN_VALUE;
        // A token the server does not know makes it refuse the call, and the app shows the
        // server's message as a toast next to the retry layout.
        Constants.MAGAZINE_ID_TOKEN_VALUE = "not-this-magazine";
        try {
            MainActivity activity = startLatest();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_retry).getVisibility());
            assertEquals("Invalid magazine token.", ShadowToast.getTextOfLatestToast());
        } finally {
            Constants.MAGAZINE_ID_TOKEN_VALUE = token;
        }
    }

    @Test
    public void previewShowsThePreviewImages() throws Exception {
        MainActivity activity = startLatest();
        activity.findViewById(R.id.btnPreview).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        ViewPager pager = preview.findViewById(R.id.preview_pager);
        // The newest volume has two preview images, so the preview pager has two pages.
        assertEquals(2, pager.getAdapter().getCount());

        // A gallery of the same image URLs shows them too.
        GalleryAdapter gallery = new GalleryAdapter(preview, intent.getStringArrayListExtra("preview_images"));
        assertEquals(2, gallery.getCount());
        // getView with a null convertView builds a new ImageView; a height of 160 px shows the
        // bitmap came from the server.
        final ImageView second = (ImageView) gallery.getView(1, null, pager);
        waitFor(() -> second.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) second.getDrawable()).getBitmap().getHeight() == 160);
    }

    @Test
    public void previewWithoutImagesShowsToast() throws Exception {
        server.stop();
        // The same data, but the newest volume has no previews.
        String data = new String(Files.readAllBytes(Paths.get(MagazineServer.DATA_FILE)), StandardCharsets.UTF_8);
        // The replace changes the Previews value from 2 to 0 in the record with this publish date.
        String newest = "\"PublishDate\": \"12-02-2026\", \"Previews\": ";
        // The edited copy goes to a temp file and the new server reads that file, so DATA_FILE
        // itself is unchanged.
        Path noPreviews = Files.createTempFile("magazine", ".json");
        Files.write(noPreviews, data.replace(newest + "2", newest + "0").getBytes(StandardCharsets.UTF_8));
        server = MagazineServer.start(noPreviews.toString());

        MainActivity activity = startLatest();
        activity.findViewById(R.id.btnPreview).performClick();
        assertEquals("No preview available.", ShadowToast.getTextOfLatestToast());
        // With no previews, only the toast appears and no PreviewActivity is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void coverOpensDetailsAndItsMoreScreen() throws Exception {
        MainActivity activity = startLatest();
        // Tapping the cover opens DetailActivity for the newest volume.
        activity.findViewById(R.id.imageFront).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        String description = ((TextView) detail.findViewById(R.id.latest_issue_detail_description_tv)).getText().toString();
        assertTrue(description.startsWith("The holiday special"));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
        // The issue is not downloaded here, so Download is shown and Read is hidden, the reverse
        // of the stored issue in DownloadsTabTest.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnDownload).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnRead).getVisibility());

        detail.findViewById(R.id.btnShowDesc).performClick();
        // btnShowDesc opens DescriptionActivity, whose text must equal the description shown on
        // the detail screen.
        Intent more = shadowOf(detail).getNextStartedActivity();
        DescriptionActivity full = Robolectric.buildActivity(DescriptionActivity.class, more).setup().get();
        assertEquals(description, ((TextView) full.findViewById(R.id.text)).getText().toString());
        assertEquals("More", ((Toolbar) full.findViewById(R.id.toolbar)).getTitle());
        // Back only has to finish DescriptionActivity.
        full.findViewById(R.id.btnBack).performClick();
        assertTrue(full.isFinishing());
    }
}
