/*
 * Restarts interrupted image downloads when this receiver gets a broadcast. It first requires both
 * storage read and write permission; if either is missing it only shows a short toast. With
 * permission and a network connection, it loads every image download the database still records as
 * in progress. It starts DownloadServices once for each record with a restart action. With no
 * network it does nothing.
 */
package com.garretor.railbandhuapp.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.http.Utility;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.service.DownloadServices;

import java.util.ArrayList;

/**
 * This class is responsible to restart pending downloads after Internet connection is back
 */

public class NetworkChangeReceiver extends BroadcastReceiver
{

    DatabaseHelper db;
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // A new helper is built on every broadcast, so the field keeps only the latest one.
        db=new DatabaseHelper(context);
        int permissionCheckForWrite = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheckForRead = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // Both checks must pass, so the toast appears whenever either permission is denied, even
        // when there is no network.
        if (permissionCheckForWrite == PackageManager.PERMISSION_GRANTED && permissionCheckForRead == PackageManager.PERMISSION_GRANTED)
        {
            if (Utility.isNetworkAvailable(context))
            {
                ArrayList<LatestVolumeModel.VolumeDetails> volumeDetails = (ArrayList<LatestVolumeModel.VolumeDetails>) db.getAllDownloadingImages();
                // An empty list starts no service; three pending records start the service three
                // times.
                for (LatestVolumeModel.VolumeDetails volume : volumeDetails)
                {
                    Intent startServices = new Intent(context, DownloadServices.class);
                    startServices.setAction("com.garretor.myapplication.action.RESTART");
                    // The whole record object is passed under the URL extra key, not a URL string.
                    startServices.putExtra("com.garretor.myapplication.extra.URL", volume);
                    context.startService(startServices);

                }
            }
        } else {
            Toast.makeText(context, "Storage permission denied. please allow Permission", Toast.LENGTH_SHORT).show();
        }



    }
}
