/*
 * Feeds a RecyclerView with resource items that each show a cover and a title, and opens a detail
 * screen when a row is tapped. onCreateViewHolder inflates the item layout against the parent
 * without attaching it. onBindViewHolder reads the item at that position, fills in the title and
 * cover, and installs a click listener. The listener picks the target screen from the item's type
 * string.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.book.XSBookDetailActivity;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.activity.video.XSVideoPlayActivity;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.bumptech.glide.Glide;

import java.util.List;

public class ClassResAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AppCommentItemBean> list;
    private Context context;

    public ClassResAdapter(Context context, List<AppCommentItemBean> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_res_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        ViewHolder holder = (ViewHolder) holder1;

        String  bookTitle = list.get(position).getResourceName();
        String  bookSubTitle = list.get(position).getResourceSummary();
        String  book_cover = list.get(position).getResourceCover();

        String book_author = list.get(position).getResourceAuthor();
        // type and id are final so the anonymous listener can capture the values read for this
        // position. Rebinding a holder sets a new listener that replaces the old one.
        final String type = list.get(position).getBookType();
        final String id = list.get(position).getResourceId();
        String bookCat = list.get(position).getCatName();

        if (!TextUtils.isEmpty(bookTitle)) {
            holder.tv_item_re_bookTitle.setText(bookTitle);
        }
        // A null or empty cover skips the Glide request entirely.
        if (!TextUtils.isEmpty(book_cover)) {
            Glide.with(context).load(book_cover).placeholder(R.mipmap.icon_re_book_default).into(holder.img_item_re_book);
        }
        holder.img_item_re_book.getLayoutParams();

        holder.rl_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 14 opens the video player, and 15 or 17 open the radio detail screen. Every
                // other value, including null, opens the book detail screen, which also receives
                // the type.
                if ("14".equals(type)) {
                    XSVideoPlayActivity.start(context, id);
                } else if ("15".equals(type) || "17".equals(type)) {
                    XSRadioDetailActivity.start(context, id);
                } else {
                    XSBookDetailActivity.start(context, id, type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_book;
        private TextView tv_item_re_bookTitle;
        private ImageView img_item_re_book;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_book = (RelativeLayout) itemView.findViewById(R.id.rl_book);
            tv_item_re_bookTitle = (TextView) itemView.findViewById(R.id.tv_item_re_bookTitle);
            img_item_re_book = (ImageView) itemView.findViewById(R.id.img_item_re_book);
        }
    }
}
