package com.google.ads.mediation;

/** Stand-in for Google Mobile Ads' legacy mediation interstitial listener. */
public interface MediationInterstitialListener {
}
