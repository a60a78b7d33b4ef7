package app.core;

/** Stand-in for Firebase's user-agent publisher (Firebase is not served). */
public interface AppSettings {
    String getUserAgent();
}
