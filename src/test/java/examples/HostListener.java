package examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.ads.AdRequest.ErrorCode;
import com.google.android.gms.internal.ads.MediationAdapterListener;

import java.util.ArrayList;
import java.util.List;

/** The Google Mobile Ads host's side of a mediation adapter's listener: it keeps what it hears. */
public class HostListener implements MediationAdapterListener {

    public final List<String> heard = new ArrayList<>();

    void hear(String event) {
        heard.add(event);
        System.out.println("host heard: " + event);
    }

    @Override
    public void onAdOpened() {
        hear("opened");
    }

    @Override
    public void onAdClicked() {
        hear("clicked");
    }

    @Override
    public void onAdClosed() {
        hear("closed");
    }

    @Override
    public void onAdLeftApplication() {
        hear("left the app");
    }

    @Override
    public void onAdLoaded() {
        hear("loaded");
    }

    @Override
    public void onFailed(ErrorCode errorCode) {
        hear("failed " + errorCode);
    }

    /** Puts the device on a Wi-Fi network, which the ad SDK waits for. */
    public static void goOnline(android.content.Context context) {
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Runs the main thread's work until the host has heard count events, for up to ten seconds; returns the last. */
    public String await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && heard.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return heard.isEmpty() ? "nothing" : heard.get(heard.size() - 1);
    }
}
