/*
 * Gets this app's GCM registration token on the IntentService worker thread, subscribes it to the
 * fixed topics, and registers it with the app server when it differs from the last token the
 * server accepted. Two preferences record the outcome. A Status of 200 stores the token and sets
 * "sentTokenToServer" to true. Any other Status clears the stored token, so the next run sends it
 * again. An exception sets only the flag to false. Every path ends with a local
 * "registrationComplete" broadcast.
 */
package com.garretor.railbandhuapp.gcmservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.database.Preferences;
import com.garretor.railbandhuapp.http.HttpConnection;
import com.garretor.railbandhuapp.http.HttpStatus;
import com.garretor.railbandhuapp.http.Logger;
import com.garretor.railbandhuapp.http.RequestHeader;
import com.garretor.railbandhuapp.util.Constants;

import java.io.IOException;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each entry is subscribed as "/topics/<name>".
     */
    private static final String[] TOPICS = {"global"};
    private String response;

    public RegistrationIntentService() {
        // The tag becomes the name of the worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "register intent");

        try {
            String gcmToken;
            InstanceID instanceID = InstanceID.getInstance(this);
            // This is a blocking network call, so it must run on the worker thread that
            // onHandleIntent gives.
            gcmToken = instanceID.getToken(getString(R.string.sender_id), "GCM", null);

            // Subscription runs on every start, even when the token hasn't changed. An IOException
            // here jumps to the outer catch and skips the server call.
            subscribeTopics(gcmToken);
            Logger.i("Token", gcmToken);

            // The stored value is the last token the server accepted. With nothing stored, the
            // default "" differs from any non-empty token, so a first run registers.
            if(!Preferences.getPreferences(getApplicationContext(),"gcmToken","").equals(gcmToken)){
                // Call Server for register gcm token
                try {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("MagazineIdToken", Constants.MAGAZINE_ID_TOKEN_VALUE);
                    jsonObject.put("DeviceId", Preferences.getPreferences(getApplicationContext(),"ANDROID_ID",""));
                    jsonObject.put("DeviceToken", gcmToken);
                    jsonObject.put("DeviceTypeValue", "ANDROID");
                    // The body looks like
                    // {"MagazineIdToken":…,"DeviceId":…,"DeviceToken":…,"DeviceTypeValue":"ANDROID"}.
                    // callPostService throws on any HTTP code other than 200, which ends in the
                    // inner catch below.
                    response = HttpConnection.callPostService(getResources().getString(R.string.get_notification), RequestHeader.getHeaders(getApplicationContext()), jsonObject.toString());
                    Logger.i("regiser device info: ",gcmToken+response);
                    JSONObject reply = new JSONObject(response);
                    // The server's own "Status" field in the JSON body is checked separately from
                    // the HTTP code.
                    if(reply.getInt("Status") == HttpStatus.STATUS_OK){
                        Preferences.setPreferences(getApplicationContext(), "sentTokenToServer", true);
                        Preferences.setPreferences(getApplicationContext(),"gcmToken",gcmToken);
                    }else{
                        Preferences.setPreferences(getApplicationContext(), "sentTokenToServer", false);
                        // Clearing the token makes the comparison above fail next time, so the
                        // token is sent again.
                        Preferences.setPreferences(getApplicationContext(),"gcmToken","");
                    }
                }catch (final Exception e){
                    // A failed server call leaves the token stored as it was, marked not sent.
                    Logger.i("register device exception", e.toString());
                    Preferences.setPreferences(getApplicationContext(), "sentTokenToServer", false);
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Reached when getting the token or subscribing fails; no server call was made.
            Preferences.setPreferences(getApplicationContext(), "sentTokenToServer", false);
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent whatever the outcome, so receivers learn the result from "sentTokenToServer", not
        // from the broadcast itself.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /*
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // The token is subscribed with no extra options.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
