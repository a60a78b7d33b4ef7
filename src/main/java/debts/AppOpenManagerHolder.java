package debts;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.torrinor.pdm.AppOpenManager;

/** Callback that holds a reference to an AppOpenManager instance */
public class AppOpenManagerHolder extends FullScreenContentCallback {
    // reference to AppOpenManager instance
    public final AppOpenManager appOpenManager;

    /**
     * Keeps the given manager as passed; a null argument is not rejected here.
     */
    public AppOpenManagerHolder(AppOpenManager appOpenManager) {
        // define reference to AppOpenManager instance
        this.appOpenManager = appOpenManager;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        appOpenManager.isShowingAd = true;
    }

    /** Clears the shown ad and loads the next one. */
    @Override
    public void onAdDismissedFullScreenContent() {
        appOpenManager.appOpenAd = null;
        appOpenManager.isShowingAd = false;
        appOpenManager.fetchAd();
    }
}
