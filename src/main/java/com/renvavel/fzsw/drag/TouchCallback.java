/*
 * Turns ItemTouchHelper gestures into list callbacks. getMovementFlags picks the allowed drag and
 * swipe directions from the RecyclerView's layout manager, and onMove and onSwiped pass adapter
 * positions to an OnItemTouchCallbackListener. Two flags, set from outside, decide whether
 * long-press drag and swipe gestures start.
 */
package com.renvavel.fzsw.drag;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class TouchCallback extends ItemTouchHelper.Callback {

    /**
     * Optional; when null, moves are refused and swipes are not reported.
     */
    private OnItemTouchCallbackListener callbackListener;

    /**
     * Both default to false, so neither long-press drag nor swipe starts until the setters enable
     * them.
     */
    private boolean isEnableDrag;
    private boolean isEnableSwipe;

    public TouchCallback(OnItemTouchCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //在 该回调方法中设置拖拽和滑动的方向
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Grid is tested first because GridLayoutManager extends LinearLayoutManager; in the other
        // order, grids would get the single-axis linear flags. Grids drag in all four directions
        // and never swipe.
        if (manager instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP
                    | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT
                    | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else if (manager instanceof LinearLayoutManager) {
            final int linearOrientation = ((LinearLayoutManager) manager).getOrientation();
            int dragFlags = 0;
            int swipeFlags = 0;
            // Swipe runs across the drag axis: a vertical list drags up and down and swipes left
            // and right, and a horizontal list does the reverse.
            if (linearOrientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else if (linearOrientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        // Any other layout manager gets no flags, so its items can be neither dragged nor swiped.
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The listener gets whatever getAdapterPosition returns, which is RecyclerView.NO_POSITION
        // (-1) when the holder's position is not yet known to the adapter.
        if (callbackListener != null) {
            //回调该方法告知适配器刷新界面
            return callbackListener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        }

        // Without a listener nothing moves. The listener's true (it moved the data and notified the
        // adapter) lets ItemTouchHelper call onMoved, which keeps the dragged row in view.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (callbackListener != null) {
            //回调该方法，从界面移除数据
            callbackListener.onSwiped(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        //是否允许长按启动拖动
        return isEnableDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        //是否允许滑动
        return isEnableSwipe;
    }

    /**
     * 是否允许拖动
     */
    public void setEnableDrag(boolean enableDrag) {
        // Read through isLongPressDragEnabled when a long press is handled, so a change applies
        // from the next gesture.
        isEnableDrag = enableDrag;
    }

    /**
     * 是否允许滑动
     */
    public void setEnableSwipe(boolean enableSwipe) {
        isEnableSwipe = enableSwipe;
    }
}
