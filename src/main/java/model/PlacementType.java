package model;

/** Where an MRAID ad sits: in the page's layout, or over the whole screen. */
public enum PlacementType {
    INLINE, INTERSTITIAL
}
