/*
 * Lets a caller be asked to begin dragging a given RecyclerView row.
 */
package com.renvavel.fzsw.drag;

import android.support.v7.widget.RecyclerView;

public interface IDragListener {

    /**
     * 开始拖拽
     */
    void startDrag(RecyclerView.ViewHolder holder);

}
