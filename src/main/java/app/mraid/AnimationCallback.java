package app.mraid;

/** Told when a banner's change-over animation has ended. */
public interface AnimationCallback {
    void onAnimationEnd();
}
