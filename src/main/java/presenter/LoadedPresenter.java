package presenter;

import android.view.ViewGroup;

import app.mraid.InterstitialAd;
import closedstate.ClosedPresenter;
import controller.AdSession;

/** An interstitial with an ad loaded: showing puts its page over the whole screen until it closes. */
public class LoadedPresenter extends AdPresenter {

    @Override
    public void show(final AdSession controller, InterstitialAd ad) {
        controller.view.controller.showOverlay(controller.view, null, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, -1, -1, "top-right", ad, () -> {
                    controller.presenter = new ClosedPresenter(3);
                    controller.dispatcher.notifyAdClosed();
                });
        controller.presenter = new ClosedPresenter(2);
        controller.dispatcher.notifyAdOpened();
    }
}
