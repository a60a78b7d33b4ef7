package com.google.ads.mediation;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the network extras a Google Mobile Ads host gives a mediation adapter: settings for the ad network. */
public class NetworkExtras {
    public final Map<String, String> extras = new HashMap<>();
}
