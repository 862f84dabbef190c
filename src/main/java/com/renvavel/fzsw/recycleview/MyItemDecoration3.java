package com.renvavel.fzsw.recycleview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 10dp gap under each card of a list.
 */
public class MyItemDecoration3 extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, DimensionConvert.dip2px(parent.getContext(), 10));
    }
}
