package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads banner view (the SDK is not served). It loads nothing: a
 * request shows a plain placeholder where the banner would be.
 */
public class AdView extends FrameLayout {

    /** The last request given to {@link #loadAd(AdRequest)}, null until one arrives. */
    public AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the placeholder. */
    public void loadAd(AdRequest adRequest) {
        request = adRequest;
        if (getChildCount() == 0) {
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setTextColor(Color.WHITE);
            placeholder.setBackgroundColor(Color.DKGRAY);
            placeholder.setGravity(Gravity.CENTER);
            float density = getResources().getDisplayMetrics().density;
            addView(placeholder, new LayoutParams((int) (320 * density), (int) (50 * density)));
        }
    }
}
