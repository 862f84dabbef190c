/*
 * Reserves one pixel below every child and fills that strip with a light grey rectangle. The strip
 * is inset by the list's left and right padding.
 */
package com.renvavel.fzsw.recycleview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel grey line under each row of a list.
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * One Paint is shared by every onDraw call; its colour is set once in the constructor.
     */
    private final Paint paint = new Paint();

    public MyItemDecoration() {
        paint.setColor(Color.parseColor("#EEEEEE"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so the strip that onDraw paints exists below every item.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rectangle covers exactly the one-pixel gap reserved in getItemOffsets, from
            // child.getBottom() to one pixel below it.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + 1, paint);
        }
    }
}
