package presenter;

/** An interstitial whose ad could not be prepared: it can load again. */
public class InterstitialPresenter extends BannerPresenter {
}
