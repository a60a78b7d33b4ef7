package logging;

import android.util.Log;

/** Stand-in for the Google Mobile Ads internal logger (the SDK is not served). */
public class Logger {

    public static void error(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
