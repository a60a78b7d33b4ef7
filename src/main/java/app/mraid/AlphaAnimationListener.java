package app.mraid;

import android.view.View;

/** Ends a banner's fade-out the same way as its shrink. */
public class AlphaAnimationListener extends ScaleAnimationListener {

    public AlphaAnimationListener(AdClient client, AnimationCallback callback, View view) {
        super(client, callback, view);
    }
}
