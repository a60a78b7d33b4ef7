package app.mraid;

/** What an ad overlay's close button and back key tell before the overlay goes. */
public interface AdEventSink {
    void close();
}
