/*
 * Stand-in for Google's com.google.android.gms.gcm.GcmPubSub (GCM, which no registry serves),
 * with only the members the app calls. It keeps the topics a token subscribes to in the app's data
 * and refuses a name that is not "/topics/<name>".
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

    private static final String TOPIC = "/topics/[a-zA-Z0-9-_.~%]+";

    private final SharedPreferences store;

    private GcmPubSub(Context context) {
        store = context.getApplicationContext().getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        if (token == null || token.isEmpty() || topic == null || !topic.matches(TOPIC)) {
            throw new IOException("Invalid subscription: " + topic);
        }
        Set<String> topics = new HashSet<>(store.getStringSet(token, new HashSet<String>()));
        topics.add(topic);
        store.edit().putStringSet(token, topics).commit();
    }
}
