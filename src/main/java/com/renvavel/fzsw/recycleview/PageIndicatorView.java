package com.renvavel.fzsw.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvavel.fzsw.R;

/**
 * A row of dots, one per page of a PageRecyclerView; the dot of the shown page is selected.
 */
public class PageIndicatorView extends LinearLayout {

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** One dot per page; with fewer than two pages no dot is shown. */
    public void initIndicator(int pageCount) {
        removeAllViews();
        if (pageCount < 2) {
            return;
        }
        int size = DimensionConvert.dip2px(getContext(), 7);
        int margin = DimensionConvert.dip2px(getContext(), 5);
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            dot.setLayoutParams(params);
            dot.setImageResource(R.drawable.indicatot_selector);
            addView(dot);
        }
        setSelectedPage(0);
    }

    public void setSelectedPage(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == page);
        }
    }
}
