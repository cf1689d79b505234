/*
 * Lists downloaded volumes, read from the local database, in a two-column grid, or shows a no-data
 * view when there are none. The rows are re-read when the view is created, when the fragment
 * becomes visible, on resume, and on each local download broadcast. Each read that returns rows
 * builds a new adapter. The receiver is registered in onStart and removed in onStop, so broadcasts
 * only update the list while the fragment is started. onResume picks up changes made in between.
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
import android.widget.ImageView;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.adapter.DownloadAdapter;
import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends BaseFragment {

    private LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private DownloadAdapter downloadAdapter;
    private View noDataView;
    /**
     * Replaced on every database read. Adapters are built from whichever list was read last.
     */
    List<LatestVolumeModel.VolumeDetails> volumeList;
    DatabaseHelper db;
    private ImageView imgFilterClose;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View convertView = inflater.inflate(R.layout.download_fragment, container, false);
        db = new DatabaseHelper(getActivity());
        bindView(convertView);
        setIssueRecyclerView();
        return convertView;
    }

    public void bindView(View convertView) {
        recyclerView = (RecyclerView) convertView.findViewById(R.id.recycler_view);
        noDataView = convertView.findViewById(R.id.no_data);
        imgFilterClose = (ImageView) convertView.findViewById(R.id.imgFilterClose);

        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
    }


    /**
     * On the first build only the no-data view is toggled. An empty result sets no adapter.
     */
    private void setIssueRecyclerView() {
        volumeList = db.getAllDownloads();
        if (volumeList != null && volumeList.size() > 0) {
            downloadAdapter = new DownloadAdapter(getActivity(), (ArrayList) volumeList);
            recyclerView.setAdapter(downloadAdapter);
        }
        noDataView.setVisibility((volumeList == null || volumeList.size() == 0) ? View.VISIBLE : View.GONE);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This hint can arrive before the view exists. A null getView() skips the refresh, and
        // onCreateView then reads the rows itself.
        if (isVisibleToUser && getView() != null) {
            volumeList = db.getAllDownloads();
            if (volumeList != null && volumeList.size() > 0) {
                downloadAdapter = new DownloadAdapter(getActivity(), (ArrayList) volumeList);
                recyclerView.setAdapter(downloadAdapter);
            }

            if(downloadAdapter!=null) {
                downloadAdapter.notifyDataSetChanged();
            }

            // When the rows are gone, the old adapter stays set. Hiding the list keeps its stale
            // items out of sight.
            recyclerView.setVisibility((volumeList == null || volumeList.size() == 0) ? View.GONE : View.VISIBLE);
            noDataView.setVisibility((volumeList == null || volumeList.size() == 0) ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void downloadStatus(String volumeId, int status) {
        super.downloadStatus(volumeId, status);
        // All rows are re-read whatever volumeId is. The id is not used to pick rows here.
        volumeList = db.getAllDownloads();

        if (recyclerView != null) {

            // Status 0 rebuilds the adapter from the re-read rows, as does any status while there
            // is no adapter yet. Other statuses only notify the current adapter.
            if (volumeList.size() > 0 && (status == Constants.DOWNLOAD_START || downloadAdapter == null)) {
                downloadAdapter = new DownloadAdapter(getActivity(), (ArrayList) volumeList);
                recyclerView.setAdapter(downloadAdapter);
            }
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        }
        recyclerView.setVisibility((volumeList == null || volumeList.size() == 0) ? View.GONE : View.VISIBLE);
        noDataView.setVisibility((volumeList == null || volumeList.size() == 0) ? View.VISIBLE : View.GONE);


    }


    /**
     * Reads the volume id from "id" and the status from "status", which defaults to -1 when
     * absent, and passes both to downloadStatus.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            int status = intent.getIntExtra("status", -1);
            Log.d("receiver", "Got message: " + id + ":" + status);
            downloadStatus(id, status);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Only broadcasts with this exact action string reach the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("com.garretor.myapplication.action.DOWNLOAD"));

    }

    @Override
    public void onStop() {
        super.onStop();
        // A failure to unregister is printed and otherwise ignored, so onStop always completes.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rows added or removed while paused reach the list through a new adapter.
        volumeList = db.getAllDownloads();
        if (volumeList != null && volumeList.size() > 0) {
            downloadAdapter = new DownloadAdapter(getActivity(), (ArrayList) volumeList);
            recyclerView.setAdapter(downloadAdapter);
        }
        if(downloadAdapter!=null) {
            downloadAdapter.notifyDataSetChanged();
        }

        recyclerView.setVisibility((volumeList == null || volumeList.size() == 0) ? View.GONE : View.VISIBLE);
        noDataView.setVisibility((volumeList == null || volumeList.size() == 0) ? View.VISIBLE : View.GONE);
    }
}
