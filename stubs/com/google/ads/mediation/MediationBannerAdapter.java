package com.google.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;

/** Stand-in for Google Mobile Ads' legacy mediation banner adapter type (the SDK is not served). */
public interface MediationBannerAdapter<A, S> {
    void destroy();

    Class<A> getAdditionalParametersType();

    Class<S> getServerParametersType();

    View getBannerView();

    void requestBannerAd(MediationBannerListener listener, Activity activity, S serverParameters, AdSize adSize, MediationAdRequest request, A extras);
}
