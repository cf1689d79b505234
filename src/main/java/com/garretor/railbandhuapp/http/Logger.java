package com.garretor.railbandhuapp.http;

import android.util.Log;

/**
 * Writes the app's log lines to logcat.
 */
public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void printStackTrace(Throwable throwable) {
        Log.e("Logger", Log.getStackTraceString(throwable));
    }
}
