package adsupport;

/** Stand-in for androidx.transition's package-private ViewOverlayImpl. */
public interface ViewOverlayImpl {
}
