/*
 * Robolectric tests that request banners through BannerExample.requestBanner and check what
 * reaches the HostListener, the views placed in the AdViewHolder and the requests the server
 * records. Most tests wait on host.await(n) for the n-th listener event, then inspect the child
 * views of the banner() holder. The adapter field is shared with AdTestBase; each test assigns it
 * before using banner(), because banner() reads the view from that adapter. A few tests call
 * AdClient directly, with an AdState built by hand, to check how request extras turn into a
 * response without network traffic.
 */
package com.torrinor.pdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.adfalcon.AdFalconAdapter;

import org.junit.Test;

import java.util.Arrays;

import ad.model.AdResponse;
import adserver.AdServerStandIn;
import app.mraid.AdClient;
import app.mraid.AdHandler;
import app.mraid.AdRequest;
import app.mraid.AdState;
import app.mraid.AdTimer;
import app.mraid.AdViewHolder;
import app.mraid.MraidJsBridge;
import examples.BannerExample;
import examples.HostListener;

public class BannerAdTest extends AdTestBase {

    /**
     * Reads the banner from whichever adapter was last assigned, so after every requestBanner call
     * it follows the newest request.
     */
    AdViewHolder banner() {
        return (AdViewHolder) adapter.getBannerView();
    }

    @Test
    public void aPageBannerLoadsShowsItsHtmlAndReportsAClick() throws Exception {
        HostListener host = new HostListener();
        // The site id "site-1" is the key the server answers by and appears in the page text
        // checked below.
        adapter = BannerExample.requestBanner(activity, server, "site-1", host);
        // await(1) returns once the first event is heard; the load is the first event, so its
        // value must be "loaded".
        assertEquals("loaded", host.await(1));
        AdTimer page = (AdTimer) banner().getChildAt(0);
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("Ad 320x50 for site-1"));
        assertTrue(shadowOf(page.webView).getJavascriptInterface("ADFalconSDK") instanceof MraidJsBridge);
        // Only the first recorded request is the ad request; it must carry the site id plus the
        // fixed parameters set by the example, matched as substrings of the query.
        assertTrue(server.requests.get(0).contains("R_SID=site-1") && server.requests.get(0).contains("R_AS=10")
                && server.requests.get(0).contains("U_KW=debts") && server.requests.get(0).contains("R_TM=true"));
        banner().performClick();
        // A click yields three more events, so waiting for four covers opened, clicked and left
        // the app.
        host.await(4);
        assertEquals(Arrays.asList("loaded", "opened", "clicked", "left the app"), host.heard);
        assertEquals(server.url() + "/click?sid=site-1", shadowOf(activity).getNextStartedActivity().getDataString());
        // The beacon is sent after the click without blocking it, so the test polls before
        // checking the request list.
        waitFor(() -> server.requests.contains("/beacon?sid=site-1"));
        assertTrue(server.requests.contains("/beacon?sid=site-1"));
        // one click: the banner takes no other until the user is back
        banner().performClick();
        // Waiting for a fifth event returns without it; the size check that follows is what proves
        // the second click produced no event.
        host.await(5);
        assertEquals(4, host.heard.size());
        // Resuming re-arms clicks; the third click adds three events again, 4 + 3 = 7, and the
        // seventh is "left the app".
        banner().resume();
        banner().performClick();
        assertEquals("left the app", host.await(7));
    }

    @Test
    public void aSlideBannerShowsImagesAnimatesItsGifAndMovesToItsNextSlide() throws Exception {
        HostListener host = new HostListener();
        adapter = BannerExample.requestBanner(activity, server, "slides", host);
        host.await(1);
        // The slide view is attached after the load event, so the test waits until the first child
        // becomes an ImageView.
        waitFor(() -> banner().getChildAt(0) instanceof ImageView);
        ImageView image = (ImageView) banner().getChildAt(0);
        AdHandler handler = banner().handler;
        // Reads the decoded GIF from the first element of the first section of the stored
        // response, so frames can be checked without drawing.
        ad.support.GifData gif = handler.session.response.sections.get(0).elements.get(0).gifData;
        assertEquals(2, gif.frameCount);
        // The two frames are told apart by the top-left pixel: opaque black in frame 0, opaque
        // white in frame 1, with frame 1 holding a delay of 100.
        assertEquals(0xff000000, gif.getFrame(0).getPixel(0, 0));
        assertEquals(0xffffffff, gif.getFrame(1).getPixel(0, 0));
        assertEquals(100, gif.frames.get(1).delay);
        assertNotNull(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap());
        // A thread is registered at index 0 while the GIF slide is shown.
        assertTrue(handler.threads.get(0) != null);
        assertEquals("Slide one", ((TextView) banner().getChildAt(1)).getText().toString());
        // The move to the next slide happens later on its own, so the test polls until the first
        // child is a TextView.
        waitFor(() -> banner().getChildAt(0) instanceof TextView);
        assertEquals("Slide two", ((TextView) banner().getChildAt(0)).getText().toString());
    }

    @Test
    public void errorsReachTheHostWithTheirCodes() throws Exception {
        // Each pair is a site id for the server and the exact text the listener must report,
        // showing how server answers map to error codes.
        String[][] cases = {{"no-ad", "failed NO_FILL"}, {"server-error", "failed INTERNAL_ERROR"}};
        for (String[] error : cases) {
            HostListener host = new HostListener();
            adapter = BannerExample.requestBanner(activity, server, error[0], host);
            assertEquals(error[1], host.await(1));
            assertEquals(AdHandler.AdState.FAILED, banner().handler.getState());
            // Each failed adapter is destroyed before the next request replaces the field.
            adapter.destroy();
        }
        // With the server closed, the same site id that loaded before can only fail in transport,
        // so the code must be NETWORK_ERROR.
        server.close();
        HostListener host = new HostListener();
        adapter = BannerExample.requestBanner(activity, server, "site-1", host);
        assertEquals("failed NETWORK_ERROR", host.await(1));
        // a failed communication is retried through NORMAL by the timer
        waitFor(() -> banner().handler.errorAttempts > 0);
        // Exactly one retry is counted, so the timer retries a network failure once rather than
        // looping while the test watches.
        assertEquals(1, banner().handler.errorAttempts);
    }

    @Test
    public void destroyStopsTheTimerAndEmptiesTheView() throws Exception {
        adapter = BannerExample.requestBanner(activity, server, "site-1", new HostListener());
        // Destroys only after the server has seen a request, so the timer is already running when
        // it is stopped.
        waitFor(() -> !server.requests.isEmpty());
        AdViewHolder banner = banner();
        adapter.destroy();
        // The join is bounded at 5000 ms so a thread that keeps running fails the isAlive check
        // instead of hanging the test.
        banner.handler.timerThread.join(5000);
        assertFalse(banner.handler.timerThread.isAlive());
        assertEquals(0, banner.getChildCount());
        adapter = null;
    }

    @Test
    public void theJsonAndContentExtrasAnswerWithoutTheServerAndTheRefreshComesFromTheReply() throws Exception {
        AdClient client = new AdClient();
        AdState state = new AdState();
        state.context = app;
        state.options = new AdRequest();
        state.options.extras.put("JSON", "{\"errorCode\":1}");
        // The null first argument shows the JSON extra is answered without any connection.
        assertEquals("{\"errorCode\":1}", client.readResponse(null, state));
        state.options.extras.clear();
        state.options.extras.put("CONTENT", "<b>hi</b>");
        // The CONTENT text is wrapped into a reply that parseResponse turns into a "content"
        // response 320 wide.
        AdResponse response = client.parseResponse(client.readResponse(null, state), state);
        assertEquals("content", response.type);
        assertEquals("<b>hi</b>", response.content);
        assertEquals(320, response.width);
        // maxRetries is taken from the parsed reply, so after parsing the state holds 100.
        assertEquals(100, state.maxRetries);
        // A reply built from CONTENT carries no beacons, so the underlying Vector is empty.
        assertEquals(0, ((java.util.Vector) response.beacons.delegate).size());
    }

    @Test
    public void withoutAServerAddressOnlyTheJsonAndContentExtrasAnswer() throws Exception {
        HostListener host = new HostListener();
        adapter = BannerExample.requestBanner(activity, "site-1", null, host);
        assertEquals("failed NETWORK_ERROR", host.await(1));
        // The same NetworkExtras object is reused, so it is cleared between cases to leave only
        // one extra active.
        adapter.destroy();
        com.google.ads.mediation.NetworkExtras extras = new com.google.ads.mediation.NetworkExtras();
        extras.extras.put("CONTENT", "<b>hi</b>");
        host = new HostListener();
        adapter = BannerExample.requestBanner(activity, "site-1", extras, host);
        assertEquals("loaded", host.await(1));
        waitFor(() -> banner().getChildAt(0) instanceof AdTimer);
        assertTrue(shadowOf(((AdTimer) banner().getChildAt(0)).webView).getLastLoadDataWithBaseURL().data.contains("<b>hi</b>"));
        adapter.destroy();
        extras.extras.clear();
        extras.extras.put("JSON", "{\"errorCode\":1}");
        host = new HostListener();
        adapter = BannerExample.requestBanner(activity, "site-1", extras, host);
        // A JSON reply with errorCode 1 reaches the host as NO_FILL, the same as the server's
        // no-ad answer.
        assertEquals("failed NO_FILL", host.await(1));
    }

    @Test
    public void aLinkFollowedInAPageAdIsAClick() throws Exception {
        HostListener host = new HostListener();
        adapter = BannerExample.requestBanner(activity, server, "site-1", host);
        host.await(1);
        AdTimer page = (AdTimer) banner().getChildAt(0);
        // Calls the web view client's override hook directly, as the web view would when a page
        // link is followed.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://example.com/offer");
        host.await(4);
        assertEquals(Arrays.asList("loaded", "opened", "clicked", "left the app"), host.heard);
        assertEquals("https://example.com/offer", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
