package adsupport;

import android.view.View;

/** Stand-in for androidx.transition's package-private ViewGroupOverlayImpl. */
public interface ViewGroupOverlayImpl {
    void removeView(View view);
}
