/*
 * Tests the push path from MagazineGcmListenerService to MainActivity, and device-token
 * registration through RegistrationIntentService against the test server. The first test posts a
 * notification from a push intent, follows its pending intent into MainActivity and checks the
 * message shown in a dialog. The second stores an Android id and confirms that, without Play
 * services, MainActivity starts no registration service. It then runs the registration service by
 * hand three times, checking each time what the server and Preferences hold and counting
 * REGISTRATION_COMPLETE broadcasts.
 */
package com.garretor.railbandhuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.garretor.railbandhuapp.activity.MainActivity;
import com.garretor.railbandhuapp.database.Preferences;
import com.garretor.railbandhuapp.gcmservice.MagazineGcmListenerService;
import com.garretor.railbandhuapp.gcmservice.RegistrationIntentService;
import com.garretor.railbandhuapp.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTestCase {

    @Test
    public void pushMessageOpensTheAppWithTheMessage() {
        Intent push = new Intent(app(), MagazineGcmListenerService.class)
                .putExtra("from", "/topics/global").putExtra("message", "The January issue is out.");
        // create then startCommand delivers the push intent as if the system had started the
        // service.
        Robolectric.buildService(MagazineGcmListenerService.class, push).create().startCommand(0, 1);
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("The January issue is out.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntents returns the intents behind the notification's PendingIntent; there must
        // be exactly one, aimed at MainActivity.
        Intent[] opened = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        assertEquals(1, opened.length);
        assertEquals(MainActivity.class.getName(), opened[0].getComponent().getClassName());
        // The notification's task stack is started anew, so MainActivity is created with it.
        assertTrue((opened[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Launching MainActivity with that intent and idling the looper should bring up the
        // message in an AlertDialog.
        Robolectric.buildActivity(MainActivity.class, opened[0]).setup();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The January issue is out.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void registersTheDeviceTokenOnceAndResetsWhenRefused() {
        String deviceId = "3f2a9c81d0b4e657";
        // ANDROID_ID is set before launch so that MainActivity can copy it into Preferences.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(deviceId, Preferences.getPreferences(main, Constants.ANDROID_ID, ""));
        // No Play services here: the app shows its error dialog and does not register.
        assertNull(shadowOf(main).getNextStartedService());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        final List<Intent> completed = new ArrayList<>();
        // The receiver counts REGISTRATION_COMPLETE broadcasts; each register call below must add
        // exactly one, whatever its outcome.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent);
            }
        }, new IntentFilter(Constants.REGISTRATION_COMPLETE));

        register();
        String token = Preferences.getPreferences(app(), Constants.GCM_TOKEN, "");
        assertFalse(token.isEmpty());
        assertTrue(Preferences.getPreferences(app(), Constants.SENT_TOKEN_TO_SERVER, false));
        // The server stores the token under the device id, so it can be read back with the same
        // id.
        assertEquals(token, server.getDeviceToken(deviceId));
        assertEquals(1, completed.size());

        // The same token is not sent again.
        Preferences.setPreferences(app(), Constants.ANDROID_ID, "another-device");
        register();
        // After the id changes, the server holds nothing for it, which shows the token was not
        // sent again, yet a completion broadcast still arrives.
        assertNull(server.getDeviceToken("another-device"));
        assertEquals(2, completed.size());

        // A token the server refuses is forgotten, to be sent again next time.
        Preferences.setPreferences(app(), Constants.GCM_TOKEN, "an-older-token");
        // An older token with an empty id goes out, and the server refuses it.
        Preferences.setPreferences(app(), Constants.ANDROID_ID, "");
        register();
        // The default x means this only passes if an empty string is stored for the token, not if
        // the key is missing.
        assertEquals("", Preferences.getPreferences(app(), Constants.GCM_TOKEN, "x"));
        assertFalse(Preferences.getPreferences(app(), Constants.SENT_TOKEN_TO_SERVER, true));
        assertEquals(3, completed.size());
    }

    /**
     * Runs the intent service's handler synchronously, then idles the main looper so that the
     * local broadcasts it sends reach the receiver.
     */
    private static void register() {
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(app(), RegistrationIntentService.class)).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }
}
