package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * Stand-in for the list-adapter helper library's IExpandable (not served by any registry):
 * a row with sub-rows that it shows below itself while expanded.
 */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();
}
