package com.google.android.gms.internal.ads;

/** Stand-in for Google Mobile Ads' posted banner callback: 0 clicked, 1 and 4 loaded, 2 closed, 3 left the app. */
public class PostedBannerEvent implements Runnable {

    public final LegacyMediationListener listener;
    public final int which;

    public PostedBannerEvent(LegacyMediationListener listener, int which) {
        this.listener = listener;
        this.which = which;
    }

    @Override
    public void run() {
        switch (which) {
            case 0: listener.hostListener.onAdClicked(); break;
            case 2: listener.hostListener.onAdClosed(); break;
            case 3: listener.hostListener.onAdLeftApplication(); break;
            default: listener.hostListener.onAdLoaded();
        }
    }
}
