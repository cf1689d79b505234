/*
 * Shows one volume's preview images in a pager with a page indicator and its description, plus
 * download, cancel and read buttons. Only one of those three is shown at a time, chosen by the
 * download status stored in the database and by status broadcasts from DownloadServices. The
 * volume arrives serialized in the intent; if the database marks it finished, the stored copy and
 * its local file paths replace it. Clicks start DownloadServices with a download or cancel action,
 * or open ReadActivity once storage permission is granted. onRequestPermissionsResult resumes the
 * pending action by request code, and the status receiver is live only between onStart and onStop.
 */
package com.garretor.railbandhuapp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.adapter.CustomAdapter;
import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.http.Utility;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.service.DownloadServices;
import com.garretor.railbandhuapp.util.Constants;
import com.garretor.railbandhuapp.views.CirclePageIndicator;
import com.garretor.railbandhuapp.views.CustomTextView;

import java.util.ArrayList;

public class DetailActivity extends BaseActivity implements View.OnClickListener{
    private ViewPager pager;
    private CustomAdapter customAdapter;
    private CirclePageIndicator circlePageIndicator;
    private String previewDescripation;
    private ArrayList<String> previewImages;
    private ArrayList<String> volumnImages;
    private CustomTextView imageDesc;
    private Button btnShowDesc, btnDownload, btnCancel, btnRead;
    private LatestVolumeModel.VolumeDetails latestVolumeDetails;
    /**
     * Non-null means the images come from local files instead of remote URLs; onCreate also sets
     * it when the database reports the download finished.
     */
    String fromDownloaded;
    String volumeId;
    DatabaseHelper db;
    int status;
    /**
     * Filled once in onCreate; the click handlers compare against these stored values rather than
     * checking again.
     */
    int permissionCheckForWrite,permissionCheckForRead;

    // Updates the buttons when the download service reports a status change
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // A broadcast without a status extra arrives here as -1.
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            int status = intent.getIntExtra("status",-1);
            Log.d("receiver", "Got message: " + id + ":" + status);
            downloadStatus(id,status);
        }
    };

    /**
     * Passes a null flag, so onCreate decides from the database alone whether local files are
     * used.
     */
    public static void start(BaseActivity context, LatestVolumeModel.VolumeDetails pVolumeDetails) {
        start(context,pVolumeDetails,null);
    }
    public static void start(BaseActivity context, LatestVolumeModel.VolumeDetails pVolumeDetails, String fromDownloaded) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra(Constants.PASS_LATESTISSUEVOL_2_DETAILS, pVolumeDetails);
        intent.putExtra("fromDownloaded", fromDownloaded);
        context.startActivity(intent);
        context.openAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.latest_issue_detail);

        db = new DatabaseHelper(getApplicationContext());
        permissionCheckForWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionCheckForRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        latestVolumeDetails = (LatestVolumeModel.VolumeDetails) getIntent().getSerializableExtra(Constants.PASS_LATESTISSUEVOL_2_DETAILS);
        fromDownloaded = getIntent().getStringExtra("fromDownloaded");
        // A finished download replaces the intent's copy with the database copy, which carries the
        // local path maps read below.
        if(db.checkExistanceOfVolumeId(latestVolumeDetails.getVolumnId()))
        {
            if( db.getStatus(latestVolumeDetails.getVolumnId()) == Constants.DOWNLOAD_END)
            {
                fromDownloaded = "fromDownloaded";
                latestVolumeDetails = db.getDownloadedById(latestVolumeDetails.getVolumnId());
            }
        }

        previewImages = new ArrayList<>();
        volumnImages = new ArrayList<>();
        if (latestVolumeDetails != null) {
            if(fromDownloaded!=null)
            {
                for (String key : latestVolumeDetails.getPreviewImageLocalUrlList().keySet()) {
                    String path = latestVolumeDetails.getPreviewImageLocalUrlList().get(key);
                    previewImages.add("file://"+path);
                }
                for (String key : latestVolumeDetails.getVolumnImageLocalUrlList().keySet()) {
                    String path = latestVolumeDetails.getVolumnImageLocalUrlList().get(key);
                    volumnImages.add("file://"+path);
                }
                previewDescripation = latestVolumeDetails.getPreviewDescripation();
            }
            else {
                // The model's own lists are assigned directly, replacing the empty lists created
                // above.
                previewImages = latestVolumeDetails.getPreviewImageUrlListData();
                previewDescripation = latestVolumeDetails.getPreviewDescripation();
                volumnImages = latestVolumeDetails.getVolumnImageUrlListData();
            }
        }

        setToolBar("Details");
        // bindUI needs previewDescripation and latestVolumeDetails already set. setPagerAdapter
        // needs the pager that bindUI finds, so these three calls must stay in this order.
        bindUI(getWindow().getDecorView());
        setPagerAdapter();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void bindUI(View rootView) {
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        btnShowDesc = (Button) rootView.findViewById(R.id.btnShowDesc);
        btnDownload = (Button) rootView.findViewById(R.id.btnDownload);
        btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        btnRead = (Button) rootView.findViewById(R.id.btnRead);

        circlePageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.circlePager);
        imageDesc = (CustomTextView) rootView.findViewById(R.id.latest_issue_detail_description_tv);
        imageDesc.setText(previewDescripation);
            // Sets the starting button state from the stored status, using the same mapping as
            // downloadStatus. A value matching no case leaves visibility as the layout defines it.
            switch(db.getStatus(latestVolumeDetails.getVolumnId()))
            {
                case Constants.DOWNLOAD_START:
                    btnDownload.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.GONE);
                    btnRead.setVisibility(View.GONE);
                    break;
                case Constants.DOWNLOADING:
                    btnDownload.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.VISIBLE);
                    btnRead.setVisibility(View.GONE);
                    break;
                case Constants.DOWNLOAD_END:
                    btnDownload.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    btnRead.setVisibility(View.VISIBLE);
                    break;
            }

        btnShowDesc.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnRead.setOnClickListener(this);
    }

    /**
     * Only the preview images are paged here. The adapter is set on the pager before the indicator
     * is attached to it.
     */
    private void setPagerAdapter()
    {
        customAdapter = new CustomAdapter(this, previewImages);
        pager.setAdapter(customAdapter);
        circlePageIndicator.setViewPager(pager);
    }

    /**
     * shouldShowRequestPermissionRationale, called on the activity itself below, exists only from
     * API level 23.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnShowDesc:
                DescriptionActivity.show(this,previewDescripation);
                break;

            case R.id.btnDownload:
                    // Downloading needs both storage permissions as recorded in onCreate.
                    if (permissionCheckForWrite == PackageManager.PERMISSION_GRANTED && permissionCheckForRead == PackageManager.PERMISSION_GRANTED) {
                        startDownload();
                    } else {
                        // When no rationale is expected, an explanation dialog comes first and its
                        // OK button requests with code 1. Otherwise the request goes out directly
                        // with code 0. onRequestPermissionsResult treats both codes alike.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            new AlertDialog.Builder(this)
                                    .setMessage("You need to allow access to Storage")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions(DetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                        }
                                    })
                                    .create()
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE},
                                    0);
                        }
                    }
                break;

            case R.id.btnCancel:
                // Cancelling needs a confirmation; the "No" button does nothing beyond closing the
                // dialog.
                new android.app.AlertDialog.Builder(this)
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
                    // Reading uses the same recorded permission pair; if it is missing, request
                    // code 3 makes the result handler open the reader once access is granted.
                    if (permissionCheckForWrite == PackageManager.PERMISSION_GRANTED && permissionCheckForRead == PackageManager.PERMISSION_GRANTED) {
                        ReadActivity.show(this, latestVolumeDetails.getVolumnId());
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                                3);
                    }
                break;

            case R.id.btnBack :
                onBackPressed();
                break;
        }
    }

    // register to be notified of events
    @Override
    public void onStart() {
        super.onStart();
        // The action must match the one DownloadServices broadcasts on. The receiver is removed in
        // onStop, so updates arrive only between onStart and onStop; the stored status is read
        // again to cover those sent meanwhile.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("com.garretor.myapplication.action.DOWNLOAD"));
        downloadStatus(latestVolumeDetails.getVolumnId(), db.getStatus(latestVolumeDetails.getVolumnId()));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregister while the activity is not visible.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the whole volume model to DownloadServices with the download action, but only when the
     * network is up. If the image URL list is null, nothing happens and no message is shown.
     */
    private void startDownload() {

        if(Utility.isNetworkAvailable(this)) {
            if(latestVolumeDetails.getVolumnImageUrlListData() != null) {
                Intent newIntent = new Intent(this, DownloadServices.class);
                newIntent.setAction("com.garretor.myapplication.action.DOWNLOAD");
                newIntent.putExtra("com.garretor.myapplication.extra.URL", latestVolumeDetails);
                startService(newIntent);
            }
        } else {
            Toast.makeText(this,"Please check network connection.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Also routed through DownloadServices, with the cancel action. The image URL list must be
     * non-null and non-empty, and the network must be available, or only the toast appears.
     */
    private void stopDownload() {

        if(Utility.isNetworkAvailable(this)) {
            if(latestVolumeDetails.getVolumnImageUrlListData() != null && latestVolumeDetails.getVolumnImageUrlListData().size() > 0) {
                Intent newIntent = new Intent(this, DownloadServices.class);
                newIntent.setAction("com.garretor.myapplication.action.CANCEL");
                newIntent.putExtra("com.garretor.myapplication.extra.URL",latestVolumeDetails);
                startService(newIntent);
            }
        } else {
            Toast.makeText(this,"Please check network connection or not volume nto available.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ignores statuses for any other volume. That way one receiver can hear broadcasts for every
     * download without changing this screen. volumeId is dereferenced, so callers must pass a
     * non-null id.
     */
    public void downloadStatus(String volumeId, int status) {
        if((latestVolumeDetails!=null) && (volumeId.equals(latestVolumeDetails.getVolumnId()))) {
            switch (status) {
                case Constants.DOWNLOAD_START:
                    btnDownload.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.GONE);
                    btnRead.setVisibility(View.GONE);
                    break;
                case Constants.DOWNLOADING:
                    btnDownload.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.VISIBLE);
                    btnRead.setVisibility(View.GONE);
                    break;
                case Constants.DOWNLOAD_END:
                    btnDownload.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    btnRead.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Codes 0 and 1 share the download branch, and 3 opens the reader. Only the first result, the
     * write permission, is checked. An empty result array, as from an interrupted request, leads
     * to the alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                } else {
                    MainActivity.showAlert(this);
                }
            }
            break;
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ReadActivity.show(this, latestVolumeDetails.getVolumnId());
                } else {
                    MainActivity.showAlert(this);
                }
            }
            break;
        }
    }
}
