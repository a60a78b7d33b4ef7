package k;

import android.util.Log;

/** Stand-in for Google Mobile Ads' client logger. */
public class b_2 {

    public static void n(String message) {
        Log.d("Ads", message);
    }

    public static void m(String message, Throwable error) {
        Log.w("Ads", message, error);
    }

    public static void s(String message) {
        Log.w("Ads", message);
    }
}
