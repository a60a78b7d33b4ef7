package events;

import android.os.Bundle;

/** Stand-in for Crashlytics' analytics event logger (Crashlytics is not served). */
public interface ConfigurationSource {
    void logEvent(String name, Bundle params);
}
