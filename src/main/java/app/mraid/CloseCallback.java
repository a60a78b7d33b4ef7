package app.mraid;

/** Called last when an ad overlay has closed. */
public interface CloseCallback {
    void onClose();
}
