/*
 * Registers itself on the ad web view as the JavaScript object "ADFalconSDK", so page script can
 * call its annotated methods. Video calls are forwarded to videoPlayer, and any exception is
 * logged rather than returned to the page. The other calls check the shared MraidState (view
 * state, placement type, stored properties) first. On failure they fire an error event back to the
 * creative. On success they either write parsed JSON into that state or post a Handler message
 * with a numeric code to the controller. Every use of controller casts it to MraidController, so
 * the constructor's argument is what keeps those casts valid.
 */
package app.mraid;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import ad.support.PictureSaver;
import ad.logging.ErrorLogger;
import model.PlacementType;
import model.ViewState;

/**
 * use this interface inject javascript-interfaces
 * so that java class can handle DOM Javascript events
 */

public class MraidJsBridge implements VideoBridge {
    /**
     * Multiplier applied only to expand width and height, e.g. a width of 320 at density 2.0 is
     * stored as 640.
     */
    public float density;
    public AdWebView webView;
    /**
     * Declared as MraidCallbacks, but each method here casts it to MraidController.
     */
    public MraidCallbacks controller;
    public MraidState state;
    /**
     * Holds the same object as controller, because the constructor assigns both from one argument.
     */
    public VideoBridge videoPlayer;

    /**
     * All fields are assigned before registration, so if addJavascriptInterface throws (e.g. a
     * null webView), the exception is logged and the object still holds its fields.
     */
    public MraidJsBridge(MraidController controller, MraidState state, AdWebView webView, float density) {
        try {
            this.controller = controller;
            this.videoPlayer = controller;
            this.state = state;
            this.webView = webView;
            this.density = density;
            // Page script reaches these methods as ADFalconSDK.method(...); only methods marked
            // @JavascriptInterface are exposed to it.
            webView.addJavascriptInterface(this, "ADFalconSDK");
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFMraidJSIn:"));
        }
    }

    /**
     * JS calls this method when wants to close the ad creative.
     */
    @JavascriptInterface
    public void close() {
        ((MraidController) controller).closeAd(true);
    }

    /**
     * Each video method follows this pattern: delegate to videoPlayer, catch any exception and log
     * only its message, so the script caller never sees a failure.
     */
    @Override
    @JavascriptInterface
    public void playIVideo(String data) {
        try {
            videoPlayer.playIVideo(data);
        } catch (Exception ex) {
            AdLog.error(ex.getMessage());
        }
    }

    @Override
    @JavascriptInterface
    public void resumeIVideo() {
        try {
            videoPlayer.resumeIVideo();
        } catch (Exception ex) {
            AdLog.error(ex.getMessage());
        }
    }

    @Override
    @JavascriptInterface
    public void pauseIVideo() {
        try {
            videoPlayer.pauseIVideo();
        } catch (Exception ex) {
            AdLog.error(ex.getMessage());
        }
    }

    @Override
    @JavascriptInterface
    public void muteIVideo() {
        try {
            videoPlayer.muteIVideo();
        } catch (Exception ex) {
            AdLog.error(ex.getMessage());
        }
    }

    @Override
    @JavascriptInterface
    public void closeIVideo() {
        try {
            videoPlayer.closeIVideo();
        } catch (Exception ex) {
            AdLog.error(ex.getMessage());
        }
    }

    @Override
    @JavascriptInterface
    public void replayIVideo() {
        try {
            videoPlayer.replayIVideo();
        } catch (Exception ex) {
            AdLog.error(ex.getMessage());
        }
    }

    @Override
    @JavascriptInterface
    public void seekIVideo(long position) {
        try {
            videoPlayer.seekIVideo(position);
        } catch (Exception ex) {
            AdLog.error(ex.getMessage());
        }
    }

    @Override
    @JavascriptInterface
    public void unMuteIVideo() {
        try {
            videoPlayer.unMuteIVideo();
        } catch (Exception ex) {
            AdLog.error(ex.getMessage());
        }
    }

    @JavascriptInterface
    public void createCalendarEvent(String json) {
        MraidController controller = (MraidController) this.controller;
        try {
            // When the feature is unsupported, an error event goes to the creative and no message
            // is posted.
            if (!controller.isCalendarSupported()) {
                controller.mraidEvents.fireErrorEvent("SDK does not support calendar feature", "createCalendarEvent");
            } else {
                // The JSON is passed on unparsed under "json" with message code 7, so malformed
                // JSON is not detected in this method.
                Message message = controller.obtainMessage(7);
                Bundle bundle = new Bundle();
                bundle.putString("json", json);
                message.setData(bundle);
                controller.sendMessage(message);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFMraidController->createCalendarEvent:"));
        }
    }

    /**
     * mraid.expand(url) -> calls this method. A url shorter than 10
     * characters is treated as not given.
     */
    @JavascriptInterface
    public void expand(String url) {
        if (url != null && url.length() < 10)
            url = null;
        MraidController controller = (MraidController) this.controller;
        // The first matching check sets the error, in the order expanded, hidden, loading, then
        // interstitial; e.g. an interstitial still loading reports "not loaded completely".
        String error = null;
        try {
            MraidState state = controller.state;
            ViewState viewState = state.viewState;
            if (viewState == ViewState.EXPANDED) {
                error = "the ad creative is already expanded";
            } else if (viewState == ViewState.HIDDEN) {
                error = "the ad creative is hidden";
            } else if (viewState == ViewState.LOADING) {
                error = "the ad creative is not loaded completely";
            } else if (state.placementType == PlacementType.INTERSTITIAL) {
                error = "You cannot call expand if a placement type is interstitial";
            }
            if (error != null) {
                controller.mraidEvents.fireErrorEvent(error, "expand");
            } else {
                // The url, possibly null, travels with message code 2. Unlike resize, no view
                // state is changed here.
                Message message = controller.obtainMessage(2);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                message.setData(bundle);
                controller.sendMessage(message);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFMraidController->expand->"));
        }
    }

    @JavascriptInterface
    public void open(String url) {
        // There is no try/catch here, so an exception from openUrl propagates to the bridge
        // caller.
        AdLog.debug("open: " + url);
        ((MraidController) controller).openUrl(url);
    }

    @JavascriptInterface
    public void playVideo(String url) {
        // This assignment compiles only because MraidController is a Handler subtype. The url is
        // passed unchecked with message code 8.
        Handler handler = (MraidController) this.controller;
        try {
            Message message = handler.obtainMessage(8);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            message.setData(bundle);
            handler.sendMessage(message);
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFMraidController->playVideo: "));
        }
    }

    @JavascriptInterface
    public void resize() {
        AdLog.debug("resize");
        MraidController controller = (MraidController) this.controller;
        ViewState resized = ViewState.RESIZED;
        try {
            MraidState state = controller.state;
            ViewState viewState = state.viewState;
            // Only DEFAULT and RESIZED pass, so resizing an already resized ad is allowed. For
            // example, an EXPANDED ad reports "you can not invoke resize while the state is
            // expanded".
            if (viewState != ViewState.DEFAULT && viewState != resized) {
                controller.mraidEvents.fireErrorEvent("you can not invoke resize while the state is "
                        + controller.state.viewState.toString().toLowerCase(), "resize");
            } else if (state.placementType == PlacementType.INTERSTITIAL) {
                controller.mraidEvents.fireErrorEvent("you can not invoke resize if the placement type is "
                        + controller.state.placementType.toString().toLowerCase(), "resize");
            } else if (state.resizeProperties == null) {
                controller.mraidEvents.fireErrorEvent("you have not passed the resize properties", "resize");
            } else {
                // The bundle is empty, so no parameters travel with message code 4.
                Message message = controller.obtainMessage(4);
                message.setData(new Bundle());
                controller.sendMessage(message);
                // The state is set synchronously after the message is queued, not when it is
                // handled, so an immediate second resize also passes the state check.
                controller.setViewState(resized);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFMraidController->resize->"));
        }
    }

    @JavascriptInterface
    public void setExpandProperties(String jsonString) {
        try {
            AdLog.debug("setExpandProperties: " + jsonString);
            // The properties object is created once and kept on the shared state, so later calls
            // only overwrite the keys present in their JSON.
            MraidState.ExpandProperties properties = state.expandProperties;

            if (properties == null) {
                properties = state.new ExpandProperties();
                state.expandProperties = properties;
            }

            // Keys that are missing or null leave their earlier values untouched.
            JSONObject json = new JSONObject(jsonString);
            if (!json.isNull("width")) {
                int width = json.getInt("width");
                // A value above the maximum becomes -1 before scaling, so at density 2.0 it is
                // stored as -2. The int cast truncates: 101 at density 1.5 gives 151.
                properties.width = (int) ((width > state.maxWidth ? -1 : width) * density);
            }
            if (!json.isNull("height")) {
                int height = json.getInt("height");
                properties.height = (int) ((height > state.maxHeight ? -1 : height) * density);
            }
            if (!json.isNull("useCustomClose")) {
                properties.useCustomClose = json.getBoolean("useCustomClose");

                // Custom close is applied at once only when the ad is expanded or interstitial;
                // otherwise it is just stored for later.
                if ((state.viewState == ViewState.EXPANDED)
                        || (state.placementType == PlacementType.INTERSTITIAL)) {
                    ((MraidController) controller).setUseCustomClose(properties.useCustomClose);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFMraidJSIn->setExpandProperties:"));
        }
    }

    @JavascriptInterface
    public void setResizeProperties(String jsonString) {
        AdLog.debug("setResizeProperties: " + jsonString);
        MraidController controller = (MraidController) this.controller;
        try {
            JSONObject json = new JSONObject(jsonString);
            // A fresh object is filled and assigned to the state only after every field parses, so
            // a failed call keeps the previous properties.
            MraidState.ResizeProperties properties = controller.state.new ResizeProperties();
            // getInt throws if the key is missing. Zero width or height is rejected explicitly,
            // while negative values pass.
            int width = json.getInt("width");
            if (width == 0) {
                throw new Exception("invalid width");
            }
            properties.width = width;
            int height = json.getInt("height");
            if (height == 0) {
                throw new Exception("invalid height");
            }
            properties.height = height;
            properties.offsetX = json.getInt("offsetX");
            properties.offsetY = json.getInt("offsetY");
            properties.setCustomClosePosition(json.getString("customClosePosition"));
            properties.allowOffscreen = json.getBoolean("allowOffscreen");
            controller.state.resizeProperties = properties;
        } catch (Exception e) {
            // The exception message is also sent to the creative, e.g. a width of 0 reports
            // "invalid width".
            ErrorLogger.log(e, new StringBuilder("ADFMraidController->setResizeProperties->"));
            try {
                controller.mraidEvents.fireErrorEvent(e.getMessage(), "setResizeProperties");
            } catch (Exception ignored) {
                // reporting the error to the creative is best effort
            }
        }
    }

    @JavascriptInterface
    public void runTiltSensor() {
        ((MraidController) controller).startTiltSensor();
    }

    @JavascriptInterface
    public void setOrientationProperties(String jsonString) {
        MraidController controller = (MraidController) this.controller;
        try {
            MraidState state = controller.state;
            MraidState.OrientationProperties properties = state.orientationProperties;
            if (properties == null) {
                properties = new MraidState.OrientationProperties();
                state.orientationProperties = properties;
            }
            JSONObject json = new JSONObject(jsonString);
            // This flag is stored before forceOrientation is validated, so a call with an invalid
            // forceOrientation still changes allowOrientationChange.
            properties.allowOrientationChange = json.getBoolean("allowOrientationChange");
            String forceOrientation = json.getString("forceOrientation");
            // Matching ignores case, but the value is stored as given, e.g. "Portrait" keeps its
            // capital letter.
            if (!forceOrientation.equalsIgnoreCase("none") && !forceOrientation.equalsIgnoreCase("portrait")
                    && !forceOrientation.equalsIgnoreCase("landscape")) {
                throw new Exception("invalid forceOrientation value");
            }
            properties.forceOrientation = forceOrientation;
            MraidState currentState = controller.state;
            // Message code 6 is posted only when the ad is expanded or interstitial; otherwise the
            // properties are just stored.
            if (currentState.viewState == ViewState.EXPANDED
                    || currentState.placementType == PlacementType.INTERSTITIAL) {
                Message message = controller.obtainMessage(6);
                message.setData(new Bundle());
                controller.sendMessage(message);
            }
        } catch (Exception e) {
            try {
                controller.mraidEvents.fireErrorEvent(e.getMessage(), "setOrientationProperties");
            } catch (Exception ignored) {
                // reporting the error to the creative is best effort
            }
            ErrorLogger.log(e, new StringBuilder("ADFMraidController->setOrientationProperties:"));
        }
    }

    @JavascriptInterface
    public void storePicture(String url) {
        MraidController controller = (MraidController) this.controller;
        try {
            // The url must be non-null, at least three characters long, and not "undefined";
            // anything else reports "Invalid uri".
            if (url != null && url.length() >= 3 && !url.equalsIgnoreCase("undefined")) {
                if (controller.isStorePictureSupported()) {
                    Context context = controller.webView.getContext();
                    new PictureSaver(controller, url, context).start();
                } else {
                    // When storing is unsupported, the creative gets an error event and the url is
                    // then opened instead.
                    controller.mraidEvents.fireErrorEvent("SKD does not support storePicture feature", "storePicture");
                    controller.openUrl(url);
                }
            } else {
                controller.mraidEvents.fireErrorEvent("Invalid uri", "storePicture");
            }
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFMraidController->storePicture:"));
        }
    }

    @JavascriptInterface
    public void stopTiltSensor() {
        ((MraidController) controller).stopTiltSensor();
    }

    @JavascriptInterface
    public void log(final String tag, final String message) {
        // Tags are matched ignoring case, and any other tag falls through to Log.v under
        // "AdFalconSDK". A null tag throws here, before any branch runs.
        if (tag.equalsIgnoreCase("e")) {
            AdLog.error("mraid." + message);
        } else if (tag.equalsIgnoreCase("d")) {
            AdLog.debug("mraid." + message);
        } else if (tag.equalsIgnoreCase("w")) {
            AdLog.warn("mraid." + message);
        } else if (tag.equalsIgnoreCase("i")) {
            AdLog.info("mraid." + message);
        } else {
            final String msg = "mraid." + message;
            if (msg != null) {
                try {
                    Log.v("AdFalconSDK", msg);
                } catch (Exception e) {
                    // logging failures are ignored
                }
            }

        }
    }

}
