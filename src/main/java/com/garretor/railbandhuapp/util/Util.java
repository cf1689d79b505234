package com.garretor.railbandhuapp.util;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class is use for all utility methods
 */

public class Util
{
    /**
     * Date format for parsing date from server
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy");

    /**
     * Date format to set on cover image
     */
    public static final SimpleDateFormat DATE_MONTH_FORMAT = new SimpleDateFormat("MMMM yyyy");

    /**
     * Convert date to MMMM yyyy format
     *
     * @param date -Date String from server
     * @return -Formatted Date String
     */
    public static String getCoverFormatDate(String date)
    {
        // Returns an empty string when parsing fails. Any exception is caught, including one from
        // a null input or text not in MM-dd-yyyy form.
        String dateString="";
        try
        {
            // The formatter is lenient by default, so an out-of-range month or day rolls over
            // instead of throwing. The month name follows the default locale.
            Date data = DATE_FORMAT.parse(date);
            dateString=DATE_MONTH_FORMAT.format(data);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return dateString;
    }


    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(Activity context)
    {
        boolean isOk=false;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (apiAvailability.isUserResolvableError(resultCode))
            {
                apiAvailability.getErrorDialog(context, resultCode, Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else
            {
                // If the error cannot be resolved by the user, the calling activity is finished
                // and false is returned.
                context.finish();
            }

        }
        else
        {
            isOk=true;
        }
        return isOk;
    }
}
