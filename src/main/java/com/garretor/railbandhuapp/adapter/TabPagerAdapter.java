/*
 * Supplies the fragments for a tabbed pager: latest issue, previous issue and downloads. It keeps
 * references to them in tab1 to tab3. Those references let setPermission forward a
 * storage-permission result to the fragment of the selected tab. Positions outside 0 to 2 get no
 * fragment.
 */
package com.garretor.railbandhuapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garretor.railbandhuapp.fragment.BaseFragment;
import com.garretor.railbandhuapp.fragment.DownloadFragment;
import com.garretor.railbandhuapp.fragment.LatestIssueFragment;
import com.garretor.railbandhuapp.fragment.PreviousIssueFragment;

/**
 * * This Adapter use for TabBed ViewPager.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page count reported to the pager. It is given by the caller and is not checked against the
     * three fragments getItem can build.
     */
    int mNumOfTabs;

    /**
     * Set when getItem creates a fragment, and by instantiateItem for the fragments that
     * FragmentStatePagerAdapter restores from saved state without getItem.
     */
    public LatestIssueFragment tab1;
    public PreviousIssueFragment tab2;
    public DownloadFragment tab3;

    public TabPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        //create an object of tabs and assign a proper tab to the existing BaseFragment object according to key position
        BaseFragment baseFragment = null;
        // Any position other than 0, 1 or 2 falls to default and returns null.
        switch (position) {
            case 0:
                tab1 = new LatestIssueFragment();
                baseFragment = tab1;
                break;
            case 1:
                tab2 = new PreviousIssueFragment();
                baseFragment = tab2;
                break;
            case 2:
                tab3 = new DownloadFragment();
                baseFragment = tab3;
                break;


            default:
                break;
        }
        return baseFragment;

    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The super call returns either a fragment restored from saved state or one made by
        // getItem. The casts assume positions 0 to 2 hold the matching fragment types.
        Object fragment = super.instantiateItem(container, position);
        switch (position) {
            case 0:
                tab1 = (LatestIssueFragment) fragment;
                break;
            case 1:
                tab2 = (PreviousIssueFragment) fragment;
                break;
            case 2:
                tab3 = (DownloadFragment) fragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;

    }

    /**
     * Tab 0 gets the result directly and tab 1 through its fragment's adapter. Tab 2, or any other
     * value, is ignored. A tab that has not been created yet is skipped by the null checks.
     */
    public void setPermission(int selectedTab, boolean permission){
        switch (selectedTab){
            case 0:
                if (tab1 != null){
                    tab1.setStoragePermission(permission);
                }
                break;
            case 1:
                if (tab2 != null){
                    tab2.getAdapter().setStoragePermission(permission);
                }
                break;
        }
    }
}
