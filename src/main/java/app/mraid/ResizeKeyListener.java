/*
 * Handles the back key while an ad is resized, undoing one layer per press: first a custom view
 * held by the chrome client, then back handling inside an AdTimer content view, and only then
 * closing the ad controller.
 */
package app.mraid;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import ad.logging.ErrorLogger;

/**
 * Intercept the back key during resize
 */
public class ResizeKeyListener implements View.OnKeyListener {

    public final AdWebChromeClient dialog;
    public final ImageButton closeButton;
    public final View contentView;
    public final AdEventSink controller;

    public ResizeKeyListener(AdWebChromeClient dialog, final ImageButton closeButton, View contentView, AdEventSink controller) {

        this.dialog = dialog;
        this.closeButton = closeButton;
        this.contentView = contentView;
        this.controller = controller;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key release is acted on, so one press acts once; the key-down event falls
        // through and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

            try {

                // Once the dialog has closed a custom view, the key is consumed and the close button
                // is raised above the content.
                if (this.dialog != null && this.dialog.removeCustomView()) {
                    closeButton.bringToFront();
                    return true;
                }

                if (this.contentView instanceof AdTimer) {
                    if (((AdTimer) this.contentView).handleBack()) {
                        // Raising the close button again puts it above the content, as in the
                        // custom view case.
                        closeButton.bringToFront();
                        return true;
                    }
                }

                controller.close();

            } catch (Exception e) {

                ErrorLogger.log(e, new StringBuilder("ADFDialogF->showResizedADFDialog->onKey: "));

            }
        }
        // Returning false even after closing leaves the event unconsumed.
        return false;
    }
}
