/*
 * Lists AppCommentItemBean resources in a RecyclerView as horizontal cards with cover, title,
 * summary, author and category. The item's type string decides both how the cover is sized and
 * flagged and which screen a tap opens. "14" gets a square cover, the video flag and
 * XSVideoPlayActivity; "15" or "17" a square cover, the audio flag and XSRadioDetailActivity;
 * anything else a tall cover, no flag and XSBookDetailActivity with the type passed on. The type
 * checks in binding and in the click handler have to stay in step.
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
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.bumptech.glide.Glide;
import com.wxx.autollayoutibrary.autolayout.AutoRelativeLayout;

import java.util.List;

public class GoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AppCommentItemBean> list;
    private Context context;


    public GoodsListAdapter(Context mContext, List<AppCommentItemBean> comments) {
        this.context = mContext;
        this.list = comments;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_h_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Each field is read once into a final local, so the click listener below captures this
        // position's type and id rather than reading the list when tapped.
        final String resourceName = list.get(position).getResourceName();
        final String resourceSummary = list.get(position).getResourceSummary();
        final String resourceCover = list.get(position).getResourceCover();
        final String resourceAuthor = list.get(position).getResourceAuthor();
        final String type = list.get(position).getBookType();
        final String id = list.get(position).getResourceId();
        final  String catName = list.get(position).getCatName();

        // Text fields are set only when non-empty, so an empty value leaves the recycled holder's
        // earlier text.
        if (!TextUtils.isEmpty(resourceName)) {
            viewHolder.tv_item_re_bookTitle.setText(resourceName);
        }
        if (!TextUtils.isEmpty(resourceSummary)) {
            viewHolder.tv_item_re_bookSubTitle.setText(resourceSummary);
        }
        if (!TextUtils.isEmpty(resourceAuthor)) {
            viewHolder.tv_item_re_bookAuthor.setText(resourceAuthor);
        }
        // The category name goes into the price view, which is hidden with GONE when empty so the
        // card keeps no blank space for it.
        if (!TextUtils.isEmpty(catName)) {
            viewHolder.tv_item_re_bookPrice.setVisibility(View.VISIBLE);
            viewHolder.tv_item_re_bookPrice.setText(catName );
        }else {
            viewHolder.tv_item_re_bookPrice.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(resourceCover)) {
            // An empty cover URL skips the load, leaving the image view as it was.
            Glide.with(context).load(resourceCover).placeholder(R.mipmap.icon_re_book_default).into(viewHolder.img_item_re_book);
        }


        // The view's own LayoutParams object is changed and set back; setting it again is what
        // makes the view lay out at the new size. Every branch writes both width and height, so a
        // recycled card never keeps another type's shape.
        ViewGroup.LayoutParams params = viewHolder.img_item_re_book.getLayoutParams();
        // For video and audio types the width dimension is used for both sides, giving a square
        // cover; other types use the separate height dimension.
        if ("14".equals(type)) {
            params.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
            params.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
            viewHolder.img_item_re_book.setLayoutParams(params);
            viewHolder.iv_goods_detail_book_type_flag.setVisibility(View.VISIBLE);
            viewHolder.iv_goods_detail_book_type_flag.setImageResource(R.mipmap.book_flag_video);

        } else if ("15".equals(type) || "17".equals(type)) {
            params.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
            params.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
            viewHolder.img_item_re_book.setLayoutParams(params);
            viewHolder.iv_goods_detail_book_type_flag.setVisibility(View.VISIBLE);
            viewHolder.iv_goods_detail_book_type_flag.setImageResource(R.mipmap.book_flag_audio);
        } else {
            params.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
            params.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_height);
            viewHolder.img_item_re_book.setLayoutParams(params);
            // INVISIBLE keeps the flag's space, so the card's layout does not shift between
            // flagged and unflagged items.
            viewHolder.iv_goods_detail_book_type_flag.setVisibility(View.INVISIBLE);
        }
        viewHolder.rl_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the type and id captured at bind time; a null type falls through to the
                // book detail screen, since equals on a null argument is false.
                if ("14".equals(type)) {
                    XSVideoPlayActivity.start(context, id);
                } else if ("15".equals(type) || "17".equals(type)) {
                    XSRadioDetailActivity.start(context, id);
                } else {
                    XSBookDetailActivity.start(context, id,type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private AutoRelativeLayout rl_book;
        private TextView tv_item_re_bookTitle;
        private TextView tv_item_re_bookSubTitle;
        private TextView tv_item_re_bookAuthor;
        private TextView tv_item_re_bookPrice;
        private ImageView img_item_re_book;
        private ImageView iv_goods_detail_book_type_flag;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_book = itemView.findViewById(R.id.rl_book);
            tv_item_re_bookTitle = itemView.findViewById(R.id.tv_item_re_bookTitle);
            tv_item_re_bookSubTitle = itemView.findViewById(R.id.tv_item_re_bookSubTitle);
            tv_item_re_bookAuthor = itemView.findViewById(R.id.tv_item_re_bookAuthor);
            tv_item_re_bookPrice = itemView.findViewById(R.id.tv_item_re_bookPrice);
            img_item_re_book = itemView.findViewById(R.id.img_item_re_book);
            iv_goods_detail_book_type_flag = itemView.findViewById(R.id.iv_goods_detail_book_type_flag);

        }
    }
}
