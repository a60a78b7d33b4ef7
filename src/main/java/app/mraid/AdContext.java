package app.mraid;

/** The view an ad's elements are drawn in. */
public interface AdContext {
}
