package com.google.ads.mediation;

import android.app.Activity;

/** Stand-in for Google Mobile Ads' legacy mediation interstitial adapter type (the SDK is not served). */
public interface MediationInterstitialAdapter<A, S> {
    void destroy();

    Class<A> getAdditionalParametersType();

    Class<S> getServerParametersType();

    void requestInterstitialAd(MediationInterstitialListener listener, Activity activity, S serverParameters, MediationAdRequest request, A extras);

    void showInterstitial();
}
