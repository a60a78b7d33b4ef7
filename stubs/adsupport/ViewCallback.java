package adsupport;

/** Stand-in for androidx.transition's package-private view overlay type. */
public interface ViewCallback {
}
