package config;

/** Stand-in for Google Play services' flag-loading function (not served). */
public interface ValueLoader {
    Object load();
}
