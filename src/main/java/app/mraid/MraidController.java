/*
 * Runs on the main looper, so the bridge's messages and every posted step change views on the main
 * thread. Before the page loads, mraidEvents only reports errors; onPageFinished replaces it,
 * gives the page its sizes, positions, supported features and default state, and then fires ready.
 * Expand and resize move the web view, or a second page, into an overlay built by showOverlay.
 * overlay, overlayContainer and closeButton are set there and cleared in onDialogDismissed, which
 * also restores the orientation and the view state. Interactive video, tilt events, calendar
 * events and links are served here, with results sent back through mraidEvents.
 */
package app.mraid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ad.logging.ErrorLogger;
import model.IVideoTracking;
import model.PlacementType;
import model.ViewState;

/**
 * Serves an ad page's MRAID calls. The bridge hands it the calls that touch views as messages:
 * 0 a picture-saving message ("msg"), 2 expand ("url"), 4 resize, 6 orientation, 7 a calendar
 * event ("json"), 8 play a video ("url"). It starts the page's MRAID once the page has loaded,
 * and shows expanded, resized and interstitial ads in an overlay with a close button.
 */
public class MraidController extends Handler implements MraidCallbacks, VideoBridge, AdDialog, AdEventSink, SensorEventListener {

    public final AdTimer view;
    public final AdWebView webView;
    /**
     * Shared with both bridges: the placement, the view state, the sizes and the page's expand,
     * resize and orientation properties.
     */
    public final MraidState state = new MraidState();
    public final float density;
    public final MraidJsBridge bridge;
    /** Pushes state and events to the page; until the page has loaded it only reports errors. */
    public MraidJsBridge2 mraidEvents;
    /** The overlay of an expanded, resized or shown interstitial ad, null while none shows. */
    public DismissibleDialog overlay;
    public RelativeLayout overlayContainer;
    public ImageButton closeButton;
    /**
     * The activity's orientation before the ad changed it, or null when there is nothing to
     * restore.
     */
    public Integer savedOrientation;
    /**
     * Guards against registering the sensor listener twice and unregistering it when it is not
     * registered.
     */
    public boolean tiltRunning;
    public VideoView video;
    /**
     * Set only once the video is prepared; volume changes need it.
     */
    public MediaPlayer player;

    public MraidController(AdTimer view, PlacementType placementType) {
        // The main looper makes handleMessage and every post run on the UI thread, whatever thread
        // the call comes from.
        super(Looper.getMainLooper());
        this.view = view;
        this.webView = view.webView;
        state.placementType = placementType;
        density = view.getResources().getDisplayMetrics().density;
        mraidEvents = new MraidJsBridge2(state, webView, false);
        bridge = new MraidJsBridge(this, state, webView, density);
    }

    public Context context() {
        return webView.getContext();
    }

    /** Starts the page's MRAID: the script, the values an ad reads, its default state and its ready event. */
    public void onPageFinished() {
        // The loaded page can now take scripts, so the reporting-only bridge is replaced.
        mraidEvents = new MraidJsBridge2(state, webView, true);
        DisplayMetrics metrics = webView.getResources().getDisplayMetrics();
        // The max size is in dp and truncated: 1080 px at density 2.625 gives 411.
        state.maxWidth = (int) (metrics.widthPixels / density);
        state.maxHeight = (int) (metrics.heightPixels / density);
        mraidEvents.sendScript("mraid.setPlacementType('" + state.placementType.toString().toLowerCase() + "');");
        mraidEvents.setScreenSize(state.maxWidth, state.maxHeight);
        mraidEvents.setMaxSize(state.maxWidth, state.maxHeight);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Default and current position start out the same: the view's place on screen and its
        // size, in dp.
        mraidEvents.setDefaultPosition(dp(at[0]), dp(at[1]), dp(view.getWidth()), dp(view.getHeight()));
        mraidEvents.setCurrentPosition(dp(at[0]), dp(at[1]), dp(view.getWidth()), dp(view.getHeight()));
        mraidEvents.setSupport("calendar");
        mraidEvents.setSupport("inlineVideo");
        if (isStorePictureSupported()) mraidEvents.setSupport("storePicture");
        setViewState(ViewState.DEFAULT);
        mraidEvents.sendScript("mraid.setViewable(true);");
        // Ready goes last, so the page finds every value above already set when it handles the
        // event.
        mraidEvents.sendScript("mraid.fireReadyEvent();");
    }

    public int dp(int pixels) {
        // Truncates: 301 px at density 2 gives 150.
        return (int) (pixels / density);
    }

    public void setViewState(ViewState viewState) {
        state.viewState = viewState;
        // Every state change is pushed to the page at once.
        mraidEvents.setState();
    }

    public boolean isCalendarSupported() {
        return true;
    }

    public boolean isStorePictureSupported() {
        // Needs both mounted external storage and the write permission.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** The page's close: an overlay goes; an inline ad in its default state hides. */
    public void closeAd(boolean fromPage) {
        // An expanded or resized ad closes through its overlay. With no overlay, only the default
        // state hides, so an already hidden ad is left alone.
        post(() -> {
            if (overlay != null) {
                overlay.dismiss();
            } else if (state.viewState == ViewState.DEFAULT) {
                setViewState(ViewState.HIDDEN);
                view.setVisibility(View.GONE);
                if (view.listener != null) view.listener.onAdClosed(view.ad);
            }
        });
    }

    /** Opens a page of the ad outside the app: the user's click on the ad, heard as a tap on a banner is. */
    public void openUrl(final String url) {
        post(() -> {
            try {
                // On success the listener hears opened and then show; a failure, such as no app
                // for the link, becomes an MRAID error for the open call.
                context().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                if (view.listener != null) {
                    view.listener.onAdOpened(view.ad);
                    view.listener.onAdShow();
                }
            } catch (Exception e) {
                mraidEvents.fireErrorEvent("cannot open " + url, "open");
            }
        });
    }

    public void setUseCustomClose(final boolean useCustomClose) {
        post(() -> {
            // Alpha 0 hides only the icon; the 50 dp button stays in place and still takes taps.
            if (closeButton != null) closeButton.setImageAlpha(useCustomClose ? 0 : 255);
        });
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // Codes not listed here are ignored.
            switch (msg.what) {
                case 0:
                    Toast.makeText(context(), msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    expand(msg.getData().getString("url"));
                    break;
                case 4:
                    resize();
                    break;
                case 6:
                    applyOrientation();
                    break;
                case 7:
                    createCalendarEvent(msg.getData().getString("json"));
                    break;
                case 8:
                    playVideo(msg.getData().getString("url"));
                    break;
            }
        } catch (Exception e) {
            // Any failure is logged with the message code instead of being thrown into the main
            // thread's loop.
            ErrorLogger.log(e, new StringBuilder("ADFMraidController->handleMessage " + msg.what + ": "));
        }
    }

    /** Shows the ad, or for a two-part expand the page at url, over the whole screen. */
    public void expand(String url) {
        // Without a url, the ad's own web view moves into the overlay.
        View content = webView;
        if (url != null) {
            AdWebView page = new AdWebView(context());
            page.getSettings().setJavaScriptEnabled(true);
            page.loadUrl(url);
            content = page;
        }
        MraidState.ExpandProperties properties = state.expandProperties;
        // A negative or missing size means the whole screen; a given size goes to the layout as it
        // is.
        int width = properties == null || properties.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : properties.width;
        int height = properties == null || properties.height < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : properties.height;
        // An x of -1 centres the container. The AdTimer is passed as the view the content came
        // from only when its own web view moves; a second page has none.
        showOverlay(content, url == null ? view : null, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
                width, height, -1, -1, "top-right", this, this::notifyClosed);
        // Runs after showOverlay, because the close button exists only from then on.
        setUseCustomClose(properties != null && properties.useCustomClose);
        // Orientation is applied only when the page has set its orientation properties.
        if (state.orientationProperties != null) applyOrientation();
        setViewState(ViewState.EXPANDED);
        // A full-screen side reports the page's max size; a given size is reported converted with
        // dp.
        mraidEvents.fireSizeChangeEvent(width < 0 ? state.maxWidth : dp(width), height < 0 ? state.maxHeight : dp(height));
        if (view.listener != null) view.listener.onAdOpened(view.ad);
    }

    /** Moves the ad by the resize properties' offsets and gives it their size, within the screen unless offscreen is allowed. */
    public void resize() {
        MraidState.ResizeProperties properties = state.resizeProperties;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Offsets and sizes are in dp and become pixels from the view's place in the window: at
        // density 2, offsetX 10 with the view at 100 gives x = 120, and a width of 320 becomes
        // 640.
        int x = at[0] + (int) (properties.offsetX * density);
        int y = at[1] + (int) (properties.offsetY * density);
        int width = (int) (properties.width * density);
        int height = (int) (properties.height * density);
        DisplayMetrics screen = webView.getResources().getDisplayMetrics();
        String error = null;
        // The 50 dp floor is checked on the dp values, before the screen fit.
        if (properties.width < 50 || properties.height < 50) {
            error = "the resized ad must be at least 50x50";
        } else if (!properties.allowOffscreen && (x < 0 || y < 0 || x + width > screen.widthPixels || y + height > screen.heightPixels)) {
            error = "the resized ad does not fit on the screen";
        }
        if (error != null) {
            mraidEvents.fireErrorEvent(error, "resize");
            // On error the state is sent again as it stands: resized while an overlay shows,
            // default otherwise.
            setViewState(overlay != null ? ViewState.RESIZED : ViewState.DEFAULT);
            return;
        }
        // The first resize opens an overlay with no theme; later ones move and size the existing
        // container and place the close button again.
        if (overlay == null) {
            showOverlay(webView, view, 0, width, height, x, y, properties.customClosePosition, this, this::notifyClosed);
            if (view.listener != null) view.listener.onAdOpened(view.ad);
        } else {
            RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams(width, height);
            frame.leftMargin = x;
            frame.topMargin = y;
            overlayContainer.setLayoutParams(frame);
            closeButton.setLayoutParams(closeParams(properties.customClosePosition));
        }
        setViewState(ViewState.RESIZED);
        mraidEvents.fireSizeChangeEvent(properties.width, properties.height);
        // Position is converted to dp; width and height are already in dp.
        mraidEvents.setCurrentPosition(dp(x), dp(y), properties.width, properties.height);
    }

    /**
     * Puts content in an overlay over the activity: in a container of that size, centred when x is
     * negative, with a close button. The close button and back key tell sink, then the overlay goes.
     */
    public DismissibleDialog showOverlay(View content, ResizableView resizable, int theme, int width, int height, int x, int y,
            String closePosition, AdEventSink sink, CloseCallback callback) {
        // The context must be an activity, since the overlay is a dialog on it.
        Activity activity = (Activity) context();
        DismissibleDialog dialog = new DismissibleDialog(activity, theme);
        RelativeLayout container = new RelativeLayout(activity);
        // A view can have only one parent, so the content leaves its old parent first.
        if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
        container.addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams(width, height);
        if (x < 0) {
            frame.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            frame.leftMargin = x;
            frame.topMargin = y;
        }
        dialog.addView(container, frame);
        closeButton = new ImageButton(activity);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setContentDescription("close");
        container.addView(closeButton, closeParams(closePosition));
        closeButton.setOnClickListener(new ResizeClickListener(view.chromeClient, sink, dialog));
        dialog.setOnKeyListener(new ResizeKeyListener(view.chromeClient, closeButton, content, sink));
        dialog.keyTarget = dialog;
        dialog.focusView = dialog;
        dialog.cancelable = true;
        dialog.dismissListener = new ResizedDialogListener(this, (View) resizable, container, callback);
        // Only one overlay is tracked; a new one overwrites the fields of an earlier one.
        overlay = dialog;
        overlayContainer = container;
        dialog.show2();
        return dialog;
    }

    /** A 50 dp close region at one of the MRAID positions. */
    public RelativeLayout.LayoutParams closeParams(String position) {
        // 50 dp is 150 pixels at density 3.
        int size = (int) (50 * density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        // "top-right" aligns to the top and right, "bottom-center" to the bottom and centred
        // across, and "center" or any unknown word centres both ways.
        params.addRule(position.startsWith("top") ? RelativeLayout.ALIGN_PARENT_TOP
                : position.startsWith("bottom") ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.CENTER_VERTICAL);
        params.addRule(position.endsWith("left") ? RelativeLayout.ALIGN_PARENT_LEFT
                : position.endsWith("right") ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    /** The overlay is gone: back to the default state, or hidden for an interstitial. */
    @Override
    public void onDialogDismissed() {
        // Cleared first, so closeAd and resize treat the ad as having no overlay.
        overlay = null;
        overlayContainer = null;
        closeButton = null;
        if (savedOrientation != null) {
            ((Activity) context()).setRequestedOrientation(savedOrientation);
            savedOrientation = null;
        }
        setViewState(state.placementType == PlacementType.INTERSTITIAL ? ViewState.HIDDEN : ViewState.DEFAULT);
        // The page learns its size back in the ad view, in dp.
        mraidEvents.fireSizeChangeEvent(dp(view.getWidth()), dp(view.getHeight()));
    }

    public void notifyClosed() {
        if (view.listener != null) view.listener.onAdClosed(view.ad);
    }

    /** Before an overlay closes: the ad's video stops. */
    @Override
    public void close() {
        closeIVideo();
    }

    /** Forces or locks the activity's orientation as the page asked. */
    public void applyOrientation() {
        Activity activity = (Activity) context();
        MraidState.OrientationProperties properties = state.orientationProperties;
        // Saved only once, so a second call cannot save the orientation that the first one forced.
        if (savedOrientation == null) savedOrientation = activity.getRequestedOrientation();
        if ("portrait".equalsIgnoreCase(properties.forceOrientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("landscape".equalsIgnoreCase(properties.forceOrientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // With no forced orientation, the saved one returns when changes are allowed;
            // otherwise the current one is locked.
            activity.setRequestedOrientation(properties.allowOrientationChange ? savedOrientation : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    /** Offers the page's event to the calendar app: description, location, start and end. */
    public void createCalendarEvent(String json) {
        try {
            JSONObject event = new JSONObject(json);
            // The description serves as both title and description; a missing start throws and
            // becomes the error event.
            Intent insert = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, event.optString("description"))
                    .putExtra(CalendarContract.Events.DESCRIPTION, event.optString("description"))
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"))
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parseDate(event.getString("start")))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String end = event.optString("end");
            // An empty or "undefined" end leaves the end time to the calendar app.
            if (!end.isEmpty() && !end.equals("undefined")) insert.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parseDate(end));
            context().startActivity(insert);
        } catch (Exception e) {
            mraidEvents.fireErrorEvent("invalid calendar event: " + e.getMessage(), "createCalendarEvent");
        }
    }

    /** A W3C date-time, with or without seconds and zone, or a date alone. */
    public static long parseDate(String text) throws java.text.ParseException {
        // Order matters: parse accepts text whose start fits, so "yyyy-MM-dd" would take a full
        // date-time and drop its time, and the longest patterns go first. XXX accepts Z or an
        // offset such as +02:00; patterns without it use the device's time zone.
        for (String pattern : new String[] {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
            } catch (java.text.ParseException ignored) {
                // the next pattern may fit
            }
        }
        // When no pattern fits, the ParseException reaches createCalendarEvent, which turns it
        // into an error event.
        throw new java.text.ParseException("unknown date " + text, 0);
    }

    public void playVideo(String url) {
        // A missing url becomes an error event instead of an intent.
        if (url == null || url.isEmpty()) {
            mraidEvents.fireErrorEvent("no video url", "playVideo");
            return;
        }
        // Hands the video to a player app; called from handleMessage, so a failure to start is
        // logged there.
        context().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (view.listener != null) view.listener.onAdShow();
    }

    public void startTiltSensor() {
        post(() -> {
            if (tiltRunning) return;
            SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // No accelerometer, or a refused registration, leaves tiltRunning false, so a later
            // call tries again.
            tiltRunning = accelerometer != null && sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        });
    }

    public void stopTiltSensor() {
        post(() -> {
            if (!tiltRunning) return;
            ((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            tiltRunning = false;
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Every reading goes to the page as a tilt, in m/s² per axis.
        mraidEvents.sendScript("mraid.fireTiltEvent(" + x + "," + y + "," + z + ");");
        // A shake is a total acceleration above 2.5 g, about 24.5 m/s²; a device at rest reads
        // about 9.8 and fires none.
        if (Math.sqrt(x * x + y * y + z * z) > 2.5 * SensorManager.GRAVITY_EARTH) mraidEvents.sendScript("mraid.fireShakeEvent();");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Plays the page's interactive video over the ad. */
    @Override
    public void playIVideo(final String url) {
        post(() -> {
            // Any earlier video is removed first, so only one plays.
            removeVideo();
            video = new VideoView(context());
            // Added last to the ad view, so it covers the page.
            view.addView(video, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            video.setOnPreparedListener(mediaPlayer -> {
                player = mediaPlayer;
                // Once known, the duration goes to the page in milliseconds through setPosition.
                mraidEvents.setPosition(mediaPlayer.getDuration());
            });
            video.setOnCompletionListener(mediaPlayer -> mraidEvents.setConfig(IVideoTracking.COMPLETE));
            video.setVideoURI(Uri.parse(url));
            video.start();
            // START is sent as soon as playback is asked for, before the player is prepared.
            mraidEvents.setConfig(IVideoTracking.START);
        });
    }

    @Override
    public void pauseIVideo() {
        post(() -> {
            if (video == null) return;
            video.pause();
            // The page gets the position where the video paused, in milliseconds.
            mraidEvents.seekTo(video.getCurrentPosition());
            mraidEvents.setConfig(IVideoTracking.PAUSE);
        });
    }

    @Override
    public void resumeIVideo() {
        post(() -> {
            if (video == null) return;
            video.start();
            mraidEvents.setConfig(IVideoTracking.RESUME);
        });
    }

    @Override
    public void replayIVideo() {
        post(() -> {
            if (video == null) return;
            video.seekTo(0);
            video.start();
            mraidEvents.setConfig(IVideoTracking.START);
        });
    }

    @Override
    public void seekIVideo(final long position) {
        post(() -> {
            if (video == null) return;
            // Milliseconds; the long is cut to an int for VideoView.
            video.seekTo((int) position);
            mraidEvents.seekTo(position);
        });
    }

    @Override
    public void muteIVideo() {
        setVolume(0, IVideoTracking.MUTE);
    }

    @Override
    public void unMuteIVideo() {
        setVolume(1, IVideoTracking.UNMUTE);
    }

    public void setVolume(final float volume, final IVideoTracking event) {
        post(() -> {
            // Before the video is prepared there is no player, so mute and unmute do nothing then.
            if (player == null) return;
            player.setVolume(volume, volume);
            mraidEvents.setConfig(event);
        });
    }

    @Override
    public void closeIVideo() {
        post(() -> {
            if (video == null) return;
            removeVideo();
            mraidEvents.setConfig(IVideoTracking.CLOSE);
        });
    }

    public void removeVideo() {
        if (video == null) return;
        // Stops playback before the view is removed, and clears player so volume calls stop.
        video.stopPlayback();
        view.removeView(video);
        video = null;
        player = null;
    }

    /** The ad is gone for good: its sensor, video and page stop. */
    public void release() {
        // The sensor stop and the posted video removal and web view destroy run in order on the
        // main thread; after them the controller's page cannot be used.
        stopTiltSensor();
        post(() -> {
            removeVideo();
            webView.destroy();
        });
    }
}
