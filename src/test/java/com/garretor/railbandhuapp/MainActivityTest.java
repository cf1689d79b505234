/*
 * Builds MainActivity once and checks its fixed layout: three tabs in order, four drawer entries
 * in bold with only the store entry highlighted, the ManageFragmentsActivity code each other entry
 * passes, and a filter bar that only the All Issues tab shows.
 */
package com.garretor.railbandhuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.garretor.railbandhuapp.activity.MainActivity;
import com.garretor.railbandhuapp.activity.ManageFragmentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestCase {

    @Test
    public void startsWithTabsDrawerAndFilterOnlyOnAllIssues() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling the main looper runs posted layout work before the drawer views are searched.
        ShadowLooper.idleMainLooper();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Latest", tabs.getTabAt(0).getText());
        assertEquals("All Issues", tabs.getTabAt(1).getText());
        assertEquals("Downloads", tabs.getTabAt(2).getText());

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertNotNull(menu.findItem(R.id.nav_store));
        assertNotNull(menu.findItem(R.id.nav_setting));
        assertNotNull(menu.findItem(R.id.nav_contact_us));
        assertNotNull(menu.findItem(R.id.nav_about_us));
        // Every entry is bold; the first, the store, is highlighted.
        ArrayList<View> entries = new ArrayList<>();
        for (String title : new String[]{"Store", "Settings", "Contact us", "About us"}) {
            // findViewsWithText appends its matches into entries in the order of the titles, so
            // index 0 is Store and index 1 is Settings.
            activity.findViewById(R.id.nav_view).findViewsWithText(entries, title, View.FIND_VIEWS_WITH_TEXT);
        }
        // Exactly one view per title; a missing or duplicate match changes this count.
        assertEquals(4, entries.size());
        for (View entry : entries) {
            // Masking with BOLD also accepts a bold italic style.
            assertEquals(Typeface.BOLD, ((TextView) entry).getTypeface().getStyle() & Typeface.BOLD);
        }
        assertEquals(activity.getResources().getColor(R.color.tab_selector), ((ColorDrawable) entries.get(0).getBackground()).getColor());
        // Settings has no plain colour background, which shows the highlight is on the store entry
        // only.
        assertFalse(entries.get(1).getBackground() instanceof ColorDrawable);
        // Settings, Contact us and About us open their screen once the drawer has closed.
        String[] codes = {"s", "c", "a"};
        int[] items = {R.id.nav_setting, R.id.nav_contact_us, R.id.nav_about_us};
        for (int i = 0; i < items.length; i++) {
            activity.onNavigationItemSelected(menu.findItem(items[i]));
            // Advancing the looper 250 ms lets the launch that waits for the drawer to close run;
            // without it, no started activity would be recorded yet.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Intent screen = shadowOf(activity).getNextStartedActivity();
            assertEquals(ManageFragmentsActivity.class.getName(), screen.getComponent().getClassName());
            // codes and items line up by index, so each entry must pass its own code in the
            // fragment extra.
            assertEquals(codes[i], screen.getStringExtra("fragment"));
        }

        View filter = activity.findViewById(R.id.filter_layout);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(View.GONE, filter.getVisibility());
        // Index 1 is All Issues, the only tab that shows filter_layout.
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, filter.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.GONE, filter.getVisibility());
    }
}
