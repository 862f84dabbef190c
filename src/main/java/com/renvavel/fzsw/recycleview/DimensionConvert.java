/*
 * Converts density-independent pixels to whole screen pixels for the current display.
 */
package com.renvavel.fzsw.recycleview;

import android.content.Context;

/**
 * dp to pixels.
 */
public class DimensionConvert {

    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 7dp at density 1.5 is 10.5,
        // which becomes 11.
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
