package app.mraid;

/** The owner of an ad overlay, told when the overlay is gone. */
public interface AdDialog {
    void onDialogDismissed();
}
