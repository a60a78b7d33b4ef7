/*
 * Static helpers for progress views: a translucent circle drawable, a ProgressBar preset for a
 * RelativeLayout, and a background setter.
 */
package ad.support;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

@SuppressLint({ "InlinedApi" })
public class ProgressBarFactory
{
    // Oval filled with white at alpha 127 of 255, about half opaque, with 5 px padding on each
    // side.
    public static Drawable createCircleDrawable() {
        final ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(Color.argb(127, 255, 255, 255));
        shapeDrawable.setPadding(5, 5, 5, 5);
        return shapeDrawable;
    }
    
    @TargetApi(8)
    public static ProgressBar createProgressBar(final Context context, final int style) {
        final ProgressBar progressBar = new ProgressBar(context, null, style);
        RelativeLayout.LayoutParams layoutParams;
        // This one style gets a full-width bar (MATCH_PARENT by WRAP_CONTENT); any other style is
        // wrap-sized and centred via rule 13, CENTER_IN_PARENT.
        if (style == 16842872) {
            layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        }
        else {
            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(13);
        }
        layoutParams.setMargins(0, 0, 0, 0);
        progressBar.setPadding(0, 0, 0, 0);
        progressBar.setLayoutParams(layoutParams);
        // Starts INVISIBLE, keeping its layout space, at progress 0 of 100.
        progressBar.setVisibility(4);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        return progressBar;
    }
    
    @TargetApi(16)
    public static void setBackground(final Context context, final View view, final Object background) {
        view.setBackground((Drawable)background);
    }
}
