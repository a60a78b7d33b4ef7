package w2;

import com.google.ads.AdRequest.ErrorCode;

/** Stand-in for Google Mobile Ads' internal mediation adapter listener: what the host hears. */
public interface m8 {
    /** opened */
    void E();

    /** clicked */
    void l();

    /** closed */
    void B();

    /** left the app */
    void I();

    /** loaded */
    void J();

    void onFailed(ErrorCode errorCode);
}
