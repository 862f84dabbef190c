package com.mcxtzhang.swipemenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the swipe-to-reveal menu row (not served by any registry): its children stand
 * side by side, content first and the menu after it, always shown, so the swipe settings have
 * nothing to change.
 */
public class SwipeMenuLayout extends LinearLayout {

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuLayout setIos(boolean ios) {
        return this;
    }

    public SwipeMenuLayout setLeftSwipe(boolean leftSwipe) {
        return this;
    }

    public SwipeMenuLayout setSwipeEnable(boolean swipeEnable) {
        return this;
    }
}
