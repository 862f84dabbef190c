/*
 * Lists ColumnBean channels in a RecyclerView as large image banners, each opening
 * ChannelListActivity for its column when tapped. onCreateViewHolder inflates the banner row and
 * the holder caches its child views once. onBindViewHolder fills in the title and image, hides the
 * "more" label and the recommendation block that the layout also holds, and sets the click. The
 * intent carries the icon URL, the name and the column id as strings under the keys "image",
 * "name" and "id".
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.main.ChannelListActivity;
import com.renvavel.fzsw.bean.ColumnBean;
import com.renvavel.fzsw.util.StringUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class FindParentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ColumnBean> list;
    private Context context;

    public FindParentListAdapter(Context context, List<ColumnBean> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false lets the row's layout params be
        // resolved for the RecyclerView while leaving attachment to the RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_big_img_banner_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ColumnBean columnBean = list.get(position);
        // A null bean skips binding entirely, so a recycled holder keeps its earlier content and
        // its earlier click listener.
        if (columnBean != null) {
            final String title = columnBean.getColName();
            final String iconURL = columnBean.getIcon();

            // Empty title or icon values skip the write, so a reused holder can still show the
            // previous column's text or image.
            if (!StringUtils.isEmpty(title)) {
                viewHolder.tv_channel_title.setText(title);
            }
            if (!StringUtils.isEmpty(iconURL)) {
                // Glide shows the default head drawable until the banner image has loaded.
                Glide.with(context).load(iconURL).placeholder(R.drawable.ic_member_head_def).into(viewHolder.img_big_recommend);
            }
            viewHolder.tv_channel_title_more.setVisibility(View.INVISIBLE);
            viewHolder.layout_bookRecommend.setVisibility(View.GONE);
            // The listener captures this item's title, icon and bean, and each bind replaces the
            // holder's previous listener with one for the current position.
            viewHolder.ll_big_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ChannelListActivity.class);
                    intent.putExtra("image", iconURL);
                    intent.putExtra("name", title);
                    // Prepending an empty string turns the column id into a String, e.g. id 7
                    // becomes "7", so the receiving activity gets a string extra.
                    intent.putExtra("id", "" + columnBean.getColId());
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_big_img;
        private TextView tv_channel_title_more;
        private TextView tv_channel_title;
        private TextView tv_channel_subtitle;
        private ImageView img_big_recommend;
        private RelativeLayout layout_bookRecommend;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_big_img = itemView.findViewById(R.id.ll_big_img);
            tv_channel_title_more = itemView.findViewById(R.id.tv_channel_title_more);
            tv_channel_title = itemView.findViewById(R.id.tv_channel_title);
            tv_channel_subtitle = itemView.findViewById(R.id.tv_channel_subtitle);
            img_big_recommend = itemView.findViewById(R.id.img_big_recommend);
            layout_bookRecommend = itemView.findViewById(R.id.layout_bookRecommend);
        }
    }
}
