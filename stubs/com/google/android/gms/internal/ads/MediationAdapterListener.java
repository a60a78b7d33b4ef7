package com.google.android.gms.internal.ads;

import com.google.ads.AdRequest.ErrorCode;

/** Stand-in for Google Mobile Ads' internal mediation adapter listener: what the host hears. */
public interface MediationAdapterListener {
    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    void onAdLeftApplication();

    void onAdLoaded();

    void onFailed(ErrorCode errorCode);
}
