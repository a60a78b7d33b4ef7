package com.google.firebase.crashlytics.internal.settings;

import org.json.JSONException;
import org.json.JSONObject;

import adsupport.SettingsParser;

/**
 * Stand-in for Crashlytics' settings transforms (Crashlytics is not served): mode 8 is the
 * default layout, mode 6 the version-3 layout. Both read the same keys here.
 */
public class DefaultSettingsJsonTransform<T> {

    public final int mode;

    public DefaultSettingsJsonTransform(int mode) {
        this.mode = mode;
    }

    public Settings parse(SettingsParser clock, JSONObject json) throws JSONException {
        int cacheDuration = json.optInt("cache_duration", 3600);
        JSONObject features = json.optJSONObject("features");
        return new Settings(json.getInt("settings_version"), cacheDuration,
                clock.getCurrentTimeMillis() + cacheDuration * 1000L,
                features == null || features.optBoolean("collect_reports", true));
    }
}
