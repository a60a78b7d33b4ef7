package w2;

import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

/** Stand-in for Google Mobile Ads' internal listener given to legacy mediation adapters. */
public class z6 implements MediationBannerListener, MediationInterstitialListener {

    public final m8 k_3;

    public z6(m8 listener) {
        k_3 = listener;
    }

    /** The banner failed to load. */
    public void H(MediationBannerAdapter adapter, ErrorCode errorCode) {
        k_3.onFailed(errorCode);
    }

    /** The interstitial failed to load. */
    public void J(MediationInterstitialAdapter adapter, ErrorCode errorCode) {
        k_3.onFailed(errorCode);
    }
}
