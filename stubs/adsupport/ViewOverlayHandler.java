package adsupport;

import android.view.View;

/** Stand-in for androidx.transition's package-private view-group overlay type. */
public interface ViewOverlayHandler {
    void removeView(View view);
}
