package adsupport;

import com.google.firebase.crashlytics.internal.settings.DefaultSettingsJsonTransform;

/**
 * Stand-in for Crashlytics' version-3 settings transform (mode 6), which is also its current-time
 * provider (Crashlytics is not served).
 */
public class SettingsParser extends DefaultSettingsJsonTransform<Object> {

    public SettingsParser(int mode) {
        super(mode);
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
