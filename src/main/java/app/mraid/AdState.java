/*
 * Shared mutable record for one ad, reached as the handler's session and read and written directly
 * through public fields. InterstitialAd sets mode, ready, options, tag and listener on it, and
 * ClickHandler reads holder, response and context and locks on the object itself. debugMode is
 * static, so it applies to every instance at once.
 */
package app.mraid;

import android.content.Context;

import ad.model.AdResponse;

import adsize.AdUnitSize;
import adsize.ExpandedAdSize;

public class AdState {
    public static boolean debugMode = true;
    public AdBase ad;
    public AdAdapter adapter;
    public ExpandedAdSize adFormat;
    public AdUnitSize adSize;
    public AdTimer timer;
    public AdListener listener;
    public Context context;
    public int pendingAction;
    public int maxRetries;
    public int retryCount;
    public int failCount;
    public boolean autoLoad;
    public boolean autoShow;
    public boolean closeable;
    public boolean ready;
    public String tag;
    public boolean loading;
    public int errorCode;
    public AdRequest options;
    public AdViewHolder holder;
    public AdHandler.AdState mode;
    public AdResponse response;

    /**
     * Defaults are a 320x50 unit, up to 5 retries, zero counters, auto load and auto show on,
     * closeable, an empty tag and EDIT mode; every other field keeps its Java default until set.
     */
    public AdState() {
        adSize = AdUnitSize.AD_UNIT_320x50;
        maxRetries = 5;
        retryCount = 0;
        failCount = 0;
        autoLoad = true;
        autoShow = true;
        closeable = true;
        tag = "";
        loading = false;
        errorCode = 0;
        mode = AdHandler.AdState.EDIT;
    }
}
