/*
 * Logs each message under the tag "Ads".
 */
package com.google.android.gms.internal.ads;

import android.util.Log;

/** Stand-in for Google Mobile Ads' client logger. */
public class ClientLogger {

    public static void debug(String message) {
        Log.d("Ads", message);
    }

    public static void warn(String message, Throwable error) {
        Log.w("Ads", message, error);
    }

    public static void warn(String message) {
        Log.w("Ads", message);
    }
}
