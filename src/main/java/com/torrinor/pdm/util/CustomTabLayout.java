/*
 * Builds a TabLayout whose scrollable tabs take a minimum width from the screen. The constructor
 * reads the display size through up to three queries, divides the width by three and writes the
 * result by reflection.
 */
package com.torrinor.pdm.util;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

import com.google.android.material.tabs.TabLayout;

/**
 * Sets the superclass field scrollableTabMinWidth to one third of the default display's width, measured once at
 * construction.
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        Context mContext = getContext();
        boolean hasMetrics = false;
        int[] size = new int[] {0, 0};// index 0: width, index 1: height
        //get display size
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point mPoint = new Point();
        display.getSize(mPoint);
        size[0] = mPoint.x;
        size[1] = mPoint.y;
        if (size[0]!=0 && size[1]!=0){
            hasMetrics = true;
        }
        // Each later query runs only if the one before left the width or height at zero.
        if (!hasMetrics) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            size[0] = metrics.widthPixels;
            size[1] = metrics.heightPixels;
        }
        if (size[0]!=0 && size[1]!=0){
            hasMetrics = true;
        }
        if (!hasMetrics) {
            // Last fallback; its result is used even if it is still zero, which gives a tabWidth
            // of zero.
            size[0] = display.getWidth();
            size[1] = display.getHeight();
        }

        // Integer division rounds down, so a width of 1080 gives 360 and 1081 also gives 360.
        int tabWidth = size[0]/3;

        // Write a third of the screen width into the superclass's private field.
        try {
            Field D = TabLayout.class.getDeclaredField("scrollableTabMinWidth");
            D.setAccessible(true);
            D.set(this, tabWidth);
        } catch (NoSuchFieldException e) {
            // When the field is missing or inaccessible, a stack trace is printed and the
            // superclass keeps its existing minimum width.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

}
