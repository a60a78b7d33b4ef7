package com.google.firebase.crashlytics.internal.settings;

/** Stand-in for Crashlytics' settings model (Crashlytics is not served). */
public class Settings {

    public final int settingsVersion;
    public final int cacheDurationSeconds;
    public final long expiresAtMillis;
    public final boolean collectReports;

    public Settings(int settingsVersion, int cacheDurationSeconds, long expiresAtMillis, boolean collectReports) {
        this.settingsVersion = settingsVersion;
        this.cacheDurationSeconds = cacheDurationSeconds;
        this.expiresAtMillis = expiresAtMillis;
        this.collectReports = collectReports;
    }
}
