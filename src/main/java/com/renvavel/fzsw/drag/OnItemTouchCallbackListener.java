/*
 * Receives adapter positions of dragged and swiped list items from TouchCallback.
 */
package com.renvavel.fzsw.drag;

public interface OnItemTouchCallbackListener {

    /**
     * 当Item被拖动的时候回调
     */
    boolean onMove(int srcPosition, int targetPosition);

    /**
     * 当Item被划动
     */
    void onSwiped(int position);
}
