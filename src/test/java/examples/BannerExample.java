/*
 * Runs the AdFalconAdapter as a Robolectric test and prints what happens rather than asserting it.
 * requestBanner() builds the server parameters, the request and the 320x50 size, and wraps the
 * HostListener in a LegacyMediationListener for the adapter. It then adds the adapter's banner
 * view to the activity content. Each stage waits on its HostListener before views are read. The
 * adapter is destroyed before its timer thread and child views are checked.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.ads.AdSize;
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

import java.util.Collections;

import adserver.AdServerStandIn;
import app.mraid.AdTimer;
import app.mraid.AdViewHolder;

/**
 * Does the Google Mobile Ads host's part for the mediation adapter: asks it for a 320x50 banner from
 * the stand-in ad server, shows the banner, clicks it, asks for a banner the server has no ad for,
 * and destroys the adapter. Prints what the host hears.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BannerExample {

    public static AdFalconAdapter requestBanner(Activity activity, AdServerStandIn server, String siteId, HostListener host) {
        NetworkExtras extras = new NetworkExtras();
        // The R_URL extra points the adapter at the server's /ad path.
        extras.extras.put("R_URL", server.url() + "/ad");
        return requestBanner(activity, siteId, extras, host);
    }

    /** Asks for a banner with the host's network extras, or with none (null). */
    public static AdFalconAdapter requestBanner(Activity activity, String siteId, NetworkExtras extras, HostListener host) {
        AdFalconAdapter adapter = new AdFalconAdapter();
        MediationServerParameters serverParams = new MediationServerParameters();
        serverParams.siteId = siteId;
        MediationAdRequest request = new MediationAdRequest();
        request.keywords = Collections.singleton("debts");
        // The request is marked as a test request and carries one keyword.
        request.isTesting = true;
        adapter.requestBannerAd(new LegacyMediationListener(host), activity, serverParams, new AdSize(new com.google.android.gms.ads.AdSize(320, 50)), request, extras);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(adapter.getBannerView());
        return adapter;
    }

    @Test
    public void banner() throws Exception {
        try (AdServerStandIn server = new AdServerStandIn()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The activity is put online before any request is made.
            HostListener.goOnline(activity);
            HostListener host = new HostListener();
            AdFalconAdapter adapter = requestBanner(activity, server, "site-1", host);
            host.await(1);
            // The banner view is an AdViewHolder whose first child is an AdTimer, and that
            // AdTimer's webView holds the loaded ad markup.
            AdTimer page = (AdTimer) ((AdViewHolder) adapter.getBannerView()).getChildAt(0);
            System.out.println("banner shows: " + shadowOf(page.webView).getLastLoadDataWithBaseURL().data);
            adapter.getBannerView().performClick();
            host.await(4);
            // The click starts an activity, and its data is the address that was opened.
            System.out.println("click opened: " + shadowOf(activity).getNextStartedActivity().getData());

            HostListener noAd = new HostListener();
            AdFalconAdapter noAdAdapter = requestBanner(activity, server, "no-ad", noAd);
            noAd.await(1);
            // The no-ad adapter is destroyed right after its request is answered.
            noAdAdapter.destroy();

            adapter.destroy();
            AdViewHolder banner = (AdViewHolder) adapter.getBannerView();
            // Waits up to 5 seconds for the banner's timer thread to end before reporting whether
            // it is still alive and how many views remain.
            banner.handler.timerThread.join(5000);
            System.out.println("timer running after destroy: " + banner.handler.timerThread.isAlive()
                    + ", views left: " + banner.getChildCount());
            System.out.println("server saw: " + server.requests);
        }
    }
}
