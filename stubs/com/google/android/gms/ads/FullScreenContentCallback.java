package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads full-screen content callback. The
 * app-open ad stand-in calls these when its placeholder is shown and dismissed.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
