/*
 * Shows AppCommentItemBean themes in a list with an icon, a title and a summary, reusing row views
 * through a holder stored in each view's tag. The icon URL, not the cover, supplies the picture.
 * The first three positions give the title fixed colours of their own.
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
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class HomeThemeListAdapter extends BaseAdapter {

    private Context mContext;

    private List<AppCommentItemBean> list = new ArrayList<>();

    public HomeThemeListAdapter(Context contextActivity, List<AppCommentItemBean> carousels) {
        this.mContext = contextActivity;
        this.list = carousels;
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

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_theme_layout, null);
            holder = new ViewHolder();
            holder.img_themeIcon = convertView.findViewById(R.id.img_themeIcon);
            holder.tv_themeTitle = convertView.findViewById(R.id.tv_themeTitle);
            holder.tv_themeDes = convertView.findViewById(R.id.tv_themeDes);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips binding, so the recycled view keeps its previous icon, texts and
        // colour.
        AppCommentItemBean carouselBook = list.get(position);

        if (carouselBook != null) {
            String resourceCover = carouselBook.getResourceCover();
            String resourceIcon = carouselBook.getResourceIcon();
            String resourceName = carouselBook.getResourceName();
            String resourceSummary = carouselBook.getResourceSummary();
            // With no icon URL, Glide.clear cancels any load still pending on this reused
            // ImageView before the default image is set, so a late result from the view's previous
            // item cannot replace it.
            if (resourceIcon != null) {
                Glide.with(mContext).load(resourceIcon).placeholder(R.mipmap.icon_re_book_default).into(holder.img_themeIcon);
            } else {
                Glide.clear(holder.img_themeIcon);
                holder.img_themeIcon.setImageResource(R.mipmap.icon_re_book_default);
            }
            // These are null checks only, so an empty string still overwrites the title or
            // description.
            if(resourceName!=null){
                holder.tv_themeTitle.setText(resourceName);
            }
            if(resourceSummary!=null){
                holder.tv_themeDes.setText(resourceSummary);
            }
            // Positions 0, 1 and 2 each get a set title colour; from position 3 on no colour is
            // written, so the title keeps whatever colour the reused view last had, or the
            // layout's colour for a newly inflated one.
            if(position==0){
                holder.tv_themeTitle.setTextColor(mContext.getResources().getColor(R.color.viewfinder_laser));
            }else if(position==1){
                holder.tv_themeTitle.setTextColor(mContext.getResources().getColor(R.color.text_pay_price));
            }else if(position==2){
                holder.tv_themeTitle.setTextColor(mContext.getResources().getColor(R.color.blue));
            }
        }

        return convertView;
    }

    class ViewHolder {
        ImageView img_themeIcon;
        TextView tv_themeTitle;
        TextView tv_themeDes;
    }
}
