package com.renvavel.fzsw.recycleview;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Hears a pull to refresh on a SwipeToLoadLayout.
 */
public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
}
