/*
 * Paints a rectangle filled with a top-to-bottom gradient from the AdElement's start colour to its
 * end colour. A fresh GradientDrawable is built on every draw; alpha and colour filters are
 * ignored and opacity is always reported as translucent.
 */
package app.mraid;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import ad.model.AdElement;

public class GradientBackgroundDrawable extends Drawable {
    public final AdElement style;

    public GradientBackgroundDrawable(AdContext adContext, AdElement style) {
        super();
        this.style = style;
    }

    @Override
    public void draw(Canvas canvas) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{style.gradientStartColor, style.gradientEndColor});
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The position comes from style.bounds, not from this drawable's own bounds, so setBounds
        // on this drawable does not move the gradient.
        drawable.setBounds(new Rect(style.bounds.left, style.bounds.top, style.bounds.right, style.bounds.bottom));
        drawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
