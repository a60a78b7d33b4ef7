/*
 * Base of the interstitial's states: each subclass overrides the calls its state allows, and the
 * defaults here only log a warning naming the class.
 */
package presenter;

import ad.errors.AdErrorCode;
import app.mraid.AdLog;
import app.mraid.InterstitialAd;
import controller.AdSession;

/** A state of an interstitial. What a state does not allow is only logged. */
public abstract class AdPresenter {

    public void loadAd(AdSession controller, InterstitialAd ad) {
        AdLog.warn(getClass().getSimpleName() + ": cannot load an ad now");
    }

    public void onAdLoaded(AdSession controller, InterstitialAd ad) {
        AdLog.warn(getClass().getSimpleName() + ": no ad was being loaded");
    }

    public void onAdError(AdSession controller, InterstitialAd ad, AdErrorCode code, String message) {
        // Errors are the one default that is not just logged: a state that keeps this default
        // passes them on to the host.
        controller.dispatcher.notifyAdError(code, message);
    }

    public void show(AdSession controller, InterstitialAd ad) {
        AdLog.warn(getClass().getSimpleName() + ": no ad to show");
    }
}
