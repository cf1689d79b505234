/*
 * Shows volumes as a grid of cards with a cover, a publish date and a Download, Cancel or Read
 * button. onBindViewHolder clears each recycled row, then fills rows whose listed status is
 * downloading or finished. It loads the cover from local files and picks the buttons from the
 * status stored in DatabaseHelper. Cancel asks the user to confirm, then stopDownload sends a
 * cancel request for the volume to DownloadServices. Read opens ReadActivity, and tapping a
 * finished cover opens DetailActivity through loadData.
 */
package com.garretor.railbandhuapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Iterator;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder>
{
    /**
     * One helper per adapter. It is queried on every bind of a downloading or finished row, so the
     * buttons follow the stored state and not the list's copy.
     */
    DatabaseHelper db;
    private Activity activity;
    private ArrayList<LatestVolumeModel.VolumeDetails> volumeGrid;
    private String volumeId;
    private int status;

    public DownloadAdapter(Activity activity, ArrayList<LatestVolumeModel.VolumeDetails> volumeGrid)
    {
        this.activity = activity;
        this.volumeGrid = volumeGrid;
        this.db = new DatabaseHelper(activity);
    }

    public DownloadAdapter(Activity activity, ArrayList<LatestVolumeModel.VolumeDetails> volumeGrid, String volumeId, int status)
    {
        this.activity = activity;
        this.volumeGrid = volumeGrid;
        this.volumeId = volumeId;
        this.status = status;
        this.db = new DatabaseHelper(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // No parent is passed, so the root of the item layout gets no layout params from its XML
        // attributes.
        View listLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.previous_isssue_grid_item, null);
        ViewHolder viewHolder = new ViewHolder(listLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos)
    {
        // The listeners below capture the index from bind time. If the list changes without a
        // rebind, they act on whatever entry then sits at that index.
        final int position = pos;
        int status;
        // A recycled row starts again as a new one: no image, date or cover tap, and the layout's
        // buttons.
        holder.imgCoverPage.setImageDrawable(null);
        holder.imgCoverPage.setOnClickListener(null);
        holder.txtDate.setText(null);
        holder.btnDownload.setVisibility(View.VISIBLE);
        holder.btnCancel.setVisibility(View.GONE);
        holder.btnRead.setVisibility(View.GONE);
        // The list's own status only decides whether the row is filled; the buttons come from the
        // database status further down. Rows with any other listed status keep the cleared state:
        // no image or date, and only the Download button visible.
        if (volumeGrid.get(position).getStatus() == Constants.DOWNLOADING || volumeGrid.get(pos).getStatus() == Constants.DOWNLOAD_END)
        {
            // Each entry in the cover map sets the image in turn, so the last path in the map's
            // iteration order decides what shows. A null or missing file shows the placeholder for
            // that step. An empty map leaves no image.
            Iterator<String> iterator = volumeGrid.get(position).getCoverImageLocalUrlList().keySet().iterator();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                String imagePath = volumeGrid.get(position).getCoverImageLocalUrlList().get(key);
                if (imagePath != null && new File(imagePath).exists())
                {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
                    holder.imgCoverPage.setImageBitmap(myBitmap);
                } else
                {
                    holder.imgCoverPage.setImageResource(R.drawable.defult_img_nt_avlbl);
                }
            }

            if (volumeGrid.get(pos).getPublishDate() != null)
            {
                holder.txtDate.setText(Util.getCoverFormatDate(volumeGrid.get(pos).getPublishDate()));
            }


            // -1 marks a volume with no database row. It matches no case below, so it keeps the
            // layout's buttons.
            status = -1;
            // Example: an entry listed as DOWNLOADING whose database row now holds DOWNLOAD_END
            // shows the Read button and a tappable cover.
            if (db.checkExistanceOfVolumeId(volumeGrid.get(pos).getVolumnId()))
            {
                status = db.getStatus(volumeGrid.get(pos).getVolumnId());
            }

            switch (status)
            {
                case Constants.DOWNLOADING:
                    holder.btnDownload.setVisibility(View.GONE);
                    holder.btnCancel.setVisibility(View.VISIBLE);
                    holder.btnRead.setVisibility(View.GONE);
                    break;

                case Constants.DOWNLOAD_END:
                    holder.imgCoverPage.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            loadData(volumeGrid.get(position));
                        }
                    });
                    holder.btnDownload.setVisibility(View.GONE);
                    holder.btnCancel.setVisibility(View.GONE);
                    holder.btnRead.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Both listeners are attached on every row, but the buttons are only visible when the
        // switch above shows them. Cancel is visible only for DOWNLOADING, and Read only for
        // DOWNLOAD_END.
        holder.btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(activity)
                        .setTitle("Cancel Download.")
                        .setMessage(activity.getResources().getString(R.string.cancel_download))
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                stopDownload(position);
                            }

                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // do nothing
                            }
                        })
                        .create().show();
            }
        });

        holder.btnRead.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ReadActivity.show(activity, volumeGrid.get(position).getVolumnId());
            }
        });
    }


    /**
     * Does nothing, with no message, when the volume has a null or empty image URL list. A toast
     * is shown only when the network check fails.
     */
    private void stopDownload(int position)
    {
        if (Utility.isNetworkAvailable(activity))
        {
            if (volumeGrid.get(position).getVolumnImageUrlListData() != null)
            {
                if (volumeGrid.get(position).getVolumnImageUrlListData().size() > 0)
                {
                    Intent newIntent = new Intent(activity, DownloadServices.class);
                    newIntent.setAction("com.garretor.myapplication.action.CANCEL");
                    // The whole VolumeDetails goes into the intent extra, so that type has to be
                    // Serializable or Parcelable for this putExtra overload to apply.
                    newIntent.putExtra("com.garretor.myapplication.extra.URL", volumeGrid.get(position));
                    activity.startService(newIntent);
                }
            }
        } else
        {
            Toast.makeText(activity, "Please check network connection or not volume nto available.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The cast throws ClassCastException if the adapter was built with an Activity that is not a
     * BaseActivity.
     */
    private void loadData(LatestVolumeModel.VolumeDetails holder)
    {
        DetailActivity.start((BaseActivity) activity, holder, "true");
    }

    @Override
    public int getItemCount()
    {
        return volumeGrid.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView imgCoverPage;
        private TextView txtDate;
        private Button btnDownload, btnCancel, btnRead;

        public ViewHolder(View itemView)
        {
            super(itemView);

            imgCoverPage = (ImageView) itemView.findViewById(R.id.imgCoverPage);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            btnDownload = (Button) itemView.findViewById(R.id.btnDownload);
            btnCancel = (Button) itemView.findViewById(R.id.btnCancel);
            btnRead = (Button) itemView.findViewById(R.id.btnRead);
        }
    }
}
