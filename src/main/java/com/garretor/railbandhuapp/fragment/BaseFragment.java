/*
 * Base class for the app's fragments, with empty hooks that subclasses override as needed. It also
 * has a shared helper that swaps a list for a retry layout.
 */
package com.garretor.railbandhuapp.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garretor.railbandhuapp.views.RetryLayout;

import org.json.JSONArray;

public class BaseFragment extends Fragment {

    public void onChangeFilter(JSONArray filters) {

    }

    public void searchFilterString(String filterString) {

    }

    public void createEvent(){}

    public void setListVisibility(RecyclerView mRecyclerView, RetryLayout pRetryLayout, int visibility) {
        setListVisibility(mRecyclerView, pRetryLayout, 0, visibility);
    }

    /**
     * A message id of 0 means no message. The retry layout then gets an empty string, not a
     * looked-up resource.
     */
    public void setListVisibility(RecyclerView mRecyclerView, RetryLayout pRetryLayout, int pMessageStringId, int visibility) {
        setListVisibility(mRecyclerView, pRetryLayout, pMessageStringId == 0 ? "" : (getActivity().getResources().getText(pMessageStringId) + ""), visibility);
    }

    /**
     * Any visibility other than View.VISIBLE, such as GONE or INVISIBLE, shows the retry layout
     * with msg and hides the list. The two views are never shown together.
     */
    public void setListVisibility(RecyclerView mRecyclerView, RetryLayout pRetryLayout, String msg, int visibility) {
        if (visibility == View.VISIBLE) {
            mRecyclerView.setVisibility(View.VISIBLE);
            pRetryLayout.setVisibility(View.GONE);
        } else {
            pRetryLayout.setVisibility(View.VISIBLE);
            pRetryLayout.setMessage(msg);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    public void downloadStatus(String volumeId, int status) {

    }
}
