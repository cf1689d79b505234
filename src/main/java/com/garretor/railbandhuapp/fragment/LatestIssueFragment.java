/*
 * Shows the latest magazine issue fetched from the server and lets the user open its details, page
 * through a preview, download it through DownloadServices, cancel that download, or read it.
 * onCreateView builds the views and bindUI sends a POST request. onResponse stores the returned
 * volume details and calls initialize, which draws the cover and date and sets the buttons from
 * the database. Download progress comes back as local broadcasts that downloadStatus turns into
 * button visibility. latestVolumeDetails is the shared state behind every action, and it stays
 * null until a successful response arrives.
 */
package com.garretor.railbandhuapp.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.activity.BaseActivity;
import com.garretor.railbandhuapp.activity.DetailActivity;
import com.garretor.railbandhuapp.activity.MainActivity;
import com.garretor.railbandhuapp.activity.PreviewActivity;
import com.garretor.railbandhuapp.activity.ReadActivity;
import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.database.Preferences;
import com.garretor.railbandhuapp.http.BaseVo;
import com.garretor.railbandhuapp.http.HttpCaller;
import com.garretor.railbandhuapp.http.HttpResponseListener;
import com.garretor.railbandhuapp.http.Logger;
import com.garretor.railbandhuapp.http.RequestHeader;
import com.garretor.railbandhuapp.http.Utility;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.receiver.NetworkChangeReceiver;
import com.garretor.railbandhuapp.service.DownloadServices;
import com.garretor.railbandhuapp.util.Constants;
import com.garretor.railbandhuapp.util.Util;
import com.garretor.railbandhuapp.views.RetryLayout;

import java.io.File;

import org.json.JSONObject;

/**
 * The fragment is its own click listener for the cover and all four buttons. It is also the
 * callback for its single HTTP request.
 */
public class LatestIssueFragment extends BaseFragment implements View.OnClickListener, HttpResponseListener {
    private ImageView imageFront;
    private Button readBtn, previewBtn, downloadBtn, cancelBtn;
    private TextView imageDate;
    private ProgressBar progressBar;
    private HttpCaller mHttpCaller;
    private RetryLayout retryLayout;
    private LinearLayout viewLinearLayout;
    /**
     * Holds the last parsed response. Only its getData() result is used after onResponse.
     */
    public LatestVolumeModel latestVolumeModel;
    DatabaseHelper db;
    /**
     * Tags the latest-volume request. onResponse handles a successful reply only when it carries
     * this same code.
     */
    int REQUESTCODE = 1;
    /**
     * Null until onResponse gets a successful reply. onResume and downloadStatus check it before
     * use.
     */
    public LatestVolumeModel.VolumeDetails latestVolumeDetails = null;
    /**
     * Restarts downloads left unfinished when the network comes back.
     */
    private NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
    /**
     * Receives local broadcasts from the download service that carry the volume id and its status.
     * The status falls back to -1 when the extra is absent. Each message is passed to
     * downloadStatus.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.latest_issue, container, false);
        db = new DatabaseHelper(getActivity());
        bindUI(rootview);
        return rootview;
    }



    /**
     * Maps a download status to button visibility. DOWNLOAD_START shows Download, DOWNLOADING
     * shows Cancel, and DOWNLOAD_END shows Read. The other two buttons are hidden in each case.
     */
    @Override
    public void downloadStatus(String pMessageTo, int pResult) {
        super.downloadStatus(pMessageTo, pResult);
        // Ignores messages until a volume is loaded and ignores messages for any other volume id.
        // Any status besides the three cases leaves the buttons as they are.
        if (latestVolumeDetails != null && pMessageTo.equals(latestVolumeDetails.getVolumnId())) {
            switch (pResult) {
                case Constants.DOWNLOAD_START:
                    downloadBtn.setVisibility(View.VISIBLE);
                    cancelBtn.setVisibility(View.GONE);
                    readBtn.setVisibility(View.GONE);
                    break;
                case Constants.DOWNLOADING:
                    downloadBtn.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.VISIBLE);
                    readBtn.setVisibility(View.GONE);
                    break;
                case Constants.DOWNLOAD_END:
                    downloadBtn.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.GONE);
                    readBtn.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Looks up every view and hides the content area until a response arrives. It then fires the
     * first request and attaches the click listeners.
     */
    private void bindUI(View view) {
        imageFront = (ImageView) view.findViewById(R.id.imageFront);
        previewBtn = (Button) view.findViewById(R.id.btnPreview);
        downloadBtn = (Button) view.findViewById(R.id.btnDownload);
        cancelBtn = (Button) view.findViewById(R.id.btnCancel);
        readBtn = (Button) view.findViewById(R.id.btnRead);
        imageDate = (TextView) view.findViewById(R.id.image_date_tv);
        retryLayout = (RetryLayout) view.findViewById(R.id.layout_retry);
        viewLinearLayout = (LinearLayout) view.findViewById(R.id.view_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        if (viewLinearLayout.getVisibility() == View.VISIBLE) {
            viewLinearLayout.setVisibility(View.GONE);
        }
        retryLayout.setMessage("No Results to Show");
        // Retry hides the retry layout and repeats the same request. onResponse shows the content
        // again or brings the retry layout back.
        retryLayout.setRetryClick(new RetryLayout.OnClickRetry() {
            @Override
            public void onRetryClick() {
                retryLayout.setVisibility(View.GONE);
                serverRequestLatestIssueVolume();
            }
        });
        serverRequestLatestIssueVolume();
        imageFront.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
        readBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageFront:
                DetailActivity.start((BaseActivity) getActivity(), latestVolumeDetails);
                break;
            case R.id.btnDownload:
                // The download needs external storage write access. If it is already granted, the
                // download starts at once.
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    // Permission is already available, start the download
                    startDownload();
                } else {
                    // When no rationale is due, an explanatory dialog is shown first, and its OK
                    // button asks for both storage permissions with request code 1. Otherwise the
                    // request is made directly. A grant reaches setStoragePermission, which starts
                    // the download.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("You need to allow access to Storage")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(
                                                getActivity(),
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                                1);
                                    }
                                })
                                .create()
                                .show();
                    } else {
                        ActivityCompat.requestPermissions(
                                getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                1);
                    }
                }

                break;
            case R.id.btnPreview:
                // A preview opens only when the preview URL list is non-empty. PreviewActivity
                // gets that list and the whole volume details object; an empty or null list only
                // shows a toast.
                if (latestVolumeDetails.getPreviewImageUrlListData() != null && latestVolumeDetails.getPreviewImageUrlListData().size() > 0) {
                    Intent i = new Intent(getActivity(), PreviewActivity.class);
                    i.putStringArrayListExtra("preview_images", latestVolumeDetails.getPreviewImageUrlListData());
                    i.putExtra("preview", latestVolumeDetails);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    ((MainActivity) getActivity()).openAnimation();
                }else {
                    Toast.makeText(getActivity(), "No preview available.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnCancel:
                // Asks for confirmation first. Only "Yes" sends the cancel request, and "No" just
                // closes the dialog.
                new android.app.AlertDialog.Builder(getActivity())
                        .setTitle("Cancel Download.")
                        .setMessage(getResources().getString(R.string.cancel_download))
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopDownload();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.btnRead:
                // Opens the reader by volume id alone, so the reader looks the volume up from that
                // id.
                ReadActivity.show(getActivity(), latestVolumeDetails.getVolumnId());
                break;

        }
    }

    /**
     * Sends the volume details to DownloadServices with the DOWNLOAD action. This happens only
     * when the network is up and the volume has at least one page image URL. With no network a
     * toast appears; with an empty list nothing happens.
     */
    private void startDownload() {
        if (Utility.isNetworkAvailable(getActivity())) {
            if (latestVolumeDetails.getVolumnImageUrlListData() != null && latestVolumeDetails.getVolumnImageUrlListData().size() > 0) {
                Intent newIntent = new Intent(getActivity(), DownloadServices.class);
                newIntent.setAction("com.garretor.myapplication.action.DOWNLOAD");
                newIntent.putExtra("com.garretor.myapplication.extra.URL", latestVolumeDetails);
                getActivity().startService(newIntent);
            }
        } else {
            Toast.makeText(getActivity(), "Please check network connection or not volume nto available.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same guards as startDownload but sends the CANCEL action. A cancel is therefore not
     * sent while offline either.
     */
    private void stopDownload() {
        if (Utility.isNetworkAvailable(getActivity())) {
            if (latestVolumeDetails.getVolumnImageUrlListData() != null && latestVolumeDetails.getVolumnImageUrlListData().size() > 0) {
                Intent newIntent = new Intent(getActivity(), DownloadServices.class);
                newIntent.setAction("com.garretor.myapplication.action.CANCEL");
                newIntent.putExtra("com.garretor.myapplication.extra.URL", latestVolumeDetails);
                getActivity().startService(newIntent);
            }
        } else {
            Toast.makeText(getActivity(), "Please check network connection or not volume nto available.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires latestVolumeDetails and db to be set, as they are when onResponse calls it. A
     * volume stored with status DOWNLOAD_END draws its cover and date from the database copy. Any
     * other volume uses the remote cover URL and the server date.
     */
    public void initialize() {
        ImageViewAware imageAware = new ImageViewAware(imageFront);
        if (db.checkExistanceOfVolumeId(latestVolumeDetails.getVolumnId()) && db.getStatus(latestVolumeDetails.getVolumnId()) == Constants.DOWNLOAD_END) {
            LatestVolumeModel.VolumeDetails data = db.getDownloadedById(latestVolumeDetails.getVolumnId());
            // Each entry of the local cover map is drawn in turn. A path that is missing on disk
            // shows the placeholder image instead.
            for (String key : data.getCoverImageLocalUrlList().keySet()) {
                String coverPath = data.getCoverImageLocalUrlList().get(key);
                if (coverPath != null && new File(coverPath).exists()) {
                    if (!coverPath.startsWith("file:")) {
                        coverPath = "file://" + coverPath;
                    }
                    ImageLoader.getInstance().displayImage(coverPath, imageAware, Utility.getUserOption());
                } else {
                    imageFront.setImageResource(R.drawable.defult_img_nt_avlbl);
                }
            }
            if (data.getPublishDate() != null) {
                imageDate.setText(Util.getCoverFormatDate(data.getPublishDate()));
            }

        } else {
            ImageLoader.getInstance().displayImage(latestVolumeDetails.getCoverPageImageUrl(), imageAware, Utility.getUserOption());
            if (latestVolumeDetails.getPublishDate() != null) {

                imageDate.setText(Util.getCoverFormatDate(latestVolumeDetails.getPublishDate()));
            }
        }
        // Applies the stored download status so the buttons match a download that was started
        // earlier.
        if (db.checkExistanceOfVolumeId(latestVolumeDetails.getVolumnId()))
            downloadStatus(latestVolumeDetails.getVolumnId(), db.getStatus(latestVolumeDetails.getVolumnId()));
    }

    /**
     * Posts a JSON body with the magazine id token to the latest-volume endpoint. The reply is
     * parsed into LatestVolumeModel and delivered to onResponse tagged with REQUESTCODE. If
     * building or sending the request throws, the spinner is hidden and the error is only logged.
     */
    private void serverRequestLatestIssueVolume() {
        try {
            JSONObject object = new JSONObject();
            object.put(Constants.MAGAZINE_ID_TOKEN_KEY, Constants.MAGAZINE_ID_TOKEN_VALUE);
            mHttpCaller = new HttpCaller(getActivity(), HttpCaller.POST, getResources().getString(R.string.get_latest_volume), RequestHeader.getHeaders(getActivity()),
                    object.toString(), this, REQUESTCODE);
            mHttpCaller.setResponseType(LatestVolumeModel.class);
            mHttpCaller.execute(false);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            Logger.printStackTrace(e);
        }


    }

    /**
     * Hides the spinner and then takes one of three paths. A null reply or one with pError shows
     * the retry layout. A non-OK status shows the retry layout and the server message. An OK reply
     * with a matching code shows the content, stores the details, saves the magazine website under
     * "website", and calls initialize.
     */
    @Override
    public void onResponse(BaseVo pBaseVo) throws Exception {
        progressBar.setVisibility(View.GONE);
        if (pBaseVo != null && pBaseVo.pError == null) {
            if (!pBaseVo.isStatusOK()) {
                if (viewLinearLayout.getVisibility() == View.VISIBLE) {
                    viewLinearLayout.setVisibility(View.GONE);
                }
                if (retryLayout.getVisibility() == View.GONE) {
                    retryLayout.setVisibility(View.VISIBLE);
                }

                Toast.makeText(getActivity().getApplicationContext(), pBaseVo.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                if (pBaseVo.pRequestCode == REQUESTCODE) {
                    latestVolumeModel = (LatestVolumeModel) pBaseVo;
                    if (latestVolumeModel != null) {
                        if (viewLinearLayout.getVisibility() == View.GONE) {
                            viewLinearLayout.setVisibility(View.VISIBLE);
                        }
                        if (retryLayout.getVisibility() == View.VISIBLE) {
                            retryLayout.setVisibility(View.GONE);
                        }
                        latestVolumeDetails = latestVolumeModel.getData();
                        Preferences.setPreferences(getActivity(), "website", latestVolumeDetails.getMaggazineWebsite());
                        initialize();
                    } else {
                        if (viewLinearLayout.getVisibility() == View.VISIBLE) {
                            viewLinearLayout.setVisibility(View.GONE);
                        }
                        if (retryLayout.getVisibility() == View.GONE) {
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {

            if (viewLinearLayout.getVisibility() == View.VISIBLE) {
                viewLinearLayout.setVisibility(View.GONE);
            }
            if (retryLayout.getVisibility() == View.GONE) {
                retryLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registers both receivers each time the fragment becomes visible. Download broadcasts are
     * filtered on the same action string that startDownload sends to the service. onStop removes
     * both receivers.
     */
    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.garretor.myapplication.action.DOWNLOAD"));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkChangeReceiver, intentFilter);

    }

    /**
     * Removing a receiver that is not registered throws, so the catch keeps onStop from crashing
     * in that case.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Unregister since the fragment is no longer visible.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
            getActivity().unregisterReceiver(networkChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A storage permission grant starts the download; a denial does nothing.
     */
    public void setStoragePermission(boolean pIsPermissionGranted) {
        if (pIsPermissionGranted) {
            startDownload();
        }
    }

    /**
     * Re-reads the stored status on return to the screen, because broadcasts sent while the
     * fragment was stopped were not received.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (latestVolumeDetails != null && db.checkExistanceOfVolumeId(latestVolumeDetails.getVolumnId()))
            downloadStatus(latestVolumeDetails.getVolumnId(), db.getStatus(latestVolumeDetails.getVolumnId()));

    }
}
