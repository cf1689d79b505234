/*
 * Hosts the home screen: a drawer menu, a three-tab pager and a year filter bar that is shown only
 * on the second tab. onCreate wires the tabs and pager to drive each other, restyles the tabs
 * whenever a page is selected, and registers for push messages when Play services are available. A
 * notification text in the launching or a new intent is shown in a dialog. setFilterView both
 * opens and closes the filter drop-down, and closing it sends the chosen years to the pager's
 * second fragment. Drawer items open ManageFragmentsActivity with a one-letter code, and
 * permission results go to the pager adapter by slot.
 */
package com.garretor.railbandhuapp.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.adapter.FilterAdapter;
import com.garretor.railbandhuapp.adapter.TabPagerAdapter;
import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.database.Preferences;
import com.garretor.railbandhuapp.gcmservice.RegistrationIntentService;
import com.garretor.railbandhuapp.http.Logger;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.util.Constants;
import com.garretor.railbandhuapp.util.Util;
import com.garretor.railbandhuapp.views.CustomTypeFace;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    Toolbar toolbar;
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    private TabLayout tabLayout;
    private ViewPager pager;
    private TabPagerAdapter tabPagerAdapter;
    List<LatestVolumeModel.VolumeDetails> volumeList;
    private Spinner spinner;
    /**
     * Stays null until the drop-down is first opened; setFilterView reads its checked positions
     * only when closing, which happens after the opening branch has created it.
     */
    private FilterAdapter mFilterAdapter;
    /**
     * Year labels that match the adapter's positions one for one; index 0 is always "All".
     */
    private ArrayList<String> filterItems;
    /**
     * Collects the drawer item views that setMenuFont finds by text. Four titles are searched,
     * hence the initial capacity, but findViewsWithText adds every matching view, so one title can
     * add more than one entry.
     */
    final ArrayList<View> mMenuItems = new ArrayList<View>(4);
    /**
     * Shared 600 ms fade-in, replayed on the filter bar each time the second page is selected.
     */
    private Animation fadeIn;
    DatabaseHelper dbHelper;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A dialog appears only when the intent carries a "notification" string extra; its OK
        // button only dismisses it.
        String message = intent.getStringExtra("notification");
        if (message != null)
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeIn.setDuration(600);
        dbHelper = new DatabaseHelper(getApplicationContext());
        drawer = findViewById(R.id.drawer_layout);
        tabLayout = findViewById(R.id.tab_layout);
        // Selected and unselected tab text share one colour; the selected tab is marked by
        // background drawables in setCustomFontForTabSelected instead.
        tabLayout.setTabTextColors(getResources().getColor(R.color.style_color_primary_dark), getResources().getColor(R.color.style_color_primary_dark));
        tabLayout.addTab(tabLayout.newTab().setText("Latest"));
        tabLayout.addTab(tabLayout.newTab().setText("All Issues"));
        tabLayout.addTab(tabLayout.newTab().setText("Downloads"));
        pager = findViewById(R.id.pager);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter is sized from the tab count, so its pages match the three tabs added above.
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        pager.setAdapter(tabPagerAdapter);
        // Swiping the pager moves the tab indicator, and the tab listener below moves the pager
        // when a tab is tapped, which keeps the two in step both ways.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the "All Issues" tab. The filter bar is shown and faded in only
                // there, and it is hidden on the other two tabs.
                findViewById(R.id.filter_layout).setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                if (position == 1) {
                    findViewById(R.id.filter_layout).startAnimation(fadeIn);
                }
                setCustomFontForTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        NavigationView navigationView =  findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        setMenuFont(navigationView);
        findViewById(R.id.filter_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilterView(v);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.menu);
        // onPageSelected does not fire for the page that is current when the adapter is set, so
        // tab 0 is styled here by hand.
        setCustomFontForTabSelected(0);
        // The device id is sent with the push token; registration needs Play services.
        Preferences.setPreferences(this, Constants.ANDROID_ID, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        if (Util.checkPlayServices(this)) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
        // A push notification's intent clears the task and starts this screen anew.
        onNewIntent(getIntent());
    }


    /**
     * Toggles the year drop-down. If it is open, this closes it, restores the down arrow, collects
     * the checked years except "All" into a JSONArray and hands it to the second tab's fragment;
     * checking nothing or only "All" sends an empty array. If it is closed, this opens it, builds
     * the list on first use, places it under the tapped bar and lets the overlay view close it
     * again.
     */
    private void setFilterView(final View view) {

        RelativeLayout drop = findViewById(R.id.filter_drop_down);
        boolean dropVisible = drop.getVisibility() == View.VISIBLE;
        if (dropVisible) {
            drop.setVisibility(View.GONE);
            findViewById(R.id.tran_view).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.filter)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.filter_down_arrow, 0);
            JSONArray jsonArray = new JSONArray();
            SparseBooleanArray checkedIndexes = mFilterAdapter.getCheckedValues();
            if (checkedIndexes.size() > 0) {
                int i = 0;
                try {
                    for (; i < checkedIndexes.size(); i++) {
                        // Checked positions are the sparse array's keys and index filterItems
                        // directly; key 0 is "All" and key 1 is the current year.
                        int index = checkedIndexes.keyAt(i);
                        if (!filterItems.get(index).equals("All"))
                            jsonArray.put(filterItems.get(index));

                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
            // The second tab's fragment may not exist yet, and in that case the filter change is
            // dropped.
            if (tabPagerAdapter.tab2 != null)
                tabPagerAdapter.tab2.onChangeFilter(jsonArray);
        } else {
            drop.setVisibility(View.VISIBLE);
            findViewById(R.id.tran_view).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.filter)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.filter_up_arrow, 0);
            // The list and adapter are built only once and then reused, so checked years stay
            // checked across openings.
            if (mFilterAdapter == null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                RecyclerView filterList = findViewById(R.id.recu);
                filterList.setLayoutManager(linearLayoutManager);
                filterItems = getFilterBoxItem();
                mFilterAdapter = new FilterAdapter(this, filterItems);
                filterList.setAdapter(mFilterAdapter);
                RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The drop-down's top margin equals the filter bar's bottom edge, so it opens
                // directly beneath the bar. This is measured only on the first opening.
                buttonLayoutParams.setMargins(0, view.getBottom(), 0, 0);
                drop.setLayoutParams(buttonLayoutParams);
            }
            // Set again on every opening; tapping the overlay view runs the same toggle as tapping
            // the bar, which closes the drop-down and applies the filter.
            findViewById(R.id.tran_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFilterView(view);
                }
            });
        }
    }

    /**
     * Builds "All" followed by every year from the current one down to 2000 inclusive. For a
     * current year Y the list holds Y − 1998 entries: one for "All" and Y − 1999 years.
     */
    private ArrayList<String> getFilterBoxItem() {
        ArrayList<String> filterItems = new ArrayList<>();
        filterItems.add("All");
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        for (int i = currentYear; i >= 2000; i--)
            filterItems.add(String.valueOf(i));
        return filterItems;
    }

    /**
     * Bolds the labels of four drawer items once the drawer has been laid out, because their views
     * exist only after layout. The listener removes itself first so that it runs a single time.
     * For each item id, looked up by name, it adds every view whose text matches the item's title
     * to mMenuItems, then bolds them all and gives the first one found a highlight background.
     */
    private void setMenuFont(final NavigationView navView) {
        final Menu navMenu = navView.getMenu();
        final Typeface typeface = CustomTypeFace.getTypeface(this);
        navView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // Remove the listener before proceeding
                        try {
                            // Before Jelly Bean only the older removal method exists; the catch
                            // handles a method that is missing at run time.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                navView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            } else {
                                navView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                        } catch (NoSuchMethodError e) {
                            e.printStackTrace();
                        }

                        // Traverse the NavigationView
                        MenuItem item = navMenu.findItem(getResources()
                                .getIdentifier("nav_store", "id", getPackageName()));
                        navView.findViewsWithText(mMenuItems, item.getTitle(),
                                View.FIND_VIEWS_WITH_TEXT);

                        item = navMenu.findItem(getResources()
                                .getIdentifier("nav_setting", "id", getPackageName()));
                        navView.findViewsWithText(mMenuItems, item.getTitle(),
                                View.FIND_VIEWS_WITH_TEXT);

                        item = navMenu.findItem(getResources()
                                .getIdentifier("nav_contact_us", "id", getPackageName()));
                        navView.findViewsWithText(mMenuItems, item.getTitle(),
                                View.FIND_VIEWS_WITH_TEXT);

                        item = navMenu.findItem(getResources()
                                .getIdentifier("nav_about_us", "id", getPackageName()));
                        navView.findViewsWithText(mMenuItems, item.getTitle(),
                                View.FIND_VIEWS_WITH_TEXT);


                        // select flips after the first view, so only the first collected view, the
                        // store item's label when it is found, gets the highlight.
                        boolean select = false;
                        for (View view : mMenuItems) {
                            ((TextView) view).setTypeface(typeface, Typeface.BOLD);
                            if (!select) {
                                select = !select;
                                ((TextView) view).setBackgroundResource(R.color.tab_selector);
                            }
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; it leaves the screen only when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Applies the custom typeface to every tab label, giving the tab at position the focus
     * background and every other tab the plain one. The tab views are the children of the
     * TabLayout's own child container, so the inner index i is the tab index that is compared with
     * position.
     */
    private void setCustomFontForTabSelected(int position) {
        Typeface typeface = CustomTypeFace.getTypeface(this);
        for (int j = 0; j < tabLayout.getChildCount(); j++) {
            ViewGroup vgTab = (ViewGroup) tabLayout.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface, Typeface.NORMAL);
                }
                if (i == position)
                    tabViewChild.setBackgroundResource(R.drawable.lable_focus);
                else tabViewChild.setBackgroundResource(R.drawable.lable);
            }
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Only the settings, contact and about items start a screen; any other item, such as the
        // store entry, only closes the drawer.
        boolean isFragmentItem = true;
        final Intent intent = new Intent(this, ManageFragmentsActivity.class);
        if (id == R.id.nav_setting) {
            intent.putExtra("fragment", "s");
        } else if (id == R.id.nav_contact_us) {
            intent.putExtra("fragment", "c");
        } else if (id == R.id.nav_about_us) {
            intent.putExtra("fragment", "a");
        } else {
            isFragmentItem = false;
        }
        drawer.closeDrawer(GravityCompat.START);
        if (intent != null && isFragmentItem) {

            // The new screen starts 250 ms after the drawer begins closing, followed by the
            // transition from openAnimation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                    openAnimation();
                }
            }, 250);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 maps to adapter slot 0 and code 2 to slot 1. An empty result array, as
        // from an interrupted request, counts as a denial and shows the alert.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tabPagerAdapter.setPermission(0, true);

                } else {
                    tabPagerAdapter.setPermission(0, false);
                    showAlert(this);
                }
                return;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tabPagerAdapter.setPermission(1, true);

                } else {
                    tabPagerAdapter.setPermission(1, false);
                    showAlert(this);
                }
                return;
            }
        }

    }

    /**
     * Static, so any activity can show the same permission-denied message; the OK button only
     * dismisses it.
     */
    public static void showAlert(Activity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.permission)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setTitle("Permission Alert!").create().show();
    }
}
