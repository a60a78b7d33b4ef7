/*
 * Chrome client for ad web views that shows full-screen video, answers JavaScript alert and
 * confirm and geolocation prompts with native dialogs, and drives an optional progress bar.
 * onShowCustomView stores the view and its callback, then attachVideoView adds it to the root
 * view; video completion or error, and onHideCustomView, all go through removeCustomView, which
 * detaches the view, tells WebView it is hidden and posts CustomViewCleanup to clear customView.
 * The root is the Activity's decor view when the context is an Activity, else the given container.
 * The context is held softly, so any method needing it may see null once it is reclaimed.
 */
package app.mraid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.lang.ref.SoftReference;

import ad.logging.ErrorLogger;

public class AdWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * The view WebView handed to onShowCustomView; it stays non-null until CustomViewCleanup runs,
     * and removeCustomView uses it to decide whether there is anything to remove.
     */
    public View customView;
    /**
     * Callback from the same onShowCustomView call; removeCustomView calls onCustomViewHidden on
     * it.
     */
    public CustomViewCallback customViewCallback;
    /**
     * Fallback root that getRootView returns when the context is not an Activity.
     */
    public RelativeLayout container;
    /**
     * Held softly so this client does not keep the context alive; read only through getContext.
     */
    public SoftReference<Context> contextRef;
    /**
     * May be null, in which case onProgressChanged returns without doing anything.
     */
    public ProgressBar progressBar;

    public AdWebChromeClient(Context context,
                             RelativeLayout layout, ProgressBar aPb) {
        // A failure here is only logged, leaving the client partly set up instead of throwing out
        // of the constructor.
        try {
            setContext(context);
            container = layout;
            progressBar = aPb;
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFWebChromeClient->constrac->"));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public final void attachVideoView(View view) {
        try {
            if (getRootView() != null && (view instanceof FrameLayout)) {
                VideoView videoView = findVideoView((FrameLayout) view);
                if (videoView != null) {
                    MediaController mediaController = new MediaController(
                            getContext());
                    mediaController.setAnchorView(getRootView());
                    videoView.setZOrderMediaOverlay(true);
                    videoView.setZOrderOnTop(true);
                    videoView.setMediaController(mediaController);
                    // -1 is MATCH_PARENT for width and height, so the frame covers the whole root.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    view.setLayoutParams(layoutParams);
                    view.setBackgroundColor(Color.BLACK);
                    getRootView().addView(view);
                    videoView.bringToFront();
                    getRootView().bringToFront();
                    // Registering this client means the end or failure of playback removes the
                    // overlay through onCompletion and onError.
                    videoView.setOnCompletionListener(this);
                    videoView.setOnErrorListener(this);
                    // Inside a dialog, touches on the video are swallowed
                    if ((getRootView().getTag() != null)
                            && ((getRootView().getTag() instanceof Dialog))) {
                        videoView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view,
                                                   MotionEvent event) {
                                return true;
                            }
                        });
                    }
                } else {
                    view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                    view.setBackgroundColor(Color.BLACK);
                    // customView is the same object as view here, because onShowCustomView stores
                    // it before calling this method.
                    getRootView().addView(customView);
                }
            }
            return;
        } catch (Exception exception) {
            ErrorLogger.log(exception, new StringBuilder("ADFWebChromeClient->addCustomView->"));
        }
    }

    /**
     * Prefers the Activity's decor view so the overlay covers the whole window; any other context,
     * or a cleared one, yields the container, which may itself be null.
     */
    public final ViewGroup getRootView() {
        Context context = getContext();
        if ((context instanceof Activity)) {
            if ((((Activity) context).getWindow().getDecorView() instanceof ViewGroup)) {
                return (ViewGroup) ((Activity) context).getWindow().getDecorView();
            }
        }
        return container;
    }

    /**
     * Null when no context was ever set or the soft reference has been cleared.
     */
    public Context getContext() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    /**
     * Builds but does not show the dialog, so callers chain create().show(); onJsAlert passes an
     * empty negative label with a null listener so that its dialog carries OK alone.
     */
    public final AlertDialog.Builder createAlertDialog(String aTitle,
                                                       String aMessage, boolean aIsCancelable, String aPositiveButtonLable,
                                                       DialogInterface.OnClickListener aPositiveButtonClick, String aNegativeButtonLable,
                                                       DialogInterface.OnClickListener aNegativeButtonClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(aTitle);
        builder.setMessage(aMessage);
        builder.setCancelable(aIsCancelable);
        if (aPositiveButtonLable != "")
            builder.setPositiveButton(aPositiveButtonLable, aPositiveButtonClick);
        if (aNegativeButtonLable != "")
            builder.setNegativeButton(aNegativeButtonLable, aNegativeButtonClick);
        return builder;
    }

    // Depth-first search for the first VideoView in the hierarchy
    public final VideoView findVideoView(ViewGroup viewGroup) {
        VideoView videoView = null;
        // Stops at the first match; a nested group searched without success returns null and the
        // loop moves on. For children [TextView, FrameLayout holding a VideoView], the TextView is
        // skipped, recursion into the FrameLayout returns the VideoView, and the loop breaks.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof VideoView) {
                videoView = (VideoView) child;
            } else if (child instanceof ViewGroup) {
                videoView = findVideoView((ViewGroup) child);
            }
            if (videoView != null) {
                break;
            }
        }
        return videoView;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    public boolean removeCustomView() {
        if (customView != null) {
            try {
                // Detach first, then tell WebView the view is hidden; the field is cleared only
                // later by CustomViewCleanup on the view's own message queue, so customView stays
                // non-null until that task runs.
                getRootView().removeView(customView);
                customViewCallback.onCustomViewHidden();
                customView.post(new CustomViewCleanup(this));
            } catch (Exception e) {
                ErrorLogger.log(e, new StringBuilder("ADFWebChromeClient->removeCustomView->"));
            }
            return true;
        }
        return false;
    }

    public void setContext(Context context) {
        // Wraps the context softly; a null context makes getContext return null as well.
        contextRef = new SoftReference<Context>(context);
    }

    @Override
    public View getVideoLoadingProgressView() {
        ProgressBar loadingProgressBar = null;
        try {
            loadingProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFWebChromeClient->getVideoLoadingProgressView->"));
        }
        return loadingProgressBar;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        try {
            removeCustomView();
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFWebChromeClient->onCompletion->"));
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        try {
            removeCustomView();
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFWebChromeClient->onError->"));
        }
        return false;
    }

    @Override
    @SuppressLint("NewApi")
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    @SuppressLint("NewApi")
    public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
        try {
            createAlertDialog("Locations",
                    "This website wants to use your Location", true,
                    "Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            callback.invoke(origin, true, true);
                        }
                    }, "Don't Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            callback.invoke(origin, false, true);
                        }
                    }).create().show();
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFWebChromeClient->grolocation_permission->"));
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    public void onHideCustomView() {
        try {
            removeCustomView();
            super.onHideCustomView();
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFWebChromeClient->onHideCustomView->"));
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message,
                             final JsResult result) {
        try {
            if ((getContext() instanceof Activity)) {
                Activity activity = (Activity) getContext();
                // A destroyed Activity cannot host the dialog, and a WebView with no parent is no
                // longer on screen.
                if ((activity == null ? false : !activity.isDestroyed())
                        && webView.getParent() != null) {
                    createAlertDialog("Information", message, false, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    result.confirm();
                                }
                            }, "", null).create().show();
                    return true;
                }
                // Activity gone or WebView detached: confirm without asking.
                result.confirm();
                return true;
            }
            // A context that is not an Activity, including a cleared reference, also gets an
            // immediate confirm.
            result.confirm();
            return true;
        } catch (Exception exception) {
            ErrorLogger.log(exception, new StringBuilder("ADFWebChromeClient->JS_Alert->"));
            return false;
        }
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message,
                               final JsResult result) {
        try {
            if ((getContext() instanceof Activity)) {
                Activity activity = (Activity) getContext();
                if ((activity == null ? false : !activity.isDestroyed())
                        && webView.getParent() != null) {
                    createAlertDialog("Confirmation", message, false,
                            "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    result.confirm();
                                }
                            }, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    result.cancel();
                                }
                            }).create().show();
                    return true;
                }
            }
            // Without a live Activity or an attached WebView no one can answer, so the page's confirm
            // gets Cancel.
            result.cancel();
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFWebChromeClient->JS_Confirmation->"));
            return false;
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        try {
            if (progressBar == null)
                return;
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFWebChromeClient->onProgressChanged->"));
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation,
                                 CustomViewCallback callback) {
        this.onShowCustomView(view, callback);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    public void onShowCustomView(View view,
                                 CustomViewCallback callback) {
        try {
            super.onShowCustomView(view, callback);
            customViewCallback = callback;
            customView = view;
            attachVideoView(view);
            return;
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("ADFWebChromeClient->onShowCustomView->"));
        }
    }
}
