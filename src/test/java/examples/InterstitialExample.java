package examples;

import android.app.Activity;
import android.view.KeyEvent;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationServerParameters;
import com.google.ads.mediation.NetworkExtras;
import com.google.ads.mediation.adfalcon.AdFalconAdapter;
import com.google.android.gms.internal.ads.LegacyMediationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import adserver.AdServerStandIn;
import app.mraid.DismissibleDialog;
import app.mraid.MraidController;

/**
 * Does the Google Mobile Ads host's part for the mediation adapter's interstitial: asks for one
 * from the stand-in ad server, shows it, and closes it with the close button, then a second one
 * with the back key. Prints what the host hears.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InterstitialExample {

    public static AdFalconAdapter requestInterstitial(Activity activity, AdServerStandIn server, String siteId, HostListener host) {
        AdFalconAdapter adapter = new AdFalconAdapter();
        MediationServerParameters serverParams = new MediationServerParameters();
        serverParams.siteId = siteId;
        NetworkExtras extras = new NetworkExtras();
        extras.extras.put("R_URL", server.url() + "/ad");
        adapter.requestInterstitialAd(new LegacyMediationListener(host), activity, serverParams, new MediationAdRequest(), extras);
        return adapter;
    }

    /** The page controller of the adapter's interstitial, which shows its overlay. */
    public static MraidController page(AdFalconAdapter adapter) {
        return adapter.interstitialAd.adController.view.controller;
    }

    @Test
    public void interstitial() throws Exception {
        try (AdServerStandIn server = new AdServerStandIn()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            HostListener host = new HostListener();
            AdFalconAdapter adapter = requestInterstitial(activity, server, "site-2", host);
            host.await(1);
            adapter.showInterstitial();
            host.await(2);
            page(adapter).closeButton.performClick();
            host.await(3);

            AdFalconAdapter second = requestInterstitial(activity, server, "site-3", host);
            host.await(4);
            second.showInterstitial();
            host.await(5);
            DismissibleDialog shown = page(second).overlay;
            shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            host.await(6);
            System.out.println("server saw: " + server.requests);
        }
    }
}
