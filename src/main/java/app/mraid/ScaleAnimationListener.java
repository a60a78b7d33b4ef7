/*
 * Waits for a banner's animation to end, then clears the animation from the view and calls the
 * callback. Start and repeat events do nothing.
 */
package app.mraid;

import android.view.View;
import android.view.animation.Animation;

/** Ends a banner's change-over animation: clears it from the view and tells the callback. */
public class ScaleAnimationListener implements Animation.AnimationListener {

    public final AdClient client;
    public final AnimationCallback callback;
    public final View view;

    public ScaleAnimationListener(AdClient client, AnimationCallback callback, View view) {
        this.client = client;
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The view drops the finished animation before the callback runs, so the callback works on
        // a view with no animation attached.
        view.clearAnimation();
        callback.onAnimationEnd();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
