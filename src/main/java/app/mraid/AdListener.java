/*
 * Callbacks an ad reports to its listener: loaded, shown, error with code and message, opened and
 * closed.
 */
package app.mraid;

import ad.errors.AdErrorCode;

public interface AdListener {
    public void onAdLoaded(AdBase adView);

    public void onAdShow();

    public void onAdError(AdBase adView, AdErrorCode errorCode, String string);

    public void onAdOpened(AdBase adView);

    public void onAdClosed(AdBase adView);
}
