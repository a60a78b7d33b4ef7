package analytics;

import android.os.Bundle;

/** Stand-in for Crashlytics' analytics event receiver (Crashlytics is not served). */
public interface AnalyticsEventListener {
    void onEvent(String name, Bundle params);
}
