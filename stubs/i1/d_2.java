package i1;

/** Stand-in for Google Mobile Ads' legacy mediation interstitial listener (obfuscated name i1.d_2). */
public interface d_2 {
}
