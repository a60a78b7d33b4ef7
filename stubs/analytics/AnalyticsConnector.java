package analytics;

import android.os.Bundle;

/** Stand-in for Firebase's analytics connector (Firebase is not served). */
public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);
}
