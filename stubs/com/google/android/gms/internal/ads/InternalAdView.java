package com.google.android.gms.internal.ads;

/** Stand-in for a Google Mobile Ads internal ad view (the SDK is not served); it counts the mute changes it is told of. */
public class InternalAdView {

    public int muteChanges;

    public void onMuteChanged() {
        muteChanges++;
    }
}
