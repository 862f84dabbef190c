/*
 * Backs an AdapterView with related-product entries from AppCommentItemBean. getView reuses a
 * convertView when one is given, keeping its view lookups in a ViewHolder stored as the tag. It
 * then sizes the cover for the item's book type, loads the cover through Glide and sets the title.
 * The price view is always hidden.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品相关推荐
 */
public class RelativeGoodsListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced in the constructor by the caller's list, which getCount and getView then read
     * directly.
     */
    private List<AppCommentItemBean> list=new ArrayList<AppCommentItemBean>();

    public RelativeGoodsListAdapter(Context mContext, List<AppCommentItemBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle: inflate one and cache its child
        // views in a holder on the tag. Otherwise reuse the holder that the tag already carries.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_v_layout, null);
            //创建一个ViewHolder
            holder = new ViewHolder();
            //缓存
            convertView.setTag(holder);
            //初始化控件
            holder.img_item_re_video = (ImageView) convertView.findViewById(R.id.img_item_re_video);
            holder.tv_item_re_videoTitle = (TextView) convertView.findViewById(R.id.tv_item_re_videoTitle);
            holder.tv_item_re_videoPrice = (TextView) convertView.findViewById(R.id.tv_item_re_videoPrice);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String resourceName = list.get(position).getResourceName();
        String resourceCover = list.get(position).getResourceCover();
        String bookType=list.get(position).getBookType();

        // The cover is sized for its type and loaded when a cover URL exists; with an empty URL a
        // recycled row shows the default cover, and with an empty name no title.
        setCoverSize(holder.img_item_re_video,bookType);
        if (!TextUtils.isEmpty(resourceCover)) {
            Glide.with(mContext).load(resourceCover).placeholder(R.mipmap.icon_re_book_default).into(holder.img_item_re_video);
        } else {
            Glide.clear(holder.img_item_re_video);
            holder.img_item_re_video.setImageResource(R.mipmap.icon_re_book_default);
        }
        if (!TextUtils.isEmpty(resourceName)) {
            holder.tv_item_re_videoTitle.setText(resourceName);
        } else {
            holder.tv_item_re_videoTitle.setText("");
        }

        // Hidden on every bind, so neither new nor recycled rows ever show a price.
        holder.tv_item_re_videoPrice.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * 设置图书封面的宽高
     */
    private void setCoverSize(ImageView img, String bookType) {
        // The cast requires the cover's parent in the layout to be a RelativeLayout; any other
        // parent throws ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
        // With no context, the cover keeps whatever size it already had.
        if (null != mContext) {
            // Audio and video covers become squares of the small width, and every other type gets
            // the book width by the book height. getDimension returns a float in pixels, which the
            // int cast truncates, e.g. 90.6 becomes 90.
            if ("15".equals(bookType) || "14".equals(bookType) || "17".equals(bookType)) {//音频、视频
                params.width = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width_xs);
                params.height = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width_xs);
                img.setLayoutParams(params);
            } else {
                params.width = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width);
                params.height = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_height);
                img.setLayoutParams(params);
            }
        }

    }

    class ViewHolder {
        ImageView img_item_re_video;
        TextView tv_item_re_videoTitle;
        TextView tv_item_re_videoPrice;
    }
}
