/*
 * Lists the downloaded items of one album in a RecyclerView, one CataLogBean per row. Each bind
 * fills the name, summary, playing time, size and cover. Tapping a row opens XSRadioPlayActivity
 * in local mode with the whole list and the tapped position, so playback can move through the
 * album's items.
 */
package com.renvavel.fzsw.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.radio.XSRadioPlayActivity;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.util.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 下载详情适配器
 */
public class DownLoadDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Held by reference; the whole list is also passed to the player as the "cataList" extra.
     */
    private ArrayList<CataLogBean> list;

    public DownLoadDetailListAdapter(Activity activity, ArrayList<CataLogBean> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the RecyclerView's layout
        // params; the RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_down_load_album, parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;
        final CataLogBean cataLogBean = list.get(position);
        // A null item skips binding, so its row keeps whatever a recycled holder last showed.
        if (cataLogBean != null) {
            final String resourceName = cataLogBean.getResourceName();
            final String resourceSummary = cataLogBean.getResourceSummary();
            final long fileSize = cataLogBean.getFileSize();
            final String timeLine = cataLogBean.getTimeLine();//播放时长
            final String resourceCover = cataLogBean.getResourceCover();
            final String bookId = cataLogBean.getBookId();
            // Empty text fields clear the label, so a reused row shows nothing of its last item.
            if (!StringUtils.isEmpty(resourceName)) {
                viewHolder.tv_albumName.setText(resourceName);
            } else {
                viewHolder.tv_albumName.setText("");
            }
            if (!StringUtils.isEmpty(resourceSummary)) {
                viewHolder.tv_albumAuthor.setText(resourceSummary);
            } else {
                viewHolder.tv_albumAuthor.setText("");
            }
            if (!StringUtils.isEmpty(timeLine)) {
                viewHolder.tv_albumTime.setText(timeLine);
            } else {
                viewHolder.tv_albumTime.setText("");
            }
            // The size is shown as the raw long with no unit; for example, 1048576 is displayed as
            // "1048576".
            viewHolder.tv_albumSize.setText(String.valueOf(fileSize));
            // The placeholder is shown while the cover loads.
            Glide.with(activity).load(resourceCover).placeholder(R.drawable.bg_def_audio).into(viewHolder.img_albumCover);

            viewHolder.img_albumDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            //相关
            viewHolder.tv_albumRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            viewHolder.ll_album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player gets the album id as "parentId", the tapped index into
                    // "cataList", and "isLocal" set to true.
                    Intent intent = new Intent(activity, XSRadioPlayActivity.class);
                    intent.putExtra("parentId", bookId);
                    intent.putExtra("position", position);
                    // ArrayList selects the Serializable putExtra overload, so the whole list is
                    // serialized into the Intent.
                    intent.putExtra("cataList", list);
                    intent.putExtra("isLocal", true);
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Fails if the list passed to the constructor was null.
        return list.size();
    }

    /**
     * Looks up each row's views once, when its holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_albumCover;
        private TextView tv_albumName;
        private TextView tv_albumAuthor;
        private TextView tv_albumSize;
        //播放时长
        private TextView tv_albumTime;
        private TextView tv_albumRelative;
        private ImageView img_albumDelete;
        private LinearLayout ll_album;

        public ViewHolder(View v) {
            super(v);
            img_albumCover = v.findViewById(R.id.img_albumCover);
            tv_albumName = v.findViewById(R.id.tv_albumName);
            tv_albumAuthor = v.findViewById(R.id.tv_albumAuthor);
            tv_albumSize = v.findViewById(R.id.tv_albumSize);
            tv_albumTime = v.findViewById(R.id.tv_albumTime);
            tv_albumRelative = v.findViewById(R.id.tv_albumRelative);
            img_albumDelete = v.findViewById(R.id.img_albumDelete);
            ll_album = v.findViewById(R.id.ll_album);
        }
    }
}
