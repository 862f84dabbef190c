/*
 * Tracks the horizontal scroll offset itself and turns every scroll stop or fling into a smooth
 * scroll that lands on a whole page. A horizontal GridLayoutManager with rows spans fills each
 * page column by column. The item decoration adds pageMargin beside the first and last column.
 * PageAdapter sizes each cell to fit cols across and maps adapter positions back to reading order.
 * The indicator is only rebuilt in setAdapter, so setIndicator and setPageSize belong before it.
 */
package com.renvavel.fzsw.recycleview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;

/**
 * A horizontally paged grid: each page, as wide as the view, holds rows x cols cells in reading
 * order; a swipe moves one whole page and the indicator shows which page is in view.
 */
public class PageRecyclerView extends RecyclerView {

    /**
     * rows and cols are read live by the decoration, the adapter and the page count; setPageSize
     * keeps both at least 1.
     */
    private int rows = 1;
    private int cols = 1;
    private int pageMargin;
    private PageIndicatorView indicator;
    /**
     * Pixel offset of the viewport from the first page, summed from onScrolled deltas since the
     * last setAdapter.
     */
    private int scrollX;
    /**
     * Index of the page the last snap aimed at; the fling direction steps from it.
     */
    private int currentPage;

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In a horizontal grid the span count is the number of rows, so items fill each column top
        // to bottom before the next column.
        setLayoutManager(new GridLayoutManager(context, rows, HORIZONTAL, false));
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position == NO_POSITION) {
                    return;
                }
                // Column of the item within its page: with rows=2 and cols=3, position 7 is 1
                // within its page, and 1/2 gives column 0.
                int col = position % (rows * cols) / rows;
                // Only the first column gets the left margin and only the last gets the right one,
                // so each page has pageMargin at both edges.
                outRect.set(col == 0 ? pageMargin : 0, 0, col == cols - 1 ? pageMargin : 0, 0);
            }
        });
    }

    public void setIndicator(PageIndicatorView indicator) {
        this.indicator = indicator;
    }

    /**
     * The layout manager is replaced because its span count is fixed at construction; clamping to
     * 1 keeps rows*cols from dividing by zero.
     */
    public void setPageSize(int rows, int cols) {
        this.rows = Math.max(1, rows);
        this.cols = Math.max(1, cols);
        setLayoutManager(new GridLayoutManager(getContext(), this.rows, HORIZONTAL, false));
    }

    /** Space kept at the left and right edge of every page, in pixels. */
    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // The tracked offset and page restart at zero for the new data.
        scrollX = 0;
        currentPage = 0;
        if (indicator != null) {
            indicator.initIndicator(getPageCount());
        }
    }

    private int getPageCount() {
        // Integer division drops a partial page, but PageAdapter pads to whole pages: 7 items at
        // 2x3 become 12, which is 2 pages.
        return getAdapter() == null ? 0 : getAdapter().getItemCount() / (rows * cols);
    }

    private int getPageWidth() {
        // Before layout these widths are 0, so the view's own width and then the screen width are
        // the fallbacks.
        int width = getLayoutManager() == null ? 0 : getLayoutManager().getWidth();
        if (width <= 0) {
            width = getWidth();
        }
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrollX += dx;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            // Snaps to the nearest page when scrolling stops: scrollX 1300 with width 1080 rounds
            // 1.2 to page 1, scrolling by -220. When that scroll ends dx is 0, so the snapping
            // stops.
            scrollToPage(Math.round((float) scrollX / getPageWidth()));
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        int page = currentPage;
        // A slow fling snaps to the nearest page; a fast one moves exactly one page from
        // currentPage, forward for positive velocity.
        if (Math.abs(velocityX) < ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
            page = Math.round((float) scrollX / getPageWidth());
        } else {
            page += velocityX > 0 ? 1 : -1;
        }
        // The built-in fling never runs; the result tells whether a page scroll was started.
        return scrollToPage(page);
    }

    /** Scrolls smoothly to the page; returns whether a scroll was started. */
    private boolean scrollToPage(int page) {
        // Clamps into range; with no pages, min gives -1 and max lifts it to 0.
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        if (page != currentPage) {
            currentPage = page;
            if (indicator != null) {
                indicator.setSelectedPage(page);
            }
        }
        // Distance from the tracked offset to the page's start, e.g. page 2 at width 1080 from
        // scrollX 2000 is 160.
        int dx = page * getPageWidth() - scrollX;
        if (dx != 0) {
            smoothScrollBy(dx, 0);
        }
        return dx != 0;
    }

    /**
     * PageAdapter hands view creation, binding and clicks to this; positions passed in are data
     * indexes, not adapter positions.
     */
    public interface CallBack {
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

        void onItemClickListener(View view, int position);

        void onItemLongClickListener(View view, int position);
    }

    /**
     * Lays the data out page by page. The count is padded to whole pages; padding cells stay
     * invisible. Positions handed to the CallBack are indexes into the data list.
     */
    public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<?> data;
        private CallBack callBack;

        public PageAdapter(List<?> data, CallBack callBack) {
            this.data = data;
            this.callBack = callBack;
        }

        @Override
        public int getItemCount() {
            int perPage = rows * cols;
            int size = data == null ? 0 : data.size();
            // Rounds up to whole pages: 7 items at 6 per page give (7+5)/6*6 = 12; null or empty
            // data gives 0.
            return (size + perPage - 1) / perPage * perPage;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = callBack.onCreateViewHolder(parent, viewType);
            // Each cell takes an equal share of the page minus both margins: width 1080, margin
            // 30, cols 4 gives 255.
            int width = (getPageWidth() - 2 * pageMargin) / cols;
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // A view without layout params gets RecyclerView params with wrap-content height; only
            // the width is forced.
            if (params == null) {
                params = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.width = width;
            holder.itemView.setLayoutParams(params);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int perPage = rows * cols;
            int inPage = position % perPage;
            // Turns the column-first adapter position into the row-major data index: rows=2,
            // cols=3, position 7 has inPage 1, giving 6 + 1*3 + 0 = 9.
            final int index = position / perPage * perPage + inPage % rows * cols + inPage / rows;
            // Padding cells are hidden and lose their listeners, because holders are recycled
            // between real and padding positions.
            if (index >= data.size()) {
                holder.itemView.setVisibility(INVISIBLE);
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
                return;
            }
            // Recycled holders may have been hidden as padding, so visibility is restored here.
            holder.itemView.setVisibility(VISIBLE);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onItemClickListener(v, index);
                }
            });
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callBack.onItemLongClickListener(v, index);
                    // Returning true consumes the long press, so a click does not follow it.
                    return true;
                }
            });
            callBack.onBindViewHolder(holder, index);
        }
    }
}
