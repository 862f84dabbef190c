package com.chad.library.adapter.base.entity;

/**
 * Stand-in for the list-adapter helper library's MultiItemEntity (not served by any registry):
 * a row that says which of the adapter's item types it is.
 */
public interface MultiItemEntity {
    int getItemType();
}
