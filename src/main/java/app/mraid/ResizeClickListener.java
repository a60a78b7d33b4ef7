/*
 * Close-button listener for a resized ad: if the chrome client removes a custom view, the click
 * only does that; otherwise it closes the ad controller and dismisses the popup.
 */
package app.mraid;

import android.view.View;

import ad.logging.ErrorLogger;

public class ResizeClickListener implements View.OnClickListener{

    public final AdWebChromeClient dialog;
    public final AdEventSink controller;
    public final DismissibleDialog popup;

    public ResizeClickListener(AdWebChromeClient dialog, AdEventSink controller,  DismissibleDialog popup) {

        this.dialog = dialog;
        this.controller = controller;
        this.popup = popup;

    }

    @Override
    public void onClick(View v) {

        try {

            // A null client counts as having nothing to remove.
            if (this.dialog == null || !this.dialog.removeCustomView()){
                this.controller.close();
                popup.dismiss();
            }


        } catch (Exception e) {
            ErrorLogger.log(e,new StringBuilder("ADFDialogF->showResizedADFDialog->onClick: "));
        }
    }

}
