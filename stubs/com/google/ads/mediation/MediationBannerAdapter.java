package com.google.ads.mediation;

import android.app.Activity;
import android.view.View;

/** Stand-in for Google Mobile Ads' legacy mediation banner adapter type (the SDK is not served). */
public interface MediationBannerAdapter<A, S> {
    void destroy();

    Class<A> getAdditionalParametersType();

    Class<S> getServerParametersType();

    View getBannerView();

    void requestBannerAd(i1.c_2 listener, Activity activity, S serverParameters, h1.c_2 adSize, i1.a_2 request, A extras);
}
