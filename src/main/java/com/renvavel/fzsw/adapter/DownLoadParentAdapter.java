/*
 * Lists downloaded publications (GoodsBean) in a RecyclerView, showing each one's name, author and
 * cover. The delete button removes the publication from the database through ShenJiDataManager,
 * then from the list, then refreshes the list. Tapping a row opens DownLoadAlbumDetailsActivity
 * with that bean under "goodsBean".
 */
package com.renvavel.fzsw.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.DownLoadAlbumDetailsActivity;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 下载主界面适配器
 */
public class DownLoadParentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Held by reference; deletions remove items from the caller's list.
     */
    private List<GoodsBean> list;

    public DownLoadParentAdapter(Activity activity, List<GoodsBean> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_down_load_voice, parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;
        final GoodsBean goodsBean = list.get(position);
        if (goodsBean != null) {
            final String name = goodsBean.getName();
            final String author = goodsBean.getAuthor();
            final String coverImg = goodsBean.getCoverImg();
            // An empty name or author leaves the text a recycled holder already had.
            if (!TextUtils.isEmpty(name)) {
                viewHolder.tv_parentName.setText(name);
            }
            if (!TextUtils.isEmpty(author)) {
                viewHolder.tv_parentDes.setText(author);
            }
            // The placeholder is shown while the cover loads.
            Glide.with(activity).load(coverImg).placeholder(R.drawable.bg_def_audio).into(viewHolder.img_cover);

            viewHolder.tv_parentDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除被点击的item
                    ShenJiDataManager.deletePublication(activity, goodsBean);
                    // This is the int overload, so it removes by index. Refreshing the whole list
                    // rebinds every row, which also renews each listener's captured position. For
                    // example, after index 1 of 3 is deleted, the former index 2 is rebound as 1.
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
            //点击查看详情
            viewHolder.rl_downParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看详情
                    Intent intent = new Intent(activity,DownLoadAlbumDetailsActivity.class);
                    // The bean is passed to the detail screen as an Intent extra.
                    intent.putExtra("goodsBean",goodsBean);
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each row's views once, when its holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_cover;
        private TextView tv_parentName;
        private TextView tv_parentDes;
        private TextView tv_playTimes;
        private TextView tv_findRelative;
        private TextView tv_parentDelete;
        private RelativeLayout rl_downParent;

        public ViewHolder(View v) {
            super(v);
            img_cover = v.findViewById(R.id.img_cover);
            tv_parentName = v.findViewById(R.id.tv_parentName);
            tv_parentDes = v.findViewById(R.id.tv_parentDes);
            tv_playTimes = v.findViewById(R.id.tv_playTimes);
            tv_findRelative = v.findViewById(R.id.tv_findRelative);
            tv_parentDelete = v.findViewById(R.id.tv_parentDelete);
            rl_downParent = v.findViewById(R.id.rl_downParent);
        }
    }
}
