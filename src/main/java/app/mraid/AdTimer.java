/*
 * Builds a web view with JavaScript on, a chrome client that drives the progress bar, and an
 * MraidController for the placement, and stacks them in this layout. The web view's client passes
 * page-finished to the controller so MRAID can start, and sends every link the page follows to
 * controller.openUrl. When an overlay has borrowed the web view, onDialogDismissed puts it back.
 */
package app.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ad.support.ProgressBarFactory;
import model.PlacementType;

/**
 * Shows a page ad: its web view, with the MRAID bridge installed and a load-progress bar. Links the
 * page follows open outside the app. The listener hears what the page does to the ad.
 */
public class AdTimer extends RelativeLayout implements ResizableView, AdContainer {

    public final AdWebView webView;
    public final ProgressBar progressBar;
    public final AdWebChromeClient chromeClient;
    public final MraidController controller;
    public final AdListener listener;
    public final AdBase ad;

    @SuppressLint("SetJavaScriptEnabled")
    public AdTimer(Context context, PlacementType placementType, AdListener listener, AdBase ad) {
        super(context);
        this.listener = listener;
        this.ad = ad;
        webView = new AdWebView(context);
        // MRAID ads run script in the page.
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = ProgressBarFactory.createProgressBar(context, android.R.attr.progressBarStyleHorizontal);
        chromeClient = new AdWebChromeClient(context, this, progressBar);
        webView.setWebChromeClient(chromeClient);
        // Must come after webView is assigned, because the controller's constructor reads
        // view.webView and its overlays read view.chromeClient.
        controller = new MraidController(this, placementType);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView page, String url) {
                controller.onPageFinished();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView page, String url) {
                controller.openUrl(url);
                // Returning true keeps the web view from loading the link itself.
                return true;
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the web view, so it draws on top of the page.
        addView(progressBar);
    }

    public void loadContent(String html) {
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /** Back goes back in the page first. */
    public boolean handleBack() {
        if (!webView.canGoBack()) return false;
        webView.goBack();
        return true;
    }

    /** The overlay that borrowed the page gives it back. */
    @Override
    public void onDialogDismissed() {
        if (webView.getParent() == this) return;
        if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
        // Index 0 puts the page back under the progress bar.
        addView(webView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public MraidController getController() {
        return controller;
    }
}
