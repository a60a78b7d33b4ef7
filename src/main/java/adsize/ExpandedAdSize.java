package adsize;

/** Interstitial sizes the ad server knows. */
public enum ExpandedAdSize {
    AD_UNIT_320x480,
    AD_UNIT_1024x768,
    AD_UNIT_300x250
}
