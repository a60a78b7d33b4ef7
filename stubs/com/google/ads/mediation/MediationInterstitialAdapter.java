package com.google.ads.mediation;

import android.app.Activity;

/** Stand-in for Google Mobile Ads' legacy mediation interstitial adapter type (the SDK is not served). */
public interface MediationInterstitialAdapter<A, S> {
    void destroy();

    Class<A> getAdditionalParametersType();

    Class<S> getServerParametersType();

    void requestInterstitialAd(i1.d_2 listener, Activity activity, S serverParameters, i1.a_2 request, A extras);

    void showInterstitial();
}
