/*
 * Shows a grid of volumes as cards, each with a cover image, a publish date and one of three
 * buttons (download, cancel or read), chosen from the download status stored in the local
 * database. For each row, onBindViewHolder asks the database whether the volume has finished
 * downloading. A finished volume shows its locally saved cover and opens the detail screen with
 * the stored record. Any other volume uses the remote cover URL and the list item. Download and
 * cancel send intents to DownloadServices. When storage permission is missing, the row index is
 * kept in permissionPosition so setStoragePermission can later start that row's download.
 */
package com.garretor.railbandhuapp.adapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.activity.BaseActivity;
import com.garretor.railbandhuapp.activity.DetailActivity;
import com.garretor.railbandhuapp.activity.ReadActivity;
import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.http.Utility;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.service.DownloadServices;
import com.garretor.railbandhuapp.util.Constants;
import com.garretor.railbandhuapp.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * * This adapter use for Previous Issue.
 */
public class PreviousIssueAdapter extends RecyclerView.Adapter<PreviousIssueAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<LatestVolumeModel.VolumeDetails> volumeGrid;
    private DatabaseHelper db;
    private String volumeId;
    private int status;
    /**
     * Index of the row whose download waits for the storage permission. It is set just before each
     * permission request and read by setStoragePermission. It starts at 0, so a granted result
     * before any request starts row 0.
     */
    private int permissionPosition = 0;

    public PreviousIssueAdapter(Activity activity, ArrayList<LatestVolumeModel.VolumeDetails> volumeDetails, String volumeId, int status) {
        this.activity = activity;
        volumeGrid = volumeDetails;
        this.volumeId = volumeId;
        this.status = status;
        db = new DatabaseHelper(activity);
    }


    /**
     * This constructor leaves volumeId null and status 0. Binding reads only the list and the
     * database.
     */
    public PreviousIssueAdapter(Activity activity, ArrayList<LatestVolumeModel.VolumeDetails> volumeDetails) {
        db = new DatabaseHelper(activity);
        this.activity = activity;
        volumeGrid = volumeDetails;
    }


    @Override
    public PreviousIssueAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // With a null root, the inflater has no parent to build layout params from, so the
        // layout_* attributes on the item's root element are dropped.
        View listLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.previous_isssue_grid_item, null);
        PreviousIssueAdapter.ViewHolder viewHolder = new PreviousIssueAdapter.ViewHolder(listLayoutView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(PreviousIssueAdapter.ViewHolder holder, int position) {
        // Final copy so the anonymous listeners can capture it. Each listener keeps the index as
        // it was at bind time.
        final int pos = position;

        final ImageViewAware imageViewAware = new ImageViewAware(holder.imgCoverPage);

        // Both a database record and the DOWNLOAD_END status are needed for the local branch. A
        // missing record, or any other status, takes the remote branch below.
        if (db.checkExistanceOfVolumeId(volumeGrid.get(pos).getVolumnId()) &&
                db.getStatus(volumeGrid.get(pos).getVolumnId()) == Constants.DOWNLOAD_END) {
            // Each pass looks the record up again and overwrites the image and the date, so the
            // last map entry visited decides what is shown. An empty map leaves the recycled image
            // and date untouched.
            for (String key : db.getDownloadedById(volumeGrid.get(pos).getVolumnId()).getCoverImageLocalUrlList().keySet()) {
                String imagePath = db.getDownloadedById(volumeGrid.get(pos).getVolumnId()).getCoverImageLocalUrlList().get(key);
                if (imagePath != null && new File(imagePath).exists()) {
                    if (!imagePath.startsWith("file:")) {
                        imagePath = "file://" + imagePath;
                    }
                    ImageLoader.getInstance().displayImage(imagePath, imageViewAware, Utility.getUserOption());
                } else {
                    // A null path, or a file that no longer exists on disk, shows the bundled
                    // placeholder image instead.
                    holder.imgCoverPage.setImageResource(R.drawable.defult_img_nt_avlbl);
                }

                // The null test reads the list item, but the text shown comes from the stored
                // record's date.
                if (volumeGrid.get(position).getPublishDate() != null) {
                    holder.txtDate.setText(Util.getCoverFormatDate(db.getDownloadedById(volumeGrid.get(pos).getVolumnId()).getPublishDate()));
                }

            }
            // A downloaded volume opens its detail screen with the database record rather than the
            // list item.
            holder.imgCoverPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity.start((BaseActivity) activity, db.getDownloadedById(volumeGrid.get(pos).getVolumnId()));
                }
            });
        } else {
            // Not yet fully downloaded, so the cover is loaded from its remote URL.
            ImageLoader.getInstance().displayImage(volumeGrid.get(pos).getCoverPageImageUrl(), imageViewAware, Utility.getUserOption());

            if (volumeGrid.get(position).getPublishDate() != null) {
                holder.txtDate.setText(Util.getCoverFormatDate(volumeGrid.get(pos).getPublishDate()));
            }
            holder.imgCoverPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity.start((BaseActivity) activity, volumeGrid.get(pos));
                }
            });
        }

        // Defaults to DOWNLOAD_START when the database has no record, so an unseen volume shows
        // the download button.
        int status = Constants.DOWNLOAD_START;
        if (db.checkExistanceOfVolumeId(volumeGrid.get(pos).getVolumnId())) {
            status = db.getStatus(volumeGrid.get(pos).getVolumnId());
        }
        // Each case shows exactly one of the three buttons and hides the other two.
        switch (status) {
            case Constants.DOWNLOAD_START:
                holder.btnDownload.setVisibility(View.VISIBLE);
                holder.btnCancel.setVisibility(View.GONE);
                holder.btnRead.setVisibility(View.GONE);
                break;

            case Constants.DOWNLOADING:
                holder.btnDownload.setVisibility(View.GONE);
                holder.btnCancel.setVisibility(View.VISIBLE);
                holder.btnRead.setVisibility(View.GONE);
                break;

            case Constants.DOWNLOAD_END:
                holder.btnDownload.setVisibility(View.GONE);
                holder.btnCancel.setVisibility(View.GONE);
                holder.btnRead.setVisibility(View.VISIBLE);
                break;
        }

        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. Only "Yes" calls stopDownload, and "No" just closes
                // the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle("Cancel Download.")
                        .setMessage(activity.getResources().getString(R.string.cancel_download))
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                stopDownload(pos);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
            }
        });

        holder.btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reader gets only the volume id, not the item.
                ReadActivity.show(activity, volumeGrid.get(pos).getVolumnId());
            }
        });

        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            // Activity.shouldShowRequestPermissionRationale exists from API 23, and this
            // annotation marks the method as targeting that level.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                int permissionCheck = ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // If the permission is already granted, the download starts at once with no
                // prompt.
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    startDownload(pos);
                } else {
                    // Should we show an explanation?
                    if (!activity.shouldShowRequestPermissionRationale(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // This branch runs when the system reports that no rationale is needed, as
                        // on the first request or after "don't ask again". An explanation dialog
                        // is shown, and only its OK button records the row and requests the
                        // permission.
                        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(activity)
                                .setMessage("You need to allow access to Storage")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The row is recorded before the request so that
                                        // setStoragePermission knows which item to download once
                                        // the result comes back.
                                        permissionPosition = pos;
                                        // Requests write and read storage together. Request code 2
                                        // identifies this request in the activity's permission
                                        // result callback.
                                        ActivityCompat.requestPermissions(activity,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                                2);
                                    }
                                })
                                .create();

                        alertDialog.show();
                    } else {
                        // When a rationale is suggested, the permission is requested directly,
                        // without the explanation dialog.
                        permissionPosition = pos;
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                2);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return volumeGrid.size();
    }

    /**
     * Holds the five child views, looked up once when each item view is inflated and reused across
     * rebinds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgCoverPage;
        Button btnDownload;
        private TextView txtDate;
        private Button btnCancel;
        private Button btnRead;

        public ViewHolder(View itemView) {
            super(itemView);
            imgCoverPage = (ImageView) itemView.findViewById(R.id.imgCoverPage);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            btnDownload = (Button) itemView.findViewById(R.id.btnDownload);
            btnCancel = (Button) itemView.findViewById(R.id.btnCancel);
            btnRead = (Button) itemView.findViewById(R.id.btnRead);
        }
    }

    /**
     * Needs both a network connection and a non-empty image URL list. It then sends the DOWNLOAD
     * action, with the whole VolumeDetails item as the extra, to DownloadServices. A null or empty
     * list, or no network, only shows a toast.
     */
    private void startDownload(final int position) {
        if (Utility.isNetworkAvailable(activity)) {
            if (volumeGrid.get(position).getVolumnImageUrlListData() != null && volumeGrid.get(position).getVolumnImageUrlListData().size() > 0) {
                Intent intent = new Intent(activity, DownloadServices.class);
                intent.setAction("com.garretor.myapplication.action.DOWNLOAD");
                intent.putExtra("com.garretor.myapplication.extra.URL", volumeGrid.get(position));
                activity.startService(intent);
            } else {
                Toast.makeText(activity, "Please check network connection or not volume nto available.", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(activity, "Please check network connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the CANCEL action with the same extra key as startDownload. With a network connection
     * but a null or empty image list, it does nothing and shows no message. With no network
     * connection, it shows only a toast, so cancelling needs a connection.
     */
    private void stopDownload(final int position) {
        if (Utility.isNetworkAvailable(activity)) {
            if (volumeGrid.get(position).getVolumnImageUrlListData() != null && volumeGrid.get(position).getVolumnImageUrlListData().size() > 0) {
                Intent intent = new Intent(activity, DownloadServices.class);
                intent.setAction("com.garretor.myapplication.action.CANCEL");
                intent.putExtra("com.garretor.myapplication.extra.URL", volumeGrid.get(position));
                activity.startService(intent);
            }
        } else {
            Toast.makeText(activity, "Please check network connection or not volume nto available.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A false value does nothing. A true value starts the download for the row saved in
     * permissionPosition, which is an index into the list as it was when the permission was
     * requested.
     */
    public void setStoragePermission(boolean readPermission) {
        if (readPermission) {
            startDownload(permissionPosition);
        }
    }
}
