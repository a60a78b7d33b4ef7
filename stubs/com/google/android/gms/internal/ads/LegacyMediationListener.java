package com.google.android.gms.internal.ads;

import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

/** Stand-in for Google Mobile Ads' internal listener given to legacy mediation adapters. */
public class LegacyMediationListener implements MediationBannerListener, MediationInterstitialListener {

    public final MediationAdapterListener hostListener;

    public LegacyMediationListener(MediationAdapterListener listener) {
        hostListener = listener;
    }

    /** The banner failed to load. */
    public void onBannerFailed(MediationBannerAdapter adapter, ErrorCode errorCode) {
        hostListener.onFailed(errorCode);
    }

    /** The interstitial failed to load. */
    public void onInterstitialFailed(MediationInterstitialAdapter adapter, ErrorCode errorCode) {
        hostListener.onFailed(errorCode);
    }
}
