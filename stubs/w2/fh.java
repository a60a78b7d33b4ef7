package w2;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Google Mobile Ads' main-thread helper. */
public class fh {

    public static final Handler b = new Handler(Looper.getMainLooper());

    /** On the main thread? */
    public static boolean m() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
