/*
 * Caches the child views of one book or video item so a RecyclerView adapter can bind data to them
 * without repeating view lookups.
 */
package com.renvavel.fzsw.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.wxx.autollayoutibrary.autolayout.AutoRelativeLayout;

public class ViewHolderVideoItem extends RecyclerView.ViewHolder {
    public AutoRelativeLayout rl_book;
    public ImageView img_item_re_book;
    public ImageView iv_goods_detail_book_type_flag;
    public TextView tv_item_re_bookTitle;
    public TextView tv_item_re_bookAuthor;
    public TextView tv_item_re_bookPrice;
    public TextView tv_item_re_bookSubTitle;

    /**
     * Each lookup runs once at construction. The item layout must contain every id, or the
     * matching field stays null. rl_book must be an AutoRelativeLayout, or the cast throws
     * ClassCastException.
     */
    public ViewHolderVideoItem(View itemView) {
        super(itemView);
        rl_book = (AutoRelativeLayout) itemView.findViewById(R.id.rl_book);
        img_item_re_book = (ImageView) itemView.findViewById(R.id.img_item_re_book);
        iv_goods_detail_book_type_flag = (ImageView) itemView.findViewById(R.id.iv_goods_detail_book_type_flag);
        tv_item_re_bookTitle = (TextView) itemView.findViewById(R.id.tv_item_re_bookTitle);
        tv_item_re_bookAuthor = (TextView) itemView.findViewById(R.id.tv_item_re_bookAuthor);
        tv_item_re_bookPrice = (TextView) itemView.findViewById(R.id.tv_item_re_bookPrice);
        tv_item_re_bookSubTitle = (TextView) itemView.findViewById(R.id.tv_item_re_bookSubTitle);
    }
}
