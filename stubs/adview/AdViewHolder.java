package adview;

import com.google.android.gms.internal.ads.InternalAdView;

/** Stand-in for a Google Mobile Ads internal holder of an ad view (the SDK is not served). */
public class AdViewHolder {
    public InternalAdView adView;
}
