package errorstate;

import app.mraid.InterstitialAd;
import controller.AdSession;
import presenter.AdPresenter;
import presenter.BannerPresenter;

/** An interstitial whose load failed (state 1): the host hears the error, and loading may start again. */
public class AdErrorPresenter extends AdPresenter {

    public final int state;

    public AdErrorPresenter(int state) {
        this.state = state;
    }

    @Override
    public void loadAd(AdSession controller, InterstitialAd ad) {
        controller.presenter = new BannerPresenter();
        controller.presenter.loadAd(controller, ad);
    }
}
