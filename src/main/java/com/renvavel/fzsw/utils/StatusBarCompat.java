package com.renvavel.fzsw.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes of the system bars.
 */
public class StatusBarCompat {

    /** The status bar's height in pixels, 0 where the system names none. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
