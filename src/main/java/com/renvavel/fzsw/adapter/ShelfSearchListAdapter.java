/*
 * Shows search results as book rows and sends a tap on a row to the reader, the video player, the
 * audio detail screen or the login screen. onCreateViewHolder inflates one row layout for every
 * item. onBindViewHolder fills that row from the bean at its position, sizes the cover by book
 * type and attaches the click handler. The adapter keeps the caller's list by reference, so the
 * row count and the bound data follow whatever the caller puts in it.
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
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.activity.video.XSVideoPlayActivity;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.util.ReadBookUtil;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.bumptech.glide.Glide;
import com.wxx.autollayoutibrary.autolayout.AutoRelativeLayout;

import java.util.List;

public class ShelfSearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * An Activity rather than a plain Context, because it serves Glide loads, resource lookups and
     * startActivity calls.
     */
    private Activity context;
    /**
     * The same list object the caller passed in; getItemCount reads its size, so it must not be
     * null.
     */
    private List<GoodsBean> list;

    public ShelfSearchListAdapter(Activity context, List<GoodsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView adds the row itself, while the parent still
        // supplies its layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_book_h_layout, parent, false);
        // viewType is ignored, so every row shares one layout.
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        String bookName = list.get(position).getName();  //书籍名字
        String notice = list.get(position).getSummary();   //推荐语
        String cover = list.get(position).getCoverImg();   //封面
        String author = list.get(position).getAuthor();     //作者
        String bookType = list.get(position).getBookType();   //书籍类型
        String bookId = list.get(position).getId();
        String catName = list.get(position).getCatName();    //类型
        // Each text view is set in both branches because holders are recycled; without the else, a
        // row would keep the previous item's text.
        if (!TextUtils.isEmpty(bookName))
            holder1.tv_item_re_bookTitle.setText(bookName);
        else
            holder1.tv_item_re_bookTitle.setText("");
        if (!TextUtils.isEmpty(notice))
            holder1.tv_item_re_bookSubTitle.setText(notice);
        else
            holder1.tv_item_re_bookSubTitle.setText("");

        if (!TextUtils.isEmpty(author))
            holder1.tv_item_re_bookAuthor.setText(author);
        else
            holder1.tv_item_re_bookAuthor.setText("");
        // The category name goes into the price view, and GONE removes its space when the name is
        // empty.
        if (!TextUtils.isEmpty(catName)) {
            holder1.tv_item_re_bookPrice.setVisibility(View.VISIBLE);
            holder1.tv_item_re_bookPrice.setText(catName);
        }else{
            holder1.tv_item_re_bookPrice.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cover))
            Glide.with(context).load(cover).placeholder(R.mipmap.icon_re_book_default).into(holder1.img_item_re_book);
        else {
            // Clearing cancels any pending load on this recycled view, so an earlier item's cover
            // cannot arrive late and replace the default image.
            Glide.clear(holder1.img_item_re_book);
            holder1.img_item_re_book.setImageResource(R.mipmap.icon_re_book_default);
        }

        // Each branch below sets both width and height and reassigns the params, because a
        // recycled view may still carry the size used for another type.
        ViewGroup.LayoutParams layoutParams = holder1.img_item_re_book.getLayoutParams();

        // Types "14", "15" and "17" get a square cover (width used for both sides) and a visible
        // type flag; every other type gets a width-by-height cover.
        if ("14".equals(bookType)) { //视频
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
            holder1.img_item_re_book.setLayoutParams(layoutParams);
            holder1.iv_goods_detail_book_type_flag.setVisibility(View.VISIBLE);
            holder1.iv_goods_detail_book_type_flag.setImageResource(R.mipmap.book_flag_video);
        }else if ("15".equals(bookType) || "17".equals(bookType)) { //音频
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
            holder1.img_item_re_book.setLayoutParams(layoutParams);
            holder1.iv_goods_detail_book_type_flag.setVisibility(View.VISIBLE);
            holder1.iv_goods_detail_book_type_flag.setImageResource(R.mipmap.book_flag_audio);
        }else {  //文字书
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_height);
            holder1.img_item_re_book.setLayoutParams(layoutParams);
            // INVISIBLE, not GONE, keeps the flag's space so the neighbouring views do not shift
            // between types.
            holder1.iv_goods_detail_book_type_flag.setVisibility(View.INVISIBLE);
        }
        // position is fixed at bind time, and list.get(position) is read again when the click
        // happens.
        holder1.rl_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //*******************1. 登录拦截************************//
                if (list.get(position).state == GoodsBean.DOWNLOAD_SUCCESS) {
                    // Login is judged at click time: the user counts as logged in when
                    // VipUserCache holds a non-empty user id.
                    boolean isLogin = !(StringUtils.isEmpty(new VipUserCache(context).getUserId()));
                    if (!isLogin) {
                        Intent intent = new Intent(context, LoginSecondActivity.class);
                        context.startActivity(intent);
                    } else {
                        ReadBookUtil.read(context, list.get(position));
                    }
                } else {
                    //***********************2. 书籍类型拦截**************************//
                    String currentBookType = list.get(position).getBookType();
                    // Items whose state is not DOWNLOAD_SUCCESS skip the login check and are
                    // routed by book type alone, using the same codes as the cover sizing.
                    if ("14".equals(currentBookType)) { //视频
                        XSVideoPlayActivity.start(context, list.get(position).getId());
                    }else if ("15".equals(currentBookType) || "17".equals(currentBookType)) {//音频书
                        XSRadioDetailActivity.start(context, list.get(position).getId());
                    }else {  //文字书
                        ReadBookUtil.read(context, list.get(position));
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding does not call findViewById again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private AutoRelativeLayout rl_book;
        private TextView tv_item_re_bookTitle;  //标题
        private TextView tv_item_re_bookSubTitle;   //推荐语
        private TextView tv_item_re_bookAuthor;     //作者
        private TextView tv_item_re_bookPrice;      //分类
        private ImageView img_item_re_book;     //封面
        private ImageView iv_goods_detail_book_type_flag;     //类型标志

        public ViewHolder(View view) {
            super(view);
            // Each cast must match the view class in the row layout, or creating the holder throws
            // ClassCastException.
            rl_book = (AutoRelativeLayout) view.findViewById(R.id.rl_book);
            tv_item_re_bookTitle = (TextView) view.findViewById(R.id.tv_item_re_bookTitle);  //标题
            tv_item_re_bookSubTitle = (TextView) view.findViewById(R.id.tv_item_re_bookSubTitle);   //推荐语
            tv_item_re_bookAuthor = (TextView) view.findViewById(R.id.tv_item_re_bookAuthor);     //作者
            tv_item_re_bookPrice = (TextView) view.findViewById(R.id.tv_item_re_bookPrice);      //分类
            img_item_re_book = (ImageView) view.findViewById(R.id.img_item_re_book);     //封面
            iv_goods_detail_book_type_flag = (ImageView) view.findViewById(R.id.iv_goods_detail_book_type_flag);  //类型标志
        }
    }
}
