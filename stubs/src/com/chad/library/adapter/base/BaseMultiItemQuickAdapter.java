/*
 * Keeps only the item rows of the library's adapter: it builds no empty view, footer, load-more
 * row or item animation, and each view type comes straight from the item's getItemType.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the list-adapter helper library's BaseMultiItemQuickAdapter (not served by any
 * registry): a RecyclerView adapter whose rows take the layout of their item type, and whose
 * expandable rows insert their sub-rows below themselves when expanded and take them out when
 * collapsed. It has no header views.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends RecyclerView.Adapter<K> {
    protected List<T> mData;
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    /**
     * Fixed at 0 in this stub, so adapter positions and mData indexes always match; the library
     * returns 1 once a header view has been added.
     */
    public int getHeaderLayoutCount() {
        return 0;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Shows these rows instead of the current ones; null shows none. */
    public void replaceData(Collection<? extends T> data) {
        if (data != mData) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount());
    }

    public boolean isExpandable(T item) {
        return item instanceof IExpandable;
    }

    /** The index of the expandable row holding this item among its sub-rows, or -1. */
    public int getParentPosition(T item) {
        for (int i = mData.indexOf(item) - 1; i >= 0; i--) {
            T row = mData.get(i);
            if (isExpandable(row) && ((IExpandable) row).getSubItems() != null
                    && ((IExpandable) row).getSubItems().contains(item)) {
                return i;
            }
        }
        return -1;
    }

    public int expand(int position) {
        return expand(position, true, true);
    }

    /** Expands the row at this adapter position; returns the count of rows inserted. */
    public int expand(int position, boolean animate, boolean shouldNotify) {
        int index = position - getHeaderLayoutCount();
        if (!isExpandable(getItem(index))) {
            return 0;
        }
        int count = expandAt(index);
        notifyChange(index, count, true, animate, shouldNotify);
        return count;
    }

    /** Expands the row at this adapter position and every expandable row below it. */
    public int expandAll(int position, boolean animate, boolean shouldNotify) {
        int index = position - getHeaderLayoutCount();
        if (!isExpandable(getItem(index))) {
            return 0;
        }
        int count = expandAt(index);
        for (int i = index + 1; i <= index + count; i++) {
            if (isExpandable(mData.get(i))) {
                count += expandAt(i);
            }
        }
        notifyChange(index, count, true, animate, shouldNotify);
        return count;
    }

    public int collapse(int position) {
        int index = position - getHeaderLayoutCount();
        if (!isExpandable(getItem(index))) {
            return 0;
        }
        int count = collapseAt(index);
        notifyChange(index, count, false, true, true);
        return count;
    }

    @SuppressWarnings("unchecked")
    private int expandAt(int index) {
        IExpandable<T> row = (IExpandable<T>) mData.get(index);
        int count = 0;
        if (!row.isExpanded() && row.getSubItems() != null) {
            mData.addAll(index + 1, row.getSubItems());
            count = row.getSubItems().size();
        }
        row.setExpanded(true);
        return count;
    }

    /** Takes out the sub-rows, collapsing those that are expanded too. */
    private int collapseAt(int index) {
        IExpandable<?> row = (IExpandable<?>) mData.get(index);
        int count = 0;
        if (row.isExpanded() && row.getSubItems() != null) {
            for (int i = 0; i < row.getSubItems().size() && index + 1 < mData.size(); i++) {
                if (isExpandable(mData.get(index + 1))) {
                    count += collapseAt(index + 1);
                }
                mData.remove(index + 1);
                count++;
            }
        }
        row.setExpanded(false);
        return count;
    }

    private void notifyChange(int index, int count, boolean inserted, boolean animate, boolean shouldNotify) {
        if (!shouldNotify) {
            return;
        }
        if (!animate) {
            notifyDataSetChanged();
            return;
        }
        int position = index + getHeaderLayoutCount();
        notifyItemChanged(position);
        if (inserted) {
            notifyItemRangeInserted(position + 1, count);
        } else {
            notifyItemRangeRemoved(position + 1, count);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        // Always builds a plain BaseViewHolder and casts it to K, where the library creates an
        // instance of the BaseViewHolder subclass given as K when it can.
        return (K) new BaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(layouts.get(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, mData.get(position));
    }
}
