package app.mraid;

/** An ad a host holds: a banner view or an interstitial. */
public interface AdBase {
    void pause();

    void resume();

    void destroy();

    void loadAd();
}
