package presenter;

import java.net.HttpURLConnection;

import ad.errors.AdErrorCode;
import ad.model.AdResponse;
import adsize.ExpandedAdSize;
import app.mraid.AdClient;
import app.mraid.AdState;
import app.mraid.AdTimer;
import app.mraid.InterstitialAd;
import controller.AdSession;
import model.PlacementType;

/**
 * An interstitial with no ad yet. Loading asks the server on a thread of its own; the handler
 * hands the outcome back to the interstitial as loaded or as an error.
 */
public class BannerPresenter extends AdPresenter {

    @Override
    public void loadAd(final AdSession controller, InterstitialAd ad) {
        final AdState state = controller.state;
        android.util.DisplayMetrics screen = controller.context.getResources().getDisplayMetrics();
        state.adFormat = Math.min(screen.widthPixels, screen.heightPixels) / screen.density >= 768
                ? ExpandedAdSize.AD_UNIT_1024x768 : ExpandedAdSize.AD_UNIT_320x480;
        new Thread(() -> {
            try {
                AdClient loader = controller.handler.loader;
                HttpURLConnection connection = loader.buildRequest(state);
                AdResponse response = loader.parseResponse(loader.readResponse(connection, state), state);
                if (response.errorCode == 0) {
                    state.response = response;
                    controller.handler.notifyLoaded();
                } else {
                    controller.handler.reportErrorMessage(response.errorCode + ":" + response.errorMessage,
                            response.errorCode == 1 ? AdErrorCode.NO_AVAILABLE_AD : response.errorCode == 2 ? AdErrorCode.INVALID_PARAM
                                    : response.errorCode > 0 ? AdErrorCode.MISSING_PARAM : AdErrorCode.INTERNAL_SERVER_ERROR);
                }
            } catch (Exception e) {
                controller.handler.reportError(e, AdErrorCode.COMMUNICATION_ERROR);
            }
        }).start();
    }

    /** The ad's page is made ready, off screen, and the host is told. */
    @Override
    public void onAdLoaded(AdSession controller, InterstitialAd ad) {
        controller.view = new AdTimer(controller.handler.session.context, PlacementType.INTERSTITIAL, ad, ad);
        controller.view.loadContent(controller.state.response.content);
        controller.presenter = new LoadedPresenter();
        controller.dispatcher.notifyAdLoaded();
    }
}
