package app.mraid;

/** A view whose content an overlay borrows and gives back when dismissed. */
public interface ResizableView {
    void onDialogDismissed();
}
