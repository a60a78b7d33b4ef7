/*
 * Forwards interstitial events to the host's AdListener. Each method first checks for a null
 * listener, so events that arrive after the listener is cleared are dropped.
 */
package dispatch;

import ad.errors.AdErrorCode;
import app.mraid.AdBase;
import app.mraid.AdListener;
import app.mraid.InterstitialAd;

/** Tells the host's listener, while it has one, what happens to its interstitial. */
public class ListenerDispatcher {

    public AdListener listener;
    public final InterstitialAd ad;

    public ListenerDispatcher(AdListener listener, InterstitialAd ad) {
        this.listener = listener;
        this.ad = ad;
    }

    public void notifyAdLoaded() {
        if (listener != null) listener.onAdLoaded(ad);
    }

    public void notifyAdError(AdErrorCode code, String message) {
        if (listener != null) listener.onAdError(ad, code, message);
    }

    public void notifyAdFailed(AdBase failed) {
        // Reports the failed ad passed in, not the stored one, always as GENERIC_SDK_ERROR with a
        // fixed message.
        if (listener != null) listener.onAdError(failed, AdErrorCode.GENERIC_SDK_ERROR, "The interstitial could not be prepared");
    }

    public void notifyAdOpened() {
        if (listener != null) listener.onAdOpened(ad);
    }

    public void notifyAdClosed() {
        if (listener != null) listener.onAdClosed(ad);
    }

    public void notifyAdShow() {
        // Unlike the other callbacks, onAdShow receives no ad.
        if (listener != null) listener.onAdShow();
    }
}
