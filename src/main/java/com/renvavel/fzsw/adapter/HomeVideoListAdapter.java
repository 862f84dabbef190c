/*
 * A ListView adapter that turns AppCommentItemBean items into rows showing a cover, a title and an
 * author line, and that opens a detail page when a row is tapped. getView inflates a row only when
 * no recycled view is given and caches its child views in a ViewHolder stored as the view's tag.
 * On every call it refills that holder from the item at the position. The item's book type string
 * decides both the cover's box, through setCoverSize, and the page a tap opens. A null list makes
 * the adapter report no rows.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.book.XSBookDetailActivity;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.activity.video.XSVideoPlayActivity;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.bumptech.glide.Glide;
import com.wxx.autollayoutibrary.autolayout.AutoRelativeLayout;

import java.util.List;

/**
 * 视频推荐的adapter
 */
public class HomeVideoListAdapter extends BaseAdapter {

    private List<AppCommentItemBean> list;
    private Context mContext;

    public HomeVideoListAdapter(Context context, List<AppCommentItemBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the list view asks for no rows and getView never
        // reads the null list.
        if (list != null) {
            try {
                return list.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null) {
            // The position is not range-checked, so an index outside the list throws from List.get
            // rather than returning null.
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // With a null root, layout attributes set on the row's root element are not applied
            // when it is inflated.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_v_layout, null);
            holder = new ViewHolder();
            holder.rl_videoLayout = convertView.findViewById(R.id.rl_videoLayout);
            holder.img_item_re_video = convertView.findViewById(R.id.img_item_re_video);
            holder.tv_item_re_videoTitle = convertView.findViewById(R.id.tv_item_re_videoTitle);
            holder.tv_item_re_videoPrice = convertView.findViewById(R.id.tv_item_re_videoPrice);
            // The holder rides on the view's tag, so the else branch can cast it back when the
            // list view hands in a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list != null) {
            AppCommentItemBean appCommentItemBean = list.get(position);
            if (appCommentItemBean != null) {
                final String id = appCommentItemBean.getResourceId();
                String cover = appCommentItemBean.getResourceCover();
                String title = appCommentItemBean.getResourceName();
                String author = appCommentItemBean.getResourceAuthor();
                final String type = appCommentItemBean.getBookType();
                // Null fields are skipped, not cleared, so a recycled row keeps the previous
                // item's cover, title or author. A null item leaves the whole row, including its
                // old click listener, unchanged.
                if (cover != null) {
                    // The box is resized before the load starts, so Glide fits the cover into the
                    // size that matches this type.
                    setCoverSize(holder.img_item_re_video, type);
                    Glide.with(mContext).load(cover).placeholder(R.mipmap.icon_re_book_default).into(holder.img_item_re_video);
                }
                if (title != null) {
                    holder.tv_item_re_videoTitle.setText(title);
                }
                if (author != null) {
                    holder.tv_item_re_videoPrice.setText(author);
                }

                // A new listener replaces the old one on each bind, capturing this item's id and
                // type.
                holder.rl_videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calling equals on the literal makes a null type safe: it matches no
                        // branch and falls through to the book page, with the null type passed
                        // along.
                        if ("14".equals(type)) {
                            //前往视频播放页
                            XSVideoPlayActivity.start(mContext, id);
                        } else if ("15".equals(type) || "17".equals(type)) {
                            //前往音频播放页面
                            XSRadioDetailActivity.start(mContext, id);
                        } else {
                            //前往电子书页面
                            XSBookDetailActivity.start(mContext, id, type);
                        }
                    }
                });
            }
        }

        return convertView;
    }

    class ViewHolder {
        AutoRelativeLayout rl_videoLayout;
        ImageView img_item_re_video;
        TextView tv_item_re_videoTitle;
        TextView tv_item_re_videoPrice;
    }

    /**
     * Types "15", "17" and "14" get a square box of book width on each side plus a bottom margin.
     * Every other type gets book width by book height, and its bottomMargin is left as it was, so
     * it keeps any value an earlier bind on the same view set. getDimension returns pixels as a
     * float, and the int cast truncates them.
     */
    private void setCoverSize(ImageView imageView, String type) {
        // The cast needs the image's parent to be a RelativeLayout, or it throws. It runs before
        // the null-context check.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (mContext == null) {
            return;
        }
        if ("15".equals(type) || "17".equals(type)) {

            layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width);
            layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width);
            layoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.book_detail_pager_text_h);
            imageView.setLayoutParams(layoutParams);

        } else if ("14".equals(type)) {

            layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width);
            layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width);
            layoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.book_detail_pager_text_h);
            imageView.setLayoutParams(layoutParams);

        } else {
            layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_width);
            layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.book_detail_book_height);
            imageView.setLayoutParams(layoutParams);
        }
    }

}
