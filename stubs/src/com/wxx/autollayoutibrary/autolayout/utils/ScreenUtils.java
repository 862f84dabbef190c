package com.wxx.autollayoutibrary.autolayout.utils;

import android.content.res.Resources;

/**
 * Stand-in for the screen-adaptation library's size helper: scales a size given on a design
 * 1334 pixels high to this screen's height.
 */
public class ScreenUtils {
    private static final int DESIGN_HEIGHT = 1334;

    public static int getDesignHeightSize(int designSize) {
        return designSize * Resources.getSystem().getDisplayMetrics().heightPixels / DESIGN_HEIGHT;
    }
}
