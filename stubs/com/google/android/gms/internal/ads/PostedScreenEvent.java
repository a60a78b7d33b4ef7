package com.google.android.gms.internal.ads;

/** Stand-in for Google Mobile Ads' posted callback: 0 and 1 opened, 2 closed, 3 left the app. */
public class PostedScreenEvent implements Runnable {

    public final LegacyMediationListener listener;
    public final int which;

    public PostedScreenEvent(LegacyMediationListener listener, int which) {
        this.listener = listener;
        this.which = which;
    }

    @Override
    public void run() {
        switch (which) {
            case 2: listener.hostListener.onAdClosed(); break;
            case 3: listener.hostListener.onAdLeftApplication(); break;
            default: listener.hostListener.onAdOpened();
        }
    }
}
