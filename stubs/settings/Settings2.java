package settings;

/** Stand-in for Crashlytics' settings model (Crashlytics is not served). */
public class Settings2 {

    public final int settingsVersion;
    public final int cacheDurationSeconds;
    public final long expiresAtMillis;
    public final boolean collectReports;

    public Settings2(int settingsVersion, int cacheDurationSeconds, long expiresAtMillis, boolean collectReports) {
        this.settingsVersion = settingsVersion;
        this.cacheDurationSeconds = cacheDurationSeconds;
        this.expiresAtMillis = expiresAtMillis;
        this.collectReports = collectReports;
    }
}
