package w2;

import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationInterstitialAdapter;

/** Stand-in for Google Mobile Ads' internal listener given to legacy mediation adapters. */
public class z6 implements i1.c_2, i1.d_2 {

    public final m8 k_3;

    public z6(m8 listener) {
        k_3 = listener;
    }

    /** The banner failed to load. */
    public void H(MediationBannerAdapter adapter, h1.a_2 errorCode) {
        k_3.onFailed(errorCode);
    }

    /** The interstitial failed to load. */
    public void J(MediationInterstitialAdapter adapter, h1.a_2 errorCode) {
        k_3.onFailed(errorCode);
    }
}
