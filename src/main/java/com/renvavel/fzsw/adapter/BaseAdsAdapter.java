/*
 * Generic base for multi-type RecyclerView adapters, whose items pick their layout through
 * MultiItemEntity.
 */
package com.renvavel.fzsw.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseAdsAdapter<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {

    public BaseAdsAdapter(List<T> data) {
        super(data);


    }

    /**
     * Binds nothing; subclasses override this to fill rows.
     */
    @Override
    protected void convert(BaseViewHolder helper, T item) {

    }



}
