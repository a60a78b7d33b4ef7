package adsize;

/** Banner sizes the ad server knows. */
public enum AdUnitSize {
    AD_UNIT_320x50,
    AD_UNIT_468x60,
    AD_UNIT_728x90,
    AD_UNIT_300x250,
    AD_UNIT_120x600,
    AD_UNIT_AUTO_BANNER
}
