package com.google.ads.mediation;

/** Stand-in for the Google Mobile Ads adapter base (the SDK is not served). */
public abstract class AbstractAdViewAdapter {
}
