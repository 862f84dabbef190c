/*
 * A RecyclerView adapter for a news list. Each row shows a title, a summary and a cover image, and
 * a tap opens WebViewActivity with the article's URL in the "newsUrl" extra. Every bind writes all
 * three fields, so a recycled row is fully overwritten. The list is held as passed and must not be
 * null.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.WebViewActivity;
import com.renvavel.fzsw.bean.NewsBean;
import com.bumptech.glide.Glide;

import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<NewsBean> list;

    public NewsListAdapter(Context context, List<NewsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_information_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Each list.get(position) returns the same item. The four getters read one bean.
        String title = list.get(position).getNewTitle();
        String subTitle = list.get(position).getNewSummary();
        String cover = list.get(position).getNewsImgUrl();
        // The URL is final so the click listener below can capture it. Each bind captures the
        // current row's URL.
        final String url = list.get(position).getNewsURL();
        // TextUtils.isEmpty is true for both null and "". An empty field is cleared, so a reused
        // row shows nothing of the earlier article.
        if (!TextUtils.isEmpty(title)) {
            viewHolder.tv_informationTitle.setText(title);
        } else {
            viewHolder.tv_informationTitle.setText("");
        }

        if (!TextUtils.isEmpty(subTitle)) {
            viewHolder.tv_informationSubTitle.setText(subTitle);
        } else {
            viewHolder.tv_informationSubTitle.setText("");
        }

        // The cover loads only for a non-empty URL. Otherwise the row shows the placeholder.
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(context).load(cover).placeholder(R.mipmap.icon_re_book_big_default).into(viewHolder.img_informationCover);
        } else {
            // Clearing cancels any pending Glide load on this view, so an earlier row's late
            // request cannot replace the placeholder.
            Glide.clear(viewHolder.img_informationCover);
            viewHolder.img_informationCover.setImageResource(R.mipmap.icon_re_book_big_default);
        }

        // The listener is replaced on each bind. A null or empty URL is passed to the web page as
        // is.
        viewHolder.ll_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("newsUrl",url);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_informationTitle;
        private TextView tv_informationSubTitle;
        private ImageView img_informationCover;
        private LinearLayout ll_news;

        /**
         * The views are looked up once per holder and then reused for every bind of that holder.
         */
        public ViewHolder(View view) {
            super(view);
            ll_news = (LinearLayout) view.findViewById(R.id.ll_news);
            tv_informationTitle = (TextView) view.findViewById(R.id.tv_informationTitle);
            tv_informationSubTitle = (TextView) view.findViewById(R.id.tv_informationSubTitle);
            img_informationCover = (ImageView) view.findViewById(R.id.img_informationCover);
        }
    }
}
