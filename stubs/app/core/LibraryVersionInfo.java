package app.core;

/** Stand-in for Firebase's platform-info library version (Firebase is not served). */
public abstract class LibraryVersionInfo {

    public abstract String getLibraryName();

    public abstract String getVersion();
}
