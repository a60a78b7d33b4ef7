package app.mraid;

/** What serves the MRAID calls of an ad page. */
public interface MraidCallbacks {
}
