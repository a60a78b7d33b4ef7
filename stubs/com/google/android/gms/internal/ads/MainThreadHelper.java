package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Google Mobile Ads' main-thread helper. */
public class MainThreadHelper {

    public static final Handler handler = new Handler(Looper.getMainLooper());

    /** On the main thread? */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
