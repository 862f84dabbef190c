/*
 * Wraps ItemTouchHelper around a TouchCallback and keeps its own reference to that same callback.
 * That reference lets drag and swipe be switched on or off later, and a drag can also be started
 * from code.
 */
package com.renvavel.fzsw.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * <pre>
 *     desc   : 拖拽帮助类
 * </pre>
 */
public class ListTouchHelper extends ItemTouchHelper {

    private TouchCallback callback;

    public ListTouchHelper(TouchCallback callback) {
        super(callback);
        this.callback = callback;
    }

    /**
     * 从外部手动触发拖动
     */
    @Override
    public void startDrag(RecyclerView.ViewHolder holder) {
        super.startDrag(holder);
    }

    /**
     * 是否允许拖动
     */
    public void setEnableDrag(boolean enableDrag) {
        callback.setEnableDrag(enableDrag);
    }

    /**
     * 是否允许滑动
     */
    public void setEnableSwipe(boolean enableSwipe) {
        callback.setEnableSwipe(enableSwipe);
    }
}
