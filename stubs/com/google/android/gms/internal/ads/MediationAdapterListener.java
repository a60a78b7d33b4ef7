package com.google.android.gms.internal.ads;

import com.google.ads.AdRequest.ErrorCode;

/** Stand-in for Google Mobile Ads' internal mediation adapter listener: what the host hears. */
public interface MediationAdapterListener {
    /** opened */
    void onAdOpened();

    /** clicked */
    void onAdClicked();

    /** closed */
    void onAdClosed();

    /** left the app */
    void onAdLeftApplication();

    /** loaded */
    void onAdLoaded();

    void onFailed(ErrorCode errorCode);
}
