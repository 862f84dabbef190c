/*
 * Shows related videos in a RecyclerView, binding each AppCommentItemBean's name and cover into a
 * row. A tap starts XSVideoPlayActivity with that bean's resourceId. Covers load through Glide
 * with a default image as placeholder, and the same default is set directly when a bean has no
 * cover. The list is held by reference, so the caller owns its contents and must notify the
 * adapter after changing it.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.video.XSVideoPlayActivity;
import com.renvavel.fzsw.bean.AppCommentItemBean;

import java.util.List;

/**
 * 视频播放页的相关视频：封面和名称，点击打开该视频的播放页。
 */
public class XSRelativeVideoListAdapter extends RecyclerView.Adapter<XSRelativeVideoListAdapter.ViewHolder> {
    private Context mContext;
    private List<AppCommentItemBean> list;

    public XSRelativeVideoListAdapter(Context mContext, List<AppCommentItemBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xs_relative_video_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so that the click listener below can capture this row's bean. The listener is
        // replaced on every bind, so a reused row opens the video it now shows.
        final AppCommentItemBean bean = list.get(position);
        holder.tvName.setText(bean.getResourceName());
        // A null or empty cover skips Glide and shows the default image directly.
        if (!TextUtils.isEmpty(bean.getResourceCover())) {
            Glide.with(mContext).load(bean.getResourceCover()).placeholder(R.mipmap.icon_re_video_default).into(holder.imgCover);
        } else {
            holder.imgCover.setImageResource(R.mipmap.icon_re_video_default);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XSVideoPlayActivity.start(mContext, bean.getResourceId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCover;
        TextView tvName;

        /**
         * Looks up the cover and name views once per holder, so every later bind reuses them
         * without searching the view tree.
         */
        ViewHolder(View itemView) {
            super(itemView);
            imgCover = (ImageView) itemView.findViewById(R.id.img_relativeVideoCover);
            tvName = (TextView) itemView.findViewById(R.id.tv_relativeVideoName);
        }
    }
}
