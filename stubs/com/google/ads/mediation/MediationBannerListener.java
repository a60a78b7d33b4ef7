package com.google.ads.mediation;

/** Stand-in for Google Mobile Ads' legacy mediation banner listener. */
public interface MediationBannerListener {
}
