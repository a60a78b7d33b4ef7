package click;

import android.content.Context;

import ad.model.AdResponse;
import tracking.ClickTracker;

/** What a click on an ad acts on. */
public interface ClickTarget {
    boolean isClickable();

    boolean isInternal();

    AdResponse getResponse();

    void onClick();

    ClickTracker getTracker();

    Context getContext();
}
