package com.garretor.railbandhuapp.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;

import com.garretor.railbandhuapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Network, image and input helpers shared by the screens.
 */
public class Utility {

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Options for covers and pages: cached in memory and on disk, with the placeholder while
     * loading and when an image can't be had.
     */
    public static DisplayImageOptions getUserOption() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defult_img_nt_avlbl)
                .showImageForEmptyUri(R.drawable.defult_img_nt_avlbl)
                .showImageOnFail(R.drawable.defult_img_nt_avlbl)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
