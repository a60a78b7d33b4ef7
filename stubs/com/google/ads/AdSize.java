package com.google.ads;

/** Stand-in for Google Mobile Ads' legacy AdSize, which wraps the current one. */
public class AdSize {

    public final com.google.android.gms.ads.AdSize size;

    public AdSize(com.google.android.gms.ads.AdSize size) {
        this.size = size;
    }
}
