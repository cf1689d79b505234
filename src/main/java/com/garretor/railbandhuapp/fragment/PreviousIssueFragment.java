/*
 * Shows earlier magazine volumes in a two-column grid, loaded from the server page by page through
 * POST requests. onCreateView sends the request for page 1; the scroll listener asks for the next
 * page near the end of the grid; onResponse adds the page to previousVolumeDetails and initialize
 * builds or refreshes the adapter. A filter change through onChangeFilter starts again at page 1,
 * and the filter is kept in jsonArray for later pages and retries. Download-status broadcasts
 * received between onStart and onStop, and stored statuses checked in onResume, all go to
 * downloadStatus, which redraws the grid.
 */
package com.garretor.railbandhuapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.adapter.PreviousIssueAdapter;
import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.http.BaseVo;
import com.garretor.railbandhuapp.http.HttpCaller;
import com.garretor.railbandhuapp.http.HttpResponseListener;
import com.garretor.railbandhuapp.http.HttpStatus;
import com.garretor.railbandhuapp.http.Logger;
import com.garretor.railbandhuapp.http.RequestHeader;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.model.PreviousIssueModel;
import com.garretor.railbandhuapp.util.Constants;
import com.garretor.railbandhuapp.views.RetryLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviousIssueFragment extends BaseFragment implements View.OnClickListener, HttpResponseListener {
    private RecyclerView recyclerView;
    private PreviousIssueAdapter previousIssueAdapter;
    private RetryLayout retryLayout;
    private ProgressBar progressBar;
    private ProgressBar loadMoreProgressBar;
    private LinearLayoutManager mLayoutManager;
    private HttpCaller mHttpCaller;
    /**
     * Scroll positions, recomputed from the layout manager on every onScrolled call.
     */
    private int lastVisibleItem, totalItemCount, visibleItemCount,firstVisibleItem;
    /**
     * pageNumber is the 1-based page sent as CurrentPageID; totalRecords is the server's total, -1
     * until the first response, so reachedEnd stays false before any data arrives.
     */
    private int pageNumber = 1, totalRecords = -1;
    /**
     * Each request carries this code, and onResponse builds the list only for responses with code
     * 2.
     */
    private int REQUESTCODE = 2;
    private int scrollState;
    /**
     * Set when a next-page request is sent and cleared in initialize, so further scroll events
     * don't send the same page again while it loads.
     */
    private boolean loadingMore = false;
    /**
     * Holds every volume loaded so far; page 1 replaces it and later pages append to its list.
     */
    public PreviousIssueModel.PreviousVolumeDetails previousVolumeDetails = null;
    DatabaseHelper db;
    /**
     * Last filter used; null means no filter, which is sent as an empty array.
     */
    JSONArray jsonArray;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.previous_issue, container, false);
        db = new DatabaseHelper(getActivity());
        bindView(layout);
        // First load: page 1, no filter, with the main progress bar.
        serverRequestPreviousVolume(null,true);
        return layout;
    }

    public void bindView(View layout) {
        recyclerView = (RecyclerView) layout.findViewById(R.id.recu_1);
        retryLayout = (RetryLayout) layout.findViewById(R.id.layout_retry);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        loadMoreProgressBar = (ProgressBar) layout.findViewById(R.id.loadMoreProgressBar);
        setIssueRecyclerView();
        retryLayout.setMessage("No Results to Show");
        retryLayout.setRetryClick(new RetryLayout.OnClickRetry() {
            @Override
            public void onRetryClick() {
                retryLayout.setVisibility(View.GONE);
                // Resends the current page with the last filter.
                serverRequestPreviousVolume(jsonArray,true);
            }
        });
    }

    private void setIssueRecyclerView() {
        // GridLayoutManager is a LinearLayoutManager, so the find...VisibleItemPosition calls in
        // onScrolled work on the grid.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.invalidate();
                }
                // Recorded so onScrolled, which can also run after a layout pass, loads more only
                // while the list is being dragged or settling.
                scrollState = newState;
                if(mLayoutManager != null)
                mLayoutManager.onScrollStateChanged(newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager
                        .findFirstVisibleItemPosition();
                lastVisibleItem = mLayoutManager
                        .findLastVisibleItemPosition();
                // When every item fits on screen there is nothing to scroll to, so the footer bar
                // is hidden.
                if (visibleItemCount == totalItemCount) {
                    loadMoreProgressBar.setVisibility(View.GONE);
                }
                // Example: first visible item 6, 4 visible children, 10 items loaded: 6 + 4 >= 10,
                // so the end of the grid is in view.
                boolean loadMore = (firstVisibleItem + visibleItemCount) >= totalItemCount;
                // Example: 23 items shown and the server reports 23 in total, so no further page
                // is requested.
                boolean reachedEnd = (totalItemCount == totalRecords);
                if (!loadingMore && loadMore && scrollState != RecyclerView.SCROLL_STATE_IDLE &&  !reachedEnd) {
                    loadMoreProgressBar.setVisibility(View.VISIBLE);
                    loadingMore = true;
                    // Incremented before the call because serverRequestPreviousVolume reads
                    // pageNumber into CurrentPageID.
                    pageNumber++;
                    serverRequestPreviousVolume(jsonArray,false);
                }
            }
        });
    }
    @Override
    public void onResponse(BaseVo baseVo) throws Exception {
        // A missing response or one with an error shows the no_data state.
        if (baseVo == null || baseVo.pError != null) {
            setListVisibility(recyclerView,retryLayout,R.string.no_data,View.GONE);
        } else if (baseVo.status == HttpStatus.STATUS_VALUE) {
            Toast.makeText(getActivity().getApplicationContext(), baseVo.getMessage(), Toast.LENGTH_SHORT).show();
            setListVisibility(recyclerView,retryLayout,R.string.no_data,View.GONE);
        } else if (!baseVo.isStatusOK()) {
            Toast.makeText(getActivity().getApplicationContext(), baseVo.getMessage(), Toast.LENGTH_SHORT).show();
            setListVisibility(recyclerView,retryLayout,R.string.no_data,View.GONE);
        } else if (baseVo.pRequestCode == REQUESTCODE) {
            PreviousIssueModel userPreviousIssueModel = (PreviousIssueModel) baseVo;
            if (userPreviousIssueModel != null) {
                // A later page adds its volumes to the list already shown.
                if (pageNumber > 1 && previousVolumeDetails != null) {
                    previousVolumeDetails.getListData().addAll(userPreviousIssueModel.getData().getListData());
                } else {
                    // Page 1, or no earlier data, replaces the whole list, as after a filter
                    // change.
                    previousVolumeDetails = userPreviousIssueModel.getData();
                }
                initialize();
            } else {
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void downloadStatus(String id, int status) {
        super.downloadStatus(id, status);
        if(previousIssueAdapter != null && recyclerView != null){
            previousIssueAdapter.notifyDataSetChanged();
        }
    }
    public void initialize() {
        // The total arrives as a string; a non-numeric value makes Integer.valueOf throw, and the
        // exception leaves onResponse.
        totalRecords = Integer.valueOf(previousVolumeDetails.getTotalRecords());
        // Page 1 gets a new adapter on the current list; later pages only notify the existing
        // adapter.
        if(pageNumber == 1) {
            previousIssueAdapter = new PreviousIssueAdapter(getActivity(), previousVolumeDetails.getListData());
            recyclerView.setAdapter(previousIssueAdapter);
        }else{
            previousIssueAdapter.notifyDataSetChanged();
        }
        // Ends a next-page load so the scroll listener may request another page.
        if (loadingMore) {
            loadingMore = false;
            loadMoreProgressBar.setVisibility(View.GONE);
        }
        // A non-empty list makes the three-argument setListVisibility call with 0; an empty one
        // shows no_data as the error branches do.
        if (previousVolumeDetails.getListData().size() > 0) {
            setListVisibility(recyclerView,retryLayout,0);
        } else {
            setListVisibility(recyclerView,retryLayout,R.string.no_data,View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
    }
    @Override
    public void onChangeFilter(JSONArray jsonArray) {
        super.onChangeFilter(jsonArray);
        this.jsonArray = jsonArray;
        // A new filter starts again at the first page.
        pageNumber = 1;
        // Always shows the main progress bar, since the grid is reloaded from page 1.
        serverRequestPreviousVolume(jsonArray,true);
    }
    private void serverRequestPreviousVolume(JSONArray jsonArray, boolean showProgress) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Constants.MAGAZINE_ID_TOKEN_KEY,  Constants.MAGAZINE_ID_TOKEN_VALUE);
            // The field keeps null when no filter is set; only the local copy becomes an empty
            // array for the request body.
            this.jsonArray = jsonArray;
            if(jsonArray == null){
                jsonArray = new JSONArray();
            }
            jsonObject.put("FilterYearAaray", jsonArray);
            // Ten volumes per page, newest PublishDate first.
            jsonObject.put("PageSize", 10);
            jsonObject.put("Paging", false);
            jsonObject.put("SortingColumn","PublishDate");
            jsonObject.put("SortingOrderType", "DESCENDING");
            jsonObject.put("CurrentPageID", pageNumber);
            mHttpCaller = new HttpCaller(getActivity(), HttpCaller.POST, getResources().getString(R.string.get_previous_volume), RequestHeader.getHeaders(getActivity()), jsonObject.toString(), this, REQUESTCODE);
            mHttpCaller.setResponseType(PreviousIssueModel.class);
            // First loads, filter changes and retries show the main progress bar; next-page loads
            // pass false because the footer bar is already showing.
            if (showProgress)
                mHttpCaller.execute(progressBar);
            else
                mHttpCaller.execute(false);
        } catch (Exception e) {
            // A failure while building the request is only logged; no response follows, so the
            // loading state stays as it was.
            Logger.printStackTrace(e);
        }
    }
    /**
     * Turns each DOWNLOAD broadcast into a downloadStatus call; status is -1 when the extra is
     * missing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String id = intent.getStringExtra("id");
            int status = intent.getIntExtra("status", -1);
            Log.d("receiver", "Got message: " + id + ":" + status);
            downloadStatus(id, status);
        }
    };
    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so broadcasts are handled only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.garretor.myapplication.action.DOWNLOAD"));
    }
    @Override
    public void onStop() {
        super.onStop();
        try {
            // A failure while unregistering is printed and ignored.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Null until the first successful response.
     */
    public PreviousIssueAdapter getAdapter() {
        return previousIssueAdapter;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts sent while the fragment was stopped were missed, so each loaded volume that
        // has a database record has its stored status passed to downloadStatus.
        if(previousVolumeDetails != null) {
            ArrayList<LatestVolumeModel.VolumeDetails> arrayList = previousVolumeDetails.getListData();
            for (LatestVolumeModel.VolumeDetails array : arrayList) {
                if (db.checkExistanceOfVolumeId(array.getVolumnId())) {
                    downloadStatus(array.getVolumnId(), db.getStatus(array.getVolumnId()));
                }
            }
        }
    }
}
