/*
 * Exercises interstitial ads and the MRAID page behind a banner under Robolectric, using the
 * server, activity, adapter and idle helpers this class inherits. Each test requests an ad and
 * waits on host.await until enough callbacks have arrived. It then calls the page's bridge methods
 * as the page script would, running idle so posted work finishes before the assertions. The checks
 * read the view state, the activity, started intents and the last script loaded into the WebView.
 */
package com.torrinor.pdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Environment;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.ads.mediation.adfalcon.AdFalconAdapter;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import adserver.AdServerStandIn;
import app.mraid.AdTimer;
import app.mraid.AdViewHolder;
import app.mraid.AdWebChromeClient;
import app.mraid.MraidController;
import examples.BannerExample;
import examples.HostListener;
import examples.InterstitialExample;
import model.ViewState;

public class InterstitialAndMraidTest extends AdTestBase {

    /**
     * One listener per test; heard collects callback names in order, so the expected lists count
     * every callback since the test began, across both ads.
     */
    HostListener host = new HostListener();

    /** A page banner whose page has finished loading, so its MRAID has started. */
    MraidController mraidBanner() throws Exception {
        adapter = BannerExample.requestBanner(activity, server, "site-1", host);
        // Waits for the load callback before reaching into the banner's views.
        host.await(1);
        // The page sits at child 0 of the banner view.
        AdTimer page = (AdTimer) ((AdViewHolder) adapter.getBannerView()).getChildAt(0);
        // Robolectric does not finish page loads by itself, so the test calls onPageFinished on
        // the registered client, and idle runs what that posts.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "about:blank");
        idle();
        return page.controller;
    }

    static String lastScript(MraidController controller) {
        // The controller sends its calls as javascript: URLs, so the last loaded URL is the latest
        // script call.
        return shadowOf(controller.webView).getLastLoadedUrl();
    }

    @Test
    public void anInterstitialLoadsShowsAndClosesByItsButtonOrTheBackKey() throws Exception {
        adapter = InterstitialExample.requestInterstitial(activity, server, "site-2", host);
        host.await(1);
        // The request must carry the site id passed in, along with the fixed R_AS value.
        assertTrue(server.requests.get(0).contains("R_AS=11") && server.requests.get(0).contains("R_SID=site-2"));
        adapter.showInterstitial();
        MraidController page = InterstitialExample.page(adapter);
        // Showing attaches the overlay to the activity's content frame.
        assertSame(activity.findViewById(android.R.id.content), page.overlay.getParent());
        page.closeButton.performClick();
        // The button close brings the count to three: loaded, opened, closed.
        host.await(3);
        assertNull(page.overlay);
        assertEquals(ViewState.HIDDEN, page.state.viewState);
        // Showing the closed interstitial again adds no callback.
        adapter.showInterstitial();
        assertEquals(3, host.heard.size());

        // A new request replaces the adapter; its load is the fourth callback.
        adapter = InterstitialExample.requestInterstitial(activity, server, "site-3", host);
        host.await(4);
        adapter.showInterstitial();
        // The back key on the overlay closes it just as the button does.
        InterstitialExample.page(adapter).overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.await(6);
        assertEquals(Arrays.asList("loaded", "opened", "closed", "loaded", "opened", "closed"), host.heard);
    }

    @Test
    public void anInterstitialWithoutAnAdFails() throws Exception {
        adapter = InterstitialExample.requestInterstitial(activity, server, "no-ad", host);
        // The no-ad site ends in failed NO_FILL as the only callback, and showing afterwards adds
        // nothing.
        assertEquals("failed NO_FILL", host.await(1));
        adapter.showInterstitial();
        assertEquals(1, host.heard.size());
    }

    @Test
    public void thePageStartsExpandsTakesAnOrientationAndClosesBack() throws Exception {
        MraidController mraid = mraidBanner();
        assertEquals(ViewState.DEFAULT, mraid.state.viewState);
        // Finishing the load leaves state DEFAULT and the ready event as the last script.
        assertEquals("javascript:mraid.fireReadyEvent();", lastScript(mraid));
        // Expanding with a null argument moves the same WebView into overlayContainer.
        mraid.bridge.expand(null);
        idle();
        assertEquals(ViewState.EXPANDED, mraid.state.viewState);
        assertSame(mraid.overlayContainer, mraid.webView.getParent());
        assertEquals("opened", host.heard.get(1));
        // Keys are unquoted, as the page sends them; forcing landscape sets the activity's
        // requested orientation.
        mraid.bridge.setOrientationProperties("{allowOrientationChange:false,forceOrientation:\"landscape\"}");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // close moves the WebView back into the banner view, drops the overlay and resets the
        // orientation to unspecified.
        mraid.bridge.close();
        idle();
        assertEquals(ViewState.DEFAULT, mraid.state.viewState);
        assertNull(mraid.overlay);
        assertSame(mraid.view, mraid.webView.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // Expanding and closing add opened, clicked and closed in that order.
        assertEquals(Arrays.asList("loaded", "opened", "clicked", "closed"), host.heard);
    }

    @Test
    public void thePageResizesRefusesATooSmallSizeAndTheBackKeyRestoresIt() throws Exception {
        MraidController mraid = mraidBanner();
        mraid.bridge.setResizeProperties("{width:300,height:100,offsetX:0,offsetY:0,customClosePosition:\"top-left\",allowOffscreen:false}");
        mraid.bridge.resize();
        idle();
        assertEquals(ViewState.RESIZED, mraid.state.viewState);
        // Resize sizes are in dp, so the width is 300 times density, allowing half a pixel for
        // rounding.
        assertEquals(300 * mraid.density, mraid.overlayContainer.getLayoutParams().width, 0.5);
        // A 20-wide resize is refused: the state and width stay as the previous resize left them.
        mraid.bridge.setResizeProperties("{width:20,height:100,offsetX:0,offsetY:0,customClosePosition:\"top-left\",allowOffscreen:false}");
        mraid.bridge.resize();
        idle();
        assertEquals(ViewState.RESIZED, mraid.state.viewState);
        assertEquals(300 * mraid.density, mraid.overlayContainer.getLayoutParams().width, 0.5);
        AudioManager audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        mraid.overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Volume keys on the overlay still reach the music stream; Math.max covers a volume
        // already at 0.
        assertEquals(Math.max(0, volume - 1), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Back from RESIZED returns to DEFAULT and gives the same callbacks as an expand and
        // close.
        mraid.overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(ViewState.DEFAULT, mraid.state.viewState);
        assertEquals(Arrays.asList("loaded", "opened", "clicked", "closed"), host.heard);
    }

    @Test
    public void thePageStoresAPictureAndAddsACalendarEvent() throws Exception {
        // Storing a picture needs the write permission and mounted external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MraidController mraid = mraidBanner();
        mraid.bridge.storePicture(server.url() + "/image.gif");
        File pictures = Environment.getExternalStoragePublicDirectory("Pictures");
        // The download finishes asynchronously, so the test polls until the success toast appears.
        waitFor(() -> "The picture is downloaded to your album successfully.".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        // The saved name starts with IMG- and keeps the .gif extension, and its length equals the
        // served bytes.
        assertTrue(saved[0].getName().startsWith("IMG-") && saved[0].getName().endsWith(".gif"));
        assertEquals(AdServerStandIn.gif().length, saved[0].length());

        // The description becomes the event's title.
        mraid.bridge.createCalendarEvent("{description:\"Sale\",location:\"Shop\",start:\"2027-01-05T10:00\",end:\"2027-01-05T11:30\"}");
        idle();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Sale", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Shop", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // 10:00 to 11:30 is 90 minutes, 5,400,000 ms; only the difference is checked, so the time
        // zone used for parsing does not change the result.
        assertEquals(90 * 60000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void thePageChromeAnswersConfirmsShowsProgressAndCleansUpFullScreenVideo() throws Exception {
        MraidController mraid = mraidBanner();
        AdWebChromeClient chrome = mraid.view.chromeClient;
        // With no receiver, the result is checked through the shadow's record of cancel.
        JsResult declined = new JsResult(null);
        // Confirm shows an AlertDialog; its negative button cancels the result.
        chrome.onJsConfirm(mraid.webView, "about:blank", "Sure?", declined);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        boolean[] alerted = new boolean[1];
        // The receiver copies getResult, so true means the positive button confirmed the alert.
        chrome.onJsAlert(mraid.webView, "about:blank", "Hello", new JsResult(result -> alerted[0] = result.getResult()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(declined).wasCancelled());
        assertTrue(alerted[0]);
        String[] allowed = new String[1];
        // The callback joins its arguments so one assert checks origin, allow and retain together.
        chrome.onGeolocationPermissionsShowPrompt("https://ad.example", (origin, allow, retain) -> allowed[0] = origin + " " + allow + " " + retain);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining denies the origin but keeps the choice, with retain true.
        assertEquals("https://ad.example false true", allowed[0]);
        // With the application as context, onJsConfirm returns true and cancels at once; the
        // activity is restored for the steps below.
        chrome.setContext(app);
        JsResult unanswered = new JsResult(null);
        assertTrue(chrome.onJsConfirm(mraid.webView, "about:blank", "Sure?", unanswered));
        assertTrue(shadowOf(unanswered).wasCancelled());
        chrome.setContext(activity);

        // Progress below 100 shows the bar; 100 hides it as INVISIBLE, not GONE.
        chrome.onProgressChanged(mraid.webView, 40);
        assertEquals(View.VISIBLE, mraid.view.progressBar.getVisibility());
        chrome.onProgressChanged(mraid.webView, 100);
        assertEquals(View.INVISIBLE, mraid.view.progressBar.getVisibility());

        FrameLayout fullScreen = new FrameLayout(activity);
        fullScreen.addView(new VideoView(activity));
        boolean[] hidden = new boolean[1];
        // The custom view goes onto the window's decor view; removeCustomView returns true, and
        // after idle the hide callback has run and the view is detached.
        chrome.onShowCustomView(fullScreen, () -> hidden[0] = true);
        assertSame(activity.getWindow().getDecorView(), fullScreen.getParent());
        assertTrue(chrome.removeCustomView());
        idle();
        assertTrue(hidden[0]);
        assertNull(fullScreen.getParent());
    }

    @Test
    public void thePageRunsTheTiltSensorAndPlaysVideos() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        // The shadow manager only reports sensors added to it, so the accelerometer is added
        // before the page starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MraidController mraid = mraidBanner();
        mraid.bridge.runTiltSensor();
        idle();
        // The controller itself is registered as the sensor listener.
        assertTrue(shadowOf(sensors).hasListener(mraid));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());
        idle();
        // The event's x, y and z values are printed as floats.
        assertEquals("javascript:mraid.fireTiltEvent(0.0,9.8,0.0);", lastScript(mraid));
        mraid.bridge.stopTiltSensor();
        idle();
        assertFalse(shadowOf(sensors).hasListener(mraid));

        mraid.bridge.playVideo("https://ad.example/clip.mp4");
        idle();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        // playIVideo plays inside the page: a VideoView is added to the banner view and held in
        // mraid.video.
        mraid.bridge.playIVideo("https://ad.example/clip.mp4");
        idle();
        VideoView inPage = mraid.video;
        assertSame(mraid.view, inPage.getParent());
        // closeIVideo detaches the VideoView and clears the field.
        mraid.bridge.closeIVideo();
        idle();
        assertNull(inPage.getParent());
        assertNull(mraid.video);
    }
}
