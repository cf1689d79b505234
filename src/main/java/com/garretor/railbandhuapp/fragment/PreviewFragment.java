/*
 * Shows a list of preview image URLs in a swipeable pager with a page indicator. newInstance puts
 * the list into the fragment's arguments. onCreateView reads it back, binds the views, and then
 * sets the adapter. The indicator is linked to the pager only after the adapter is attached.
 */
package com.garretor.railbandhuapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.adapter.CustomAdapter;
import com.garretor.railbandhuapp.views.CirclePageIndicator;

import java.util.ArrayList;

public class PreviewFragment extends BaseFragment {
    private ArrayList<String> previewImages;
    private ViewPager pager;
    private CirclePageIndicator circlePageIndicator;
    /**
     * Bundle key for the URL list, written by newInstance and read in onCreateView.
     */
    static String PREVIEW_IMAGES = "preview_images";
    private CustomAdapter customAdapter;

    /**
     * Keeping the list in the arguments bundle rather than a field lets it be restored when the
     * fragment is recreated.
     */
    public static Fragment newInstance(ArrayList<String> previewImages) {
        PreviewFragment detailFragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(PREVIEW_IMAGES, previewImages);
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.latest_preview, container, false);
        // The fragment must be created through newInstance, or getArguments() has no list to
        // return.
        previewImages = getArguments().getStringArrayList(PREVIEW_IMAGES);
        bindUI(rootview);
        setPagerAdapter();
        return rootview;
    }

    private void bindUI(View rootView) {
        pager = (ViewPager) rootView.findViewById(R.id.preview_pager);
        circlePageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.preview_circlePager);
    }

    private void setPagerAdapter() {
        customAdapter = new CustomAdapter(getActivity(), previewImages);
        pager.setAdapter(customAdapter);
        circlePageIndicator.setViewPager(pager);
    }
}
