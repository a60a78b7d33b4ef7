package logging;

import android.util.Log;

/** Stand-in for the Google Mobile Ads client logger (the SDK is not served). */
public class AdLogger {

    public static void warn(String message) {
        Log.w("Ads", message);
    }
}
