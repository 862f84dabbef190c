/*
 * Fills a ListView of top-level categories, each row showing a Glide-loaded cover and the category
 * name, with rows reused through a ViewHolder kept in the view tag.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.CateBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CateListAdapter extends BaseAdapter {
    private Context mContext ;
    /**
     * Replaced by the constructor's list; the adapter reads the caller's list directly.
     */
    private List<CateBean> list = new ArrayList<>() ;
    public CateListAdapter(Context mContext, List<CateBean> list) {
        this.mContext =mContext ;
        this.list = list ;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null ;
        if(convertView==null){
            // Rows use item_cate_first_layout, and the holder's views are looked up only here,
            // once per new row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cate_first_layout,null) ;
            viewHolder = new ViewHolder() ;
            viewHolder.img_cateImage = convertView.findViewById(R.id.img_cateImage) ;
            viewHolder.tv_cateName = convertView.findViewById(R.id.tv_cateName) ;
            viewHolder.tv_cateListNum = convertView.findViewById(R.id.tv_cateListNum) ;
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag() ;
        }
        String name = list.get(position).getResourceName() ;
        String icon = list.get(position).getResourceCover();
        // Image and name are both written on every bind, so reused rows show the current entry;
        // Glide cancels any earlier load aimed at the same ImageView.
        Glide.with(mContext).load(icon).into(viewHolder.img_cateImage);
        viewHolder.tv_cateName.setText(name);


        return convertView;
    }

    class ViewHolder {
        TextView tv_cateName ;//分类名称
        TextView tv_cateListNum ;//分类数量
        ImageView img_cateImage ;//图片
    }

}
