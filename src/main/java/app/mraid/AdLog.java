/*
 * Static helpers that write to Android's log under one fixed tag at debug, error, info and warn
 * levels. Null messages are dropped, and any exception thrown by the logger is swallowed so
 * logging never fails its caller; only error prints that exception's stack trace.
 */
package app.mraid;

import android.util.Log;

public class AdLog {
    private static final String TAG = "AdFalconSDK";

    public static void debug(String message) {
        if (message != null) {
            try {
                Log.d(TAG, message);
            } catch (Exception e) {
            }
        }
    }

    public static void error(String aMessage) {
        if (aMessage != null) {
            try {
                Log.e(TAG, aMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void info(String aMessage) {
        if (aMessage != null) {
            try {
                Log.i(TAG, aMessage);
            } catch (Exception e) {
            }
        }
    }

    public static void warn(String aMessage) {
        if (aMessage != null) {
            try {
                Log.w(TAG, aMessage);
            } catch (Exception e) {
            }
        }
    }
}
