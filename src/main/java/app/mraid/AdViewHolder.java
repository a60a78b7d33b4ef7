package app.mraid;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ad.model.AdElement;
import ad.model.AdResponse;
import ad.model.AdSection;
import adsize.AdUnitSize;
import model.PlacementType;

/**
 * A banner ad view. initialize starts its handler, whose timer loads the first ad at once and
 * more while the banner shows; slides are drawn here, page ads in a web view.
 */
public class AdViewHolder extends RelativeLayout implements AdBase, AdContext {

    public AdHandler handler;
    public boolean testMode;

    public AdViewHolder(Context context) {
        super(context);
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /** Starts loading ads for the site; autoRefresh lets the timer load new ones. */
    public void initialize(String siteId, AdUnitSize size, AdRequest request, AdListener listener, boolean autoRefresh) {
        handler = new AdHandler(this);
        AdState session = handler.session;
        synchronized (session) {
            session.tag = siteId == null ? "" : siteId;
            session.adSize = size;
            session.options = request;
            session.listener = listener;
            session.loading = testMode;
            session.autoShow = autoRefresh;
            handler.setState(AdHandler.AdState.NEW);
        }
        // The timer started with the handler; should it have gone to sleep before the ad was set up, wake it.
        handler.timerThread.interrupt();
    }

    public void setClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
        setClickable(listener != null);
    }

    /** Draws a slide: each element at its bounds, images with their bitmap, texts with their color. */
    public void displaySection(AdSection section) {
        removeAllViews();
        for (AdElement element : section.elements) {
            View child;
            if (element.type.equalsIgnoreCase("i")) {
                ImageView image = new ImageView(getContext());
                image.setImageBitmap(element.bitmap);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                child = image;
            } else {
                TextView text = new TextView(getContext());
                text.setText(element.text);
                text.setTextColor(element.textColor);
                child = text;
            }
            element.view = child;
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (element.bounds != null) {
                params = new LayoutParams(element.bounds.width(), element.bounds.height());
                params.leftMargin = element.bounds.left;
                params.topMargin = element.bounds.top;
                if (element.gradientStartColor != element.gradientEndColor) {
                    child.setBackground(new GradientBackgroundDrawable(this, element));
                }
            }
            addView(child, params);
        }
    }

    /** Shows a page ad in the ad's web view. */
    public void displayResponse(AdResponse response, AdTimer timer) {
        AdTimer page = timer != null ? timer : new AdTimer(getContext(), PlacementType.INLINE, handler.session.listener, this);
        handler.session.timer = page;
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        addView(page, new LayoutParams(response.width > 0 ? (int) (response.width * density) : LayoutParams.MATCH_PARENT,
                response.height > 0 ? (int) (response.height * density) : LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.TRANSPARENT);
        page.loadContent(response.content);
    }

    @Override
    public void pause() {
    }

    /** Back in the app after a click: the banner takes clicks and new ads again. */
    @Override
    public void resume() {
        if (handler != null && handler.getState() == AdHandler.AdState.DISPLAY_ACTION_OUT_APP) handler.setState(AdHandler.AdState.NORMAL);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) resume();
    }

    /** Stops the timer and the animations, releases the page and empties the view. */
    @Override
    public void destroy() {
        if (handler == null) return;
        handler.stopTimer();
        handler.stopThreads();
        if (handler.session.timer != null) post(new ReleaseRunnable(handler.session.timer));
        removeAllViews();
    }

    /** Loads a new ad now, off the main thread. */
    @Override
    public void loadAd() {
        new Thread(handler::loadAd).start();
    }
}
