/*
 * Robolectric tests of the settings area. ManageFragmentsActivity is opened with a "fragment"
 * extra that picks the screen. Clicking a settings row only records the activity it would start,
 * so the tests read the recorded intent and, where needed, build that activity from it. The FAQ,
 * terms and about screens fill from server calls on background threads, so each check waits with
 * waitFor until the needed rows or text appear.
 */
package com.garretor.railbandhuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garretor.railbandhuapp.activity.FAQActivity;
import com.garretor.railbandhuapp.activity.ManageFragmentsActivity;
import com.garretor.railbandhuapp.database.Preferences;
import com.garretor.railbandhuapp.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTestCase {

    /**
     * The "fragment" extra chooses the screen; the tests below use Constants.SETTING,
     * Constants.ABOUT and "terms".
     */
    static ManageFragmentsActivity open(String fragment) {
        Intent intent = new Intent().putExtra("fragment", fragment);
        return Robolectric.buildActivity(ManageFragmentsActivity.class, intent).setup().get();
    }

    /**
     * The position must already be bound, or the lookup gives null and this throws. The item view
     * must be a TextView, or the cast fails.
     */
    private static String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void faqAndTermsScreensAreFilled() throws Exception {
        ManageFragmentsActivity settings = open(Constants.SETTING);
        settings.findViewById(R.id.faq_tv_setting).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own intent.
        Intent faqIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), faqIntent.getComponent().getClassName());
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, faqIntent).setup().get();
        final RecyclerView questions = faq.findViewById(R.id.recycler_view_faq);
        // Waits until position 2 is bound, which covers positions 0 and 1 read below.
        waitFor(() -> questions.getAdapter() != null && questions.findViewHolderForAdapterPosition(2) != null);
        // Category, then each question's title and answer: 1 + 2 * 2 and 1 + 2 * 1.
        assertEquals(8, questions.getAdapter().getItemCount());
        assertEquals("Downloads", text(questions, 0));
        assertEquals("Where are downloaded issues kept?", text(questions, 1));

        settings.findViewById(R.id.tnc_tv_setting).performClick();
        Intent termsIntent = shadowOf(settings).getNextStartedActivity();
        // The terms open in the same fragment-hosting activity, chosen by the "terms" extra.
        assertEquals("terms", termsIntent.getStringExtra("fragment"));
        ManageFragmentsActivity terms = Robolectric.buildActivity(ManageFragmentsActivity.class, termsIntent).setup().get();
        final RecyclerView sections = terms.findViewById(R.id.recycler_view);
        waitFor(() -> sections.getAdapter() != null && sections.findViewHolderForAdapterPosition(1) != null);
        // Five terms rows are expected; waiting for position 1 ensures row 0 is bound before it is
        // read.
        assertEquals(5, sections.getAdapter().getItemCount());
        assertEquals("Use of the app", text(sections, 0));
    }

    @Test
    public void storeAndWebsiteLinks() {
        ManageFragmentsActivity settings = open(Constants.SETTING);
        settings.findViewById(R.id.rate_us_tv_setting).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        // The rate row opens the store page of the app's own package with a view intent.
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.garretor.railbandhuapp", rate.getDataString());

        settings.findViewById(R.id.more_apps_tv_setting).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        settings.findViewById(R.id.website_tv_setting).performClick();
        // With no website stored, a toast is shown and nothing is started, as the null below
        // confirms.
        assertEquals("Website not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Once Constants.WEBSITE is stored in the preferences, the same row opens that address.
        Preferences.setPreferences(settings, Constants.WEBSITE, "https://magazine.example.org");
        settings.findViewById(R.id.website_tv_setting).performClick();
        assertEquals("https://magazine.example.org", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutUsShowsTheServersText() throws Exception {
        ManageFragmentsActivity about = open(Constants.ABOUT);
        final TextView text = about.findViewById(R.id.aboutUs);
        // The about text comes from the server, so this waits until it is not empty.
        waitFor(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString().startsWith("A monthly magazine about railways"));
    }
}
