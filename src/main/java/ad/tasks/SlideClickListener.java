/*
 * Handles a tap on a slide banner. Nothing happens unless the target takes clicks; otherwise the
 * click is reported before the action URL opens, and an ad without a URL is reported but opens
 * nothing.
 */
package ad.tasks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ad.model.AdResponse;
import ad.support.ErrorReporter;
import app.mraid.AdHandler;
import click.ClickTarget;

/** A click on a banner: reported through the target, then the ad's target page opens outside the app. */
public class SlideClickListener implements View.OnClickListener {

    public final ClickTarget target;
    public final AdHandler handler;

    public SlideClickListener(ClickTarget target, AdHandler handler) {
        this.target = target;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        if (!target.isClickable()) return;
        target.onClick();
        AdResponse response = target.getResponse();
        if (response.actionUrl == null) return;
        try {
            // A failure to start the viewer, such as no app for the link, is reported instead of
            // thrown.
            target.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.actionUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
