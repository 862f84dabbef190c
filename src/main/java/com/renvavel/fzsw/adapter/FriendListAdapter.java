/*
 * Shows FriendBean entries in a RecyclerView as rows with a name and an avatar loaded by Glide.
 * Each holder looks up its child views once when created, and binding writes only the values that
 * are non-empty.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.FriendBean;
import com.renvavel.fzsw.util.StringUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FriendBean> list;
    private Context context;

    public FriendListAdapter(Context context, List<FriendBean> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // A null entry is skipped, leaving the holder's earlier content in place.
        FriendBean friendBean = list.get(position);
        if (friendBean != null) {
            final String userName = friendBean.getUserName();
            final String userIcon = friendBean.getUserIcon();

            // Empty names or icons skip the write, so a recycled holder can still show a previous
            // friend's name or avatar.
            if (!StringUtils.isEmpty(userName)) {
                viewHolder.tv_friendName.setText(userName);
            }
            if (!StringUtils.isEmpty(userIcon)) {
                // The default head drawable stands in while the avatar loads.
                Glide.with(context).load(userIcon).placeholder(R.drawable.ic_member_head_def).into(viewHolder.img_friendIcon);
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_friend;
        private TextView tv_friendName;
        private ImageView img_friendIcon;


        /**
         * Child views are found once here, so each bind only sets values on them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            rl_friend = itemView.findViewById(R.id.rl_friend);
            tv_friendName = itemView.findViewById(R.id.tv_friendName);
            img_friendIcon = itemView.findViewById(R.id.img_friendIcon);
        }
    }
}
