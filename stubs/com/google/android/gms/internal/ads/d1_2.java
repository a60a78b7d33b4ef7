package com.google.android.gms.internal.ads;

/** Stand-in for an unidentified Google Mobile Ads internal view (the SDK is not served); it counts the mute changes it is told of. */
public class d1_2 {

    public int muteChanges;

    public void B0() {
        muteChanges++;
    }
}
