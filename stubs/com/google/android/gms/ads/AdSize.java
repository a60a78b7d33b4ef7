package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdSize: width, height and their text. */
public class AdSize {

    public final int width;
    public final int height;
    public final String text;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
        text = width + "x" + height;
    }
}
