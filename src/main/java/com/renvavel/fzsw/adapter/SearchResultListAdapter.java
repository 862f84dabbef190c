/*
 * Shows search results in a RecyclerView, one SearchGoodsBean per row. Each bind sets the name,
 * authors, summary and cover. It then resizes the cover and shows or hides a type flag through
 * setCoverSize, and installs a row click listener that opens the screen for the item's book type.
 * The numeric book type drives both steps: setCoverSize receives it as a string, while the
 * listener compares it as an int.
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
import com.renvavel.fzsw.bean.SearchGoodsBean;
import com.bumptech.glide.Glide;

import java.util.List;

public class SearchResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SearchGoodsBean> list;
    private Context context;

    public SearchResultListAdapter(Context context, List<SearchGoodsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so RecyclerView adds the row and the parent's layout params
        // apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result_layout, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder myHolder = (ViewHolder) holder;
        String bookName = list.get(position).getBookName();
        String bookAuthors = list.get(position).getBookAuthors();
        String bookSummary = list.get(position).getBookSummary();
        String coverUrl = list.get(position).getCoverUrl();

        // Each text and the cover are written only when the value is non-empty; an empty value
        // leaves whatever the view already holds.
        if (!TextUtils.isEmpty(bookName)) {
            myHolder.tv_banner_slider_name.setText(bookName);
        }
        if (!TextUtils.isEmpty(bookAuthors)) {
            myHolder.tv_searchBookAuthor.setText(bookAuthors);
        }
        if (!TextUtils.isEmpty(bookSummary)) {
            myHolder.tv_searchBookDes.setText(bookSummary);
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            // Uses the larger default image as the placeholder while the cover loads.
            Glide.with(context).load(coverUrl).placeholder(R.mipmap.icon_re_book_big_default).into(myHolder.iv_banner_slider_cover);
        }

        //图书类型
        setCoverSize(myHolder.iv_banner_slider_cover, list.get(position).getBookType() + "", myHolder.iv_book_type_flag);

        myHolder.rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up again when clicked, by the position captured at bind time.
                int bookType = list.get(position).getBookType();
                // Video (14) and audio (15, 17) have their own screens; every other type opens
                // book detail with the type as a string.
                if(bookType==14){
                    XSVideoPlayActivity.start(context,list.get(position).getBookId());
                }else if(bookType==15||bookType==17){
                    XSRadioDetailActivity.start(context,list.get(position).getBookId());
                }else{
                    XSBookDetailActivity.start(context,list.get(position).getBookId(),bookType+"");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_banner_slider_cover;
        private TextView tv_banner_slider_name;
        private TextView tv_searchBookAuthor;
        private ImageView iv_book_type_flag;
        private TextView tv_searchBookDes;
        private RelativeLayout rl_search;

        public ViewHolder(View view) {
            super(view);
            rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
            tv_banner_slider_name = (TextView) view.findViewById(R.id.tv_banner_slider_name);
            tv_searchBookAuthor = (TextView) view.findViewById(R.id.tv_searchBookAuthor);
            tv_searchBookDes = (TextView) view.findViewById(R.id.tv_searchBookDes);
            iv_banner_slider_cover = (ImageView) view.findViewById(R.id.iv_banner_slider_cover);
            iv_book_type_flag = (ImageView) view.findViewById(R.id.iv_book_type_flag);
        }
    }

    /**
     * 设置图书封面的宽高
     */
    private void setCoverSize(ImageView img, String bookType, ImageView iv_type) {
        // The size is changed on the view's own params object and then reapplied with
        // setLayoutParams, so the view lays out again.
        ViewGroup.LayoutParams params = img.getLayoutParams();
        // With a null context, neither the size nor the type flag changes.
        if (null != context) {
            // Audio (15, 17) and video (14) covers are square at the book width and show their own
            // flag. Any other type is book width by book height with the flag INVISIBLE, which
            // hides it but keeps its space. Setting visibility in every branch keeps a recycled
            // row from showing the previous item's flag.
            if ("15".equals(bookType) || "17".equals(bookType)) {//音频
                params.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                params.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                img.setLayoutParams(params);
                iv_type.setVisibility(View.VISIBLE);
                iv_type.setImageResource(R.mipmap.book_flag_audio);
            } else if ("14".equals(bookType)) {//视频
                params.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                params.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                img.setLayoutParams(params);
                iv_type.setVisibility(View.VISIBLE);
                iv_type.setImageResource(R.mipmap.book_flag_video);
            } else {
                params.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                params.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_height);
                img.setLayoutParams(params);
                iv_type.setVisibility(View.INVISIBLE);
            }
        }

    }
}
