/*
 * Turns each incoming GCM push into a system notification. onMessageReceived takes the "message"
 * string from the data bundle, logs it and passes it to sendNotification. sendNotification builds
 * a notification that shows the text and, when tapped, opens MainActivity with the text as the
 * "notification" extra, on a back stack built from MainActivity's declared parent activities.
 */
package com.garretor.railbandhuapp.gcmservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.activity.MainActivity;
import com.garretor.railbandhuapp.http.Logger;

import java.util.Random;

public class MagazineGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Holds only the text of the latest delivery; each new message overwrites it before the
     * notification is built.
     */
    private String  message;
    @Override
    public void onMessageReceived(String from, Bundle data) {

        message = data.getString("message");
        Logger.i("receive", message);
        sendNotification(message);
    }


    /**
     * Create and show a simple notification containing the received GCM message.
     */
    private void sendNotification(String message) {
        Random mRandomGenerator = new Random();
        // A fresh random id gives each message its own notification slot, so a later push doesn't
        // replace an earlier one unless the ids collide. The same id is the PendingIntent request
        // code, which keeps each notification's extra apart instead of letting FLAG_UPDATE_CURRENT
        // overwrite a shared one.
        int notificationId = mRandomGenerator.nextInt();
        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
        resultIntent.putExtra("notification", message);
        // If MainActivity is already in the task, the activities above it are closed and it gets
        // this intent.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Puts the parent activities declared for MainActivity under it, so Back from the opened
        // screen walks up that chain.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent contentIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // From Lollipop on, the small icon is the app drawable; earlier versions use the launcher
        // icon. Both use the launcher bitmap as the large icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.railbandhu);
            mBuilder.setLargeIcon(icon);
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setLargeIcon(icon);
        }
        // BigTextStyle shows the whole text when the notification is expanded. In the ticker,
        // message + "" turns a null message into the string "null".
        mBuilder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent)
                .setTicker(message + "")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
