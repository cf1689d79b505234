package com.garretor.railbandhuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;

import com.garretor.railbandhuapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestCase {

    @Test
    public void startsWithTabsDrawerAndFilterOnlyOnAllIssues() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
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

        View filter = activity.findViewById(R.id.filter_layout);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(View.GONE, filter.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, filter.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.GONE, filter.getVisibility());
    }
}
