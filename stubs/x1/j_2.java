package x1;

/**
 * Stand-in for the Google Mobile Ads full-screen content callback (obfuscated name x1.j_2). The
 * app-open ad stand-in calls these when its placeholder is shown and dismissed.
 */
public abstract class j_2 {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
