/*
 * Fills a RecyclerView with recommended goods, one horizontal book row per GoodsBean. Each bind
 * copies the title, summary, author and cover into the holder's views, loading the cover through
 * Glide. It then installs a row click listener that opens the video player, the radio detail
 * screen or the book detail screen, chosen by the item's book type. The list is held by reference,
 * so its contents at bind time decide what is shown.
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

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.book.XSBookDetailActivity;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.activity.video.XSVideoPlayActivity;
import com.renvavel.fzsw.bean.GoodsBean;
import com.bumptech.glide.Glide;
import com.wxx.autollayoutibrary.autolayout.AutoRelativeLayout;

import java.util.List;

/**
 * 书籍推荐列表
 */
public class ReadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so changes the caller makes appear only after the RecyclerView is
     * notified and rebinds.
     */
    private List<GoodsBean> list;
    private Context context;

    public ReadListAdapter(Context context, List<GoodsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the parent's layout params apply
        // while RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_h_layout, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder myHolder = (ViewHolder) holder;
        final String name = list.get(position).getName();
        final String summary = list.get(position).getSummary();
        String coverImg = list.get(position).getCoverImg();
        String author = list.get(position).getAuthor();
        // type and id are final because the click listener below reads them after this method
        // returns.
        final String type = list.get(position).getBookType();
        final String id = list.get(position).getId();


        // An empty field is cleared, and an empty cover shows the placeholder, so a recycled
        // holder keeps nothing of the previous item.
        if (!TextUtils.isEmpty(name)) {
            myHolder.tv_item_re_bookTitle.setText(name);
        } else {
            myHolder.tv_item_re_bookTitle.setText("");
        }
        if (!TextUtils.isEmpty(summary)) {
            myHolder.tv_item_re_bookSubTitle.setText(summary);
        } else {
            myHolder.tv_item_re_bookSubTitle.setText("");
        }
        if (!TextUtils.isEmpty(author)) {
            myHolder.tv_item_re_bookAuthor.setText(author);
        } else {
            myHolder.tv_item_re_bookAuthor.setText("");
        }
        if (!TextUtils.isEmpty(coverImg)) {
            Glide.with(context).load(coverImg).placeholder(R.mipmap.icon_re_book_default).into(myHolder.img_item_re_book);
        } else {
            // Cancels any Glide load still bound to this view, so a request started for an earlier
            // item cannot replace the default cover.
            Glide.clear(myHolder.img_item_re_book);
            myHolder.img_item_re_book.setImageResource(R.mipmap.icon_re_book_default);
        }

        // A fresh listener is set on each bind, replacing the one from the holder's previous item.
        myHolder.rl_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "14" opens the video player, and "15" or "17" the radio detail screen. Any other
                // value, null included since equals on a literal is false for null, opens book
                // detail with the type passed along.
                if("14".equals(type)){
                    XSVideoPlayActivity.start(context,id);
                }else if("15".equals(type)||"17".equals(type)){
                    XSRadioDetailActivity.start(context,id);
                }else{
                    XSBookDetailActivity.start(context, id,type);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once at creation, so each bind only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_item_re_bookTitle;
        private TextView tv_item_re_bookSubTitle;
        private TextView tv_item_re_bookAuthor;
        private TextView tv_item_re_bookPrice;
        private ImageView img_item_re_book;
        private AutoRelativeLayout rl_book;

        public ViewHolder(View view) {
            super(view);
            rl_book = (AutoRelativeLayout) view.findViewById(R.id.rl_book);
            tv_item_re_bookTitle = (TextView) view.findViewById(R.id.tv_item_re_bookTitle);
            tv_item_re_bookSubTitle = (TextView) view.findViewById(R.id.tv_item_re_bookSubTitle);
            tv_item_re_bookAuthor = (TextView) view.findViewById(R.id.tv_item_re_bookAuthor);
            tv_item_re_bookPrice = (TextView) view.findViewById(R.id.tv_item_re_bookPrice);
            img_item_re_book = (ImageView) view.findViewById(R.id.img_item_re_book);
        }
    }
}
