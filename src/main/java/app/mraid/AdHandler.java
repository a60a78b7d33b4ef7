package app.mraid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import ad.errors.AdErrorCode;
import ad.model.AdElement;
import ad.model.AdResponse;
import ad.model.AdSection;
import ad.support.ErrorReporter;
import ad.support.GetIPOrUUID;
import ad.tasks.BeaconDownloader;
import ad.tasks.SlideClickListener;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Handler messages by what: 1 show ad, 2 redraw pending section, 3 advance slides, 4 error to
 * listener, 5 closed, 6 loaded, 8 clicked, 10 received, 12 dispose holder, 13 download beacons.
 * Listener callbacks run on the looper this handler was created on.
 */
public class AdHandler extends Handler {

    /**
     * The Enum AdState.
     */
    public enum AdState {

        /**
         * The ad is in edit mode.
         */
        EDIT,

        /**
         * The ad is new and it's never used for fetching ad from server.
         */
        NEW,

        /**
         * The ad is in normal mode.
         */
        NORMAL,

        /**
         * The ad is in loading.
         */
        LOADING,

        /**
         * The ad is failed to load.
         */
        LOADING_FAILED,

        /**
         * The slide is on the display.
         */
        DISPLAY_SLIDES,

        /**
         * This state indicates that the slide of this ads are on the display via interstitial mode.
         */
        DISPLAY_SLIDES_INTERSTITIAL_AD,

        /**
         * This state indicates that the ad is in normal mode and it's using interstitial mode.
         */
        NORMAL_INTERSTITIAL_AD,

        DISPLAY_ACTION_OUT_APP,

        FAILED,

        DISPLAY_ACTION_IN_APP,

    }

    /**
     * The handler's state
     */
    public app.mraid.AdState session;

    /**
     * The client that will use to fetch the ad from the server.
     */
    public AdClient loader;

    /**
     * The elapsed seconds after last time that new ad was fetched. This value is use for rotating the ads each X second
     */
    public long elapsedSeconds = 0;

    /**
     * The millisecond that last ad was fetched. -1 indicates that no ad was loaded before.
     */
    public long lastLoadMillis = -1;

    /**
     * This timer is use for fetching and rotating thread.
     */
    public Thread timerThread;

    /**
     * a flag to notify threads to stop
     */
    public boolean stopped = false;

    /**
     * the time of the first displayed slide i.e the time slide show was started
     */
    public long slideStartMillis = 0;

    /**
     * The threads that are using for animating the ad on the display.
     */
    public Vector<Thread> threads = new Vector<>();

    /**
     * The number of attempts the ads are trying to load the ad after errors
     */
    public int errorAttempts = 0;

    /**
     * Stop using the specific threads
     */
    public void stopThreads() {

        // Threads are interrupted but never removed, so finished ones stay listed and are skipped
        // by the isAlive check. An interrupt makes a GifAnimator's sleep throw, which ends its
        // loop.
        for (Thread thread : threads) {

            if (thread != null) {

                try {

                    if (thread.isAlive())
                        thread.interrupt();

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Instantiates a new ad handler.
     *
     * @param holder the view holder of the ad
     */
    public AdHandler(AdViewHolder holder) {

        // The session is assigned before anything else because every later step, reportError and
        // the timer thread all read it.
        synchronized (this.session = new app.mraid.AdState()) {

            try {
                // Intializing states
                AdAdapter adapter = AdAdapter.getInstance(holder.getContext());
                this.session.adapter = adapter;
                this.session.options = null;
                this.session.context = holder.getContext();
                this.session.holder = holder;
                this.session.ad = holder;
                this.loader = new AdClient();
                GetIPOrUUID.init(holder.getContext());
                // Creating default timer
                timerThread = createTimerThread();
                // The timer starts inside the constructor, so every session field it reads is set
                // above first.
                timerThread.start();

                holder.setClickListener(createClickListener());

            } catch (Exception e) {
                reportError(e, AdErrorCode.GENERIC_SDK_ERROR);
            }
        }
    }

    /**
     * Earlier gif threads are stopped first so two animators never drive the same views. One
     * GifAnimator is started per image element ("i") that has gif data.
     */
    public final void displaySlide(AdSection slide) {

        try {

            // remove the running threads
            stopThreads();

            this.session.holder.displaySection(slide);
            this.session.holder.invalidate();
            this.session.holder.requestLayout();

            // execute threads for viewing the gifs
            for (int i = 0; i < slide.elements.size(); i++) {

                AdElement e = slide.elements.get(i);

                if (e.type.equalsIgnoreCase("i")) {

                    if (e.gifData != null) {

                        try {
                            Thread thread = new Thread(new GifAnimator(AdHandler.this, e, AdHandler.this.session.holder));
                            thread.start();
                            AdHandler.this.threads.add(thread);
                        } catch (Exception e1) {
                        }
                    }

                }

            }

        } catch (Exception e) {

            reportError(e, AdErrorCode.GENERIC_SDK_ERROR);
        }

    }

    /**
     * Call slide show
     */
    public final void startSlides() {

        // Message 3 runs advanceSlides on the handler's looper, so views are touched there rather
        // than on the timer thread.
        sendMessage(obtainMessage(3));


    }

    /**
     * Manage slide repetition and transition
     */
    public final void advanceSlides() {
        try {

            if (session.response != null) {

                boolean slide = session.response.type.equalsIgnoreCase("slides");

                if (slide) {

                    long millis = new Date().getTime();

                    // 0 means no slide has been shown since the last loadAd, which resets this and
                    // pendingAction to 0.
                    if (slideStartMillis == 0) {
                        slideStartMillis = millis;
                        displaySlide(this.session.response.sections.get(this.session.pendingAction));
                    }
                    // a slide is active now
                    else {

                        // With a single section there is no rotation; that slide simply stays.
                        if (session.response.sections.size() > 1) {
                            // seconds the current slide has stayed on the page
                            long second = (millis - slideStartMillis) / 1000;

                            // next slide
                            if (second >= this.session.response.sections.get(this.session.pendingAction).duration) {

                                // next round
                                if (this.session.pendingAction == session.response.sections.size() - 1) {
                                    // On the last section the index is not wrapped, so that slide
                                    // stays until the next loadAd resets pendingAction.
                                    this.setState(AdState.NORMAL);
                                } else {

                                    if (((this.session.pendingAction + 1) % (session.response.sections.size())) == 0) {
                                        // next cycle must not run in interstitial mode
                                        this.setState(AdState.NORMAL);
                                    }

                                    // Example: 3 sections, pendingAction 1 becomes 2.
                                    this.session.pendingAction = (this.session.pendingAction + 1) % (session.response.sections.size());

                                    displaySlide(this.session.response.sections.get(this.session.pendingAction));
                                    // Restarts the duration clock, which counts whole seconds.
                                    // Started at 10000 ms and now 14500 ms gives 4 s.
                                    slideStartMillis = millis;

                                }


                            }

                        }


                    }

                    // A one-section slide set goes back to NORMAL right after its first display.
                    if (session.response.sections.size() == 1) {

                        // next cycle must not run in interstitial mode
                        this.setState(AdState.NORMAL);

                    }

                } else {
                    // next cycle must not run in interstitial mode
                    this.setState(AdState.NORMAL);

                    // Non-slide responses are handed to the holder in one step.
                    this.session.holder.displayResponse(this.session.response, this.session.timer);

                }

            }

        } catch (Exception e) {

            reportError(e, AdErrorCode.GENERIC_SDK_ERROR);

        }

    }

    /**
     * This method will request the ad from server after waiting for X seconds.
     */
    public final Thread createTimerThread() {
        // Polls about once a second. It sleeps 1 s without a holder, 10 s offline, 30 s when
        // hidden, 60 s after FAILED and 3 s after any exception. It exits when stopped, when
        // context is null, or in NORMAL once ready.
        return new Thread(new Runnable() {
            public void run() {
                while (!stopped) {

                    try {

                        // wait until the ad is placed over a view
                        if (session.holder == null) {
                            Thread.sleep(1000);
                            continue;
                        }

                        if (session.context == null) {
                            // A null context ends the timer for good; nothing here restarts it.
                            break;
                        }

                        ConnectivityManager connManager = (ConnectivityManager) session.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connManager != null && connManager.getActiveNetworkInfo() != null) {
                            String name = connManager.getActiveNetworkInfo().getTypeName();
                            if (name != null) {
                                // networkType becomes only "WIFI", "CARRIER" or "" (no network),
                                // and "" counts as offline below.
                                session.adapter.networkType = name.equalsIgnoreCase("WIFI") ? "WIFI" : "CARRIER";
                            } else {
                                session.adapter.networkType = "";
                            }
                        } else {

                            session.adapter.networkType = "";
                        }

                        boolean isConnected = session.adapter.networkType.equalsIgnoreCase("WIFI") || session.adapter.networkType.equalsIgnoreCase("CARRIER");

                        if (!isConnected) {
                            AdLog.warn("Can not connect to the internet");
                            // wait 10 seconds
                            Thread.sleep(10000);
                            continue;
                        }

                        // A NEW ad loads at once, before any visibility check.
                        if (getState() == AdState.NEW) {
                            loadAd();

                        } else {

                            // the ad is not visible on the screen
                            if (session.holder.getVisibility() != View.VISIBLE || !session.holder.isShown()
                                    || !app.mraid.AdState.debugMode || !session.closeable) {
                                // If any one of these four conditions holds, the timer waits 30 s.
                                Thread.sleep(30000);
                                continue;
                            }

                            // the timer is no longer needed
                            if (getState() == AdState.NORMAL && session.ready) {
                                break;
                            }

                            if (getState() == AdState.NORMAL && session.holder != null) {

                                boolean auto = session.autoShow;
                                // The reload interval never drops below 30 s: maxRetries 10 gives
                                // 30, so a reload happens once elapsedSeconds reaches 31. With
                                // lastLoadMillis still -1, elapsed is roughly the epoch in
                                // seconds, so the first check already exceeds it.
                                int timeout = session.maxRetries;
                                if (timeout < 30) {
                                    timeout = 30;
                                }

                                // loadAd resets elapsedSeconds to 0.
                                if (auto && timeout < elapsedSeconds) {
                                    loadAd();
                                } else {
                                    elapsedSeconds = (Calendar.getInstance()
                                            .getTimeInMillis() - lastLoadMillis) / 1000;
                                }

                            } else if (getState() == AdState.LOADING_FAILED) {

                                // The first three failures retry through NORMAL and the fourth
                                // moves to FAILED. A successful load resets the count to 0.
                                errorAttempts++;
                                AdLog.debug("errorTimeAttepmts: " + errorAttempts);
                                if (errorAttempts <= 3) {
                                    setState(AdState.NORMAL);
                                } else {
                                    setState(AdState.FAILED);
                                }

                            } else if (getState() == AdState.DISPLAY_SLIDES
                                    || getState() == AdState.DISPLAY_SLIDES_INTERSTITIAL_AD) {

                                startSlides();
                            } else if (getState() == AdState.FAILED) {

                                // A 0, or the -1 of no load yet, is replaced by now, so the FAILED
                                // wait counts from here.
                                if (lastLoadMillis <= 0) {
                                    lastLoadMillis = Calendar.getInstance().getTimeInMillis();
                                }

                                elapsedSeconds = (Calendar.getInstance().getTimeInMillis() - lastLoadMillis) / 1000;

                                // try to see if we don't stay in error mode
                                if (elapsedSeconds > 120) {
                                    setState(AdState.NORMAL);
                                }

                                Thread.sleep(60000);

                            }

                        }

                        Thread.sleep(1000);

                    } catch (Exception e) {

                        // Also catches the interrupt from stopTimer. That interrupt is cleared
                        // here, so this sleep runs in full before stopped is rechecked.
                        try {
                            // wait 3 seconds and continue
                            Thread.sleep(3000);
                        } catch (Exception ex) {

                        }
                    }
                }

                AdLog.debug("did stop the timer");

            }
        });


    }

    /**
     * Returns the current state of this ad.
     *
     * @return current state of this ad.
     */
    public AdState getState() {
        synchronized (session) {
            return session.mode;
        }
    }

    /**
     * Stop the timer of this ad. The timer will no longer request new ads from the server.
     */
    public void stopTimer() {
        try {
            // Stop the timer
            stopped = true;
            // The interrupt wakes a sleeping timer so it notices stopped without waiting out a
            // sleep of up to 60 s.
            timerThread.interrupt();
        } catch (Exception e) {

        }
    }

    public void notifyLoaded() {

        try {
            setState(AdState.NORMAL);
            // NORMAL is set before message 6 is posted, so the listener's onAdLoaded sees it.
            sendMessage(obtainMessage(6));

        } catch (Exception e) {

        }
    }

    public void notifyClicked() {

        try {
            sendMessage(obtainMessage(8));

        } catch (Exception e) {

        }
    }

    /**
     * Report an error and save the error message
     */
    public void reportError(Exception ex, AdErrorCode code) {
        try {

            AdLog.error(ex.getMessage());

            // LOADING_FAILED is kept so the timer counts it toward the three retries instead of
            // the FAILED back-off.
            if (getState() != AdState.LOADING_FAILED) {
                //Set the ad state to FAILED. This failed will cause the ad timer to wake up and try to load new ad.
                setState(AdState.FAILED);
            }

            if (this.session.listener != null) {

                // Sent only when a listener exists. "ex" holds the message ("" if null) and "ec"
                // the code's toString, read back with valueOf in handleMessage.
                Message msg = obtainMessage(4);
                Bundle b = new Bundle();
                msg.setData(b);
                b.putString("ex", (ex.getMessage() != null ? ex.getMessage() : ""));
                b.putString("ec", code.toString());
                sendMessage(msg);
            }

        } catch (Exception e) {
            AdLog.error(e.toString());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {

        try {
            // show ad msg
            if (msg.what == 1) {
                showAd();
            } else if (msg.what == 2) {

                // show the ad pending context
                final AdSection b = this.session.response.sections.get(this.session.pendingAction);
                this.session.holder.displaySection(b);
                // invalidate the ad to repaint the ad on the screen.
                this.session.holder.invalidate();
                this.session.holder.requestLayout();

            }

            // advance the slides
            else if (msg.what == 3) {
                advanceSlides();

            }
            // ad failed
            else if (msg.what == 4) {
                if (this.session.listener != null) {
                    // valueOf needs a constant name; both senders store code.toString().
                    this.session.listener.onAdError(this.session.ad, AdErrorCode.valueOf(msg.getData().getString("ec")), msg.getData().getString("ex"));
                }
            }
            // close the ad on the interstitial
            else if (msg.what == 5) {

                if (this.session.listener != null) {
                    this.session.listener.onAdClosed(this.session.ad);
                }
            } else if (msg.what == 6) {
                if (this.session.listener != null) {
                    this.session.listener.onAdLoaded(this.session.ad);
                }
            }

            // The user has clicked on the ad
            else if (msg.what == 8) {
                if (this.session.listener != null) {
                    this.session.listener.onAdOpened(this.session.ad);
                    // a click takes the user to the ad's page, outside the app
                    this.session.listener.onAdShow();
                }
            }
            // The ad has loaded
            else if (msg.what == 10) {

                if (this.session.holder != null) {
                    // A fresh click listener is attached each time an ad is received.
                    this.session.holder.setClickListener(this.createClickListener());
                }

                if (this.session.listener != null) {
                    this.session.listener.onAdLoaded(this.session.ad);
                }

            }


            // dispose the ads. the ads is removed from the view and is no longer needed
            else if (msg.what == 12) {

                // Disposal empties the holder, detaches clicks and collapses it to 0x0 when it has
                // layout params.
                if (this.session != null && this.session.holder != null) {

                    this.session.holder.removeAllViews();
                    this.session.holder.setClickListener(null);

                    if (this.session.holder.getLayoutParams() != null) {
                        this.session.holder.getLayoutParams().width = 0;
                        this.session.holder.getLayoutParams().height = 0;
                    }
                }

            }
            // download beacons
            else if (msg.what == 13) {
                // The raw Vector cast is caught by the outer handler if entries is another type.
                if (this.session.response != null && this.session.response.beacons != null
                        && ((Vector) this.session.response.beacons.delegate).size() > 0) {

                    try {

                        AdLog.debug("will downLoad the beacon");
                        new BeaconDownloader(new BeaconDownloadTask(this.loader, this.session)).start();

                    } catch (Exception e) {

                        ErrorReporter.report(e);
                    }

                }

            }

        } catch (Exception e) {
            AdLog.error(e.toString());
        }

        // super runs for every message, handled or not.
        super.handleMessage(msg);
    }

    /**
     * Unlike reportError, this leaves the state unchanged; loadAd sets FAILED itself afterwards.
     */
    public final void reportErrorMessage(String e, AdErrorCode code) {

        AdLog.error(e);

        try {

            if (this.session.listener != null) {

                Message msg = obtainMessage(4);
                Bundle b = new Bundle();
                msg.setData(b);
                b.putString("ex", e);
                b.putString("ec", code.toString());

                // Send the message to UI thread
                sendMessage(msg);
            }

        } catch (Exception ex) {

            AdLog.error(ex.toString());

        }

    }

    public void notifyClosed() {
        try {
            sendMessage(obtainMessage(5));

        } catch (Exception e) {
        }
    }

    public View.OnClickListener createClickListener() {
        return new SlideClickListener(new ClickHandler(AdHandler.this), AdHandler.this);
    }

    /**
     * Shows current ad on the screen. This ad is fetched and is ready to use.
     */
    public final void showAd() {

        try {
            // errorCode rises by one per successful load and resets to 0 on a server error. So the
            // first load (1) shows directly, and from the second in a row (2) it is animated in.
            if (session.autoLoad && session.errorCode > 1) {
                loader.animateView(session.holder, new AnimationCallback() {

                    public void onAnimationEnd() {

                        synchronized (session) {
                            setState(AdState.DISPLAY_SLIDES);
                        }

                        advanceSlides();
                    }
                });
            } else {

                synchronized (session) {
                    setState(AdState.DISPLAY_SLIDES);
                }
                // run all the thead needed to show gifs etc
                startSlides();

            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads the ad from the server. If the slides are shown, their gif images will be downloaded also. If at any step of the process, an exception is thrown, ad will move to AdState.LOADING_FAILED.
     */
    public void loadAd() {

        try {
            // Does the network work on the calling thread. Skipped once ready or without a
            // context.
            if (!this.session.ready && this.session.context != null) {
                // The ad is already loading. We don't need to load it again;
                if (getState() != AdState.LOADING && getState() != AdState.DISPLAY_SLIDES
                        && getState() != AdState.DISPLAY_ACTION_IN_APP && getState() != AdState.DISPLAY_ACTION_OUT_APP) {
                    AdLog.debug("will load ad");
                    // Change the state to loading. This state will prevent the timer for calling the load ad while it's already loading ads form server.
                    this.elapsedSeconds = 0;
                    // LOADING is set before any network call so later timer ticks skip loadAd
                    // meanwhile.
                    setState(AdState.LOADING);
                    this.session.pendingAction = 0;


                    // Together with pendingAction = 0, this makes advanceSlides restart from
                    // section 0.
                    slideStartMillis = 0;


                    // stop animating processes and clean the ads
                    try {

                        // clearAnimation is posted to the holder's UI thread.
                        this.session.holder.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    AdHandler.this.session.holder.clearAnimation();
                                } catch (Exception ex) {

                                }

                            }


                        });


                    } catch (Exception e) {

                    }

                    HttpURLConnection connection = null;
                    synchronized (this.session) {
                        // Build the request using the data that user has put.
                        connection = this.loader.buildRequest(this.session);
                    }


                    long readTime = new Date().getTime();
                    // Request the ad from server
                    String ad = this.loader.readResponse(connection, this.session);

                    AdLog.info("requesting ad duration :" + (new Date().getTime() - readTime));

                    // Parse the advertisement message and build an ad response
                    AdResponse response = this.loader.parseResponse(ad, this.session);

                    // Set the loaded ad as the next ad to use for display.
                    this.session.response = response;

                    if (response.errorCode == 0) {

                        this.session.holder.post(new InvalidateTask(this));

                        // if data set for slide, then try to download images
                        if (response.type.equalsIgnoreCase("slides")) {
                            // Images load before messages 10 and 1, so slides are drawn with their
                            // images.
                            loader.loadImages(response, this.session.adapter.userAgent);


                        }

                        // The ad is already loaded
                        synchronized (this.session) {

                            this.session.response = response;
                            // increment error code
                            this.session.errorCode += 1;

                        }

                        try {

                            sendMessage(obtainMessage(10));

                        } catch (Exception e) {

                        }


                        // The ad is not shown. We need to set the ad state to DisplaySlides
                        // so the timer would not be able to reload new ad.
                        if (!this.session.holder.isShown()) {
                            // While hidden, DISPLAY_SLIDES keeps the timer from reloading. Once
                            // the holder is shown, the timer calls startSlides.
                            synchronized (this.session) {
                                setState(AdState.DISPLAY_SLIDES);
                            }
                        }

                        // Notify the UI thread that new ad is received.
                        // Send the message to UI thread
                        else {
                            sendMessage(obtainMessage(1));
                        }

                        downloadBeacon();

                        // Base for the rotation interval computed by the timer.
                        this.lastLoadMillis = Calendar.getInstance().getTimeInMillis();

                        this.errorAttempts = 0;

                    } else {

                        // Mapping below: errorCode 1 is NO_AVAILABLE_AD, 2 INVALID_PARAM, any
                        // other positive MISSING_PARAM, and 0 or negative INTERNAL_SERVER_ERROR.
                        AdLog.warn("Failed to load new ad. error code:" + response.errorCode + " and message:" + response.errorMessage);

                        try {
                            if (this.session.listener != null) {
                                // Message 12 disposes the holder, sent only when a listener is
                                // set.
                                Message msg = obtainMessage(12);
                                Bundle b = new Bundle();
                                msg.setData(b);
                                sendMessage(msg);
                            }

                        } catch (Exception e) {

                            AdLog.error(e.toString());

                        }

                        // notify the handler that an error occurred while loading the ad

                        this.reportErrorMessage(response.errorCode + ":" + response.errorMessage,
                                (response.errorCode > 0 ?
                                        (
                                                (response.errorCode == 1) ? AdErrorCode.NO_AVAILABLE_AD :
                                                        ((response.errorCode == 2) ? AdErrorCode.INVALID_PARAM : AdErrorCode.MISSING_PARAM)
                                        )
                                        :

                                        AdErrorCode.INTERNAL_SERVER_ERROR

                                )

                        );
                        // FAILED together with lastLoadMillis = now makes the timer wait more than
                        // 120 s before returning to NORMAL.
                        this.setState(AdState.FAILED);

                        // Reset so the next successful load is shown without animation.
                        this.session.errorCode = 0;

                        lastLoadMillis = Calendar.getInstance().getTimeInMillis();

                    }
                }
            }

        } catch (Exception e) {

            ErrorReporter.report(e);

            // Set before reportError, which then keeps LOADING_FAILED instead of FAILED.
            setState(AdState.LOADING_FAILED);

            reportError(e, AdErrorCode.COMMUNICATION_ERROR);
        }
    }

    /**
     * Requests the download of the beacons of the current ad.
     */
    public synchronized void downloadBeacon() {
        try {
            // Beacons start from handleMessage (message 13) and only when the response lists
            // entries.
            sendMessage(obtainMessage(13));
        } catch (Exception e) {

            reportError(e, AdErrorCode.GENERIC_SDK_ERROR);

        }


    }

    /**
     * Sets the state of this ad to the specified state. This method is synchronous and will be blocked if another thread is accessing the mode of this object.
     *
     * @param state the new state
     */
    public void setState(AdState state) {
        synchronized (this.session) {


            // Interstitial display is sticky: any state but FAILED becomes NORMAL_INTERSTITIAL_AD.
            // So setState(NORMAL) calls land there while an interstitial is showing.
            if (this.session.mode == AdState.DISPLAY_SLIDES_INTERSTITIAL_AD && state != AdState.FAILED) {
                this.session.mode = AdState.NORMAL_INTERSTITIAL_AD;
            } else {
                this.session.mode = state;
            }
        }
    }

    /**
     * Instantiates a new ad handler and sets the ad parent, ad controller and other default values for it.
     *
     * @param context the context
     * @param adt     the ad where this handler is associated with it.
     */
    public AdHandler(Context context, AdBase adt) {

        // This form sets no holder, starts no timer and attaches no click listener. timerThread
        // stays null here.
        synchronized (this.session = new app.mraid.AdState()) {

            try {
                // Intializing states
                AdAdapter adapter = AdAdapter.getInstance(context);
                this.session.adapter = adapter;
                this.session.options = null;
                this.session.context = context;
                this.session.ad = adt;
                this.loader = new AdClient();

                GetIPOrUUID.init(context);

            } catch (Exception e) {
                reportError(e, AdErrorCode.GENERIC_SDK_ERROR);

            }

        }

    }


}
