package com.google.ads.mediation;

/** Stand-in for the server parameters Google Mobile Ads gives a mediation adapter: the ad network's site id. */
public class MediationServerParameters {
    public String siteId;
}
