/*
 * A RecyclerView adapter for home-page channel blocks. Each AppCommentBean becomes one block with
 * a title, an optional subtitle and banner image, links to ChannelListActivity, and a pager of its
 * items laid out three to a page with dot indicators. onBindViewHolder stores the holder and the
 * items in shared fields. initBookRecommend and then loadBookRecommend build the pager from those
 * fields, so the three must run in that order within one bind, and the fields always describe the
 * row bound last. Page-view lists are kept per position in hashListView.
 */
package com.renvavel.fzsw.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.renvavel.fzsw.bean.AppCommentBean;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.renvavel.fzsw.recycleview.DimensionConvert;
import com.renvavel.fzsw.views.CustomViewPager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AppCommentBean> list;
    private Activity context;

    public MyClassAdapter(Activity context, List<AppCommentBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is a single view type, so every row uses the banner layout and this holder type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_big_img_banner_layout, parent, false);
        return new ViewHolderBookTheme(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final AppCommentBean bean = list.get(position);
        // The holder is kept in a field because the helper methods below read it from there rather
        // than taking it as an argument.
        this.viewHolderBookTheme = (ViewHolderBookTheme) holder;
        final String title = bean.getAdvocateTitle();
        final String subTitle = bean.getAssistantTitle();
        final String coverUrl = bean.getCoverImg();
        // Only "0" hides the subtitle and banner. Any other value, null included, shows them.
        if ("0".equals(bean.getBannerShow())) {
            this.viewHolderBookTheme.tvChannelSubtitle.setVisibility(View.GONE);
            this.viewHolderBookTheme.imgBigRecommend.setVisibility(View.GONE);
        } else {
            this.viewHolderBookTheme.tvChannelSubtitle.setVisibility(View.VISIBLE);
            this.viewHolderBookTheme.imgBigRecommend.setVisibility(View.VISIBLE);
            // A null subtitle or cover is skipped, so a reused row keeps the previous block's text
            // or image.
            if (subTitle != null) {
                this.viewHolderBookTheme.tvChannelSubtitle.setText(subTitle);
            }
            if (coverUrl != null) {
                Glide.with(context).load(coverUrl).placeholder(R.mipmap.icon_re_book_big_default)
                        .error(R.mipmap.icon_re_book_big_default).into(this.viewHolderBookTheme.imgBigRecommend);
            }
        }
        if (title != null) {
            this.viewHolderBookTheme.tvChannelTitle.setText(title);
        }
        // The "more" link passes image, name, subTitle and id as strings. The id is turned into
        // text by concatenation; for example, 42 becomes "42".
        this.viewHolderBookTheme.tv_channel_title_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChannelListActivity.class);
                intent.putExtra("image", coverUrl);
                intent.putExtra("name", title);
                intent.putExtra("subTitle",subTitle);
                intent.putExtra("id", "" + bean.getId());
                context.startActivity(intent);
            }
        });
        // The banner opens the same page with the same extras, except that no subTitle is sent.
        this.viewHolderBookTheme.imgBigRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChannelListActivity.class);
                intent.putExtra("image", coverUrl);
                intent.putExtra("name", title);
                intent.putExtra("id", "" + bean.getId());
                context.startActivity(intent);
            }
        });
        // Clearing the list first makes it hold only this row's items. A row with no items skips
        // initBookRecommend, so its pager keeps whatever pages an earlier bind set.
        this.bookList.clear();

        List<AppCommentItemBean> appCommentList = bean.getAppCommentList();
        if (appCommentList != null && appCommentList.size() > 0) {
            initBookRecommend(this.viewHolderBookTheme.layout_bookRecommend, appCommentList, position);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolderBookTheme extends RecyclerView.ViewHolder {
        private RelativeLayout rl_channel_title_body;
        private TextView tvChannelTitle;
        private TextView tvChannelSubtitle;
        private TextView tv_channel_title_more;
        private ImageView imgBigRecommend;
        private ViewGroup layout_bookRecommend;

        public ViewHolderBookTheme(View itemView) {
            super(itemView);

            rl_channel_title_body = itemView.findViewById(R.id.rl_channel_title_body);
            tvChannelTitle = itemView.findViewById(R.id.tv_channel_title);
            tvChannelSubtitle = itemView.findViewById(R.id.tv_channel_subtitle);
            tv_channel_title_more = itemView.findViewById(R.id.tv_channel_title_more);
            imgBigRecommend = itemView.findViewById(R.id.img_big_recommend);


            layout_bookRecommend = (ViewGroup) itemView.findViewById(R.id.layout_bookRecommend);
        }
    }

    /**
     * The fields below are shared by all rows and are rewritten on each bind, so they are only
     * meaningful during one onBindViewHolder call.
     */
    private ViewHolderBookTheme viewHolderBookTheme;

    private List<AppCommentItemBean> bookList = new ArrayList<>();
    private List<View> bookViewList;
    /**
     * Keyed by adapter position and never emptied, this map keeps one page-view list per position
     * for the adapter's lifetime.
     */
    private HashMap<Integer, List<View>> hashListView = new HashMap<>();
    private int currentItemBook = 0;
    private List<ImageView> indicatorBookList = new ArrayList<>();
    private LinearLayout llBookDot;

    private void initBookRecommend(ViewGroup layout_bookRecommend, List<AppCommentItemBean> appCommentList, final int
            position) {
        /**
         * 创建图书推荐的view
         */
        final CustomViewPager vp_bannerImg = layout_bookRecommend.findViewById(R.id.vp_bannerImg2);
        llBookDot = layout_bookRecommend.findViewById(R.id.ll_bannerDot);
        // A position's list is reused if one exists, but it is cleared straight away, so only the
        // list object carries over.
        if (hashListView.get(position) != null) {
            bookViewList = hashListView.get(position);
        } else {
            bookViewList = new ArrayList<>();
            hashListView.put(position, bookViewList);
        }
        bookViewList.clear();
        // A fresh pager adapter is set on every bind, over a list that is still empty.
        // loadBookRecommend fills it and then notifies the adapter.
        BannerPagerAdapter adapter = new BannerPagerAdapter(bookViewList);
        vp_bannerImg.setAdapter(adapter);
        // This row's own dots, which loadBookRecommend fills below.
        final List<ImageView> indicators = indicatorBookList = new ArrayList<>();
        // Listeners are added, never removed, so a recycled pager keeps earlier binds' listeners,
        // and each keeps updating its own old dot list.
        vp_bannerImg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the row's dot for the selected page is marked.
                currentItemBook = position;
                // The dot list has one dot per page, so i matches the page number.
                for (int i = 0, size = indicators.size(); i < size; i++) {
                    indicators.get(i).setSelected(i == currentItemBook ? true : false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        bookList.addAll(appCommentList);
        loadBookRecommend(adapter);
    }

    private void loadBookRecommend(BannerPagerAdapter adapter) {
        // Three items go on each page. For example, 7 items gives ceil(7 / 3f) = ceil(2.33) = 3
        // pages.
        int totalPage = (int) Math.ceil(bookList.size() / 3f);

        bookViewList.clear();
        // indicatorBookList was just replaced with the new list in initBookRecommend, so this
        // clear does not touch the dots of rows bound earlier.
        indicatorBookList.clear();
        llBookDot.removeAllViews();

        for (int j = 0; j < totalPage; j++) {

            View bookRecommView = context.getLayoutInflater().inflate(R.layout.item_home_list_layout, null);
            RecyclerView rc_bookList = (RecyclerView) bookRecommView.findViewById(R.id.rc_homeBookList);
            //去除惯性
            rc_bookList.setNestedScrollingEnabled(false);
            rc_bookList.setFocusable(false);
            List<AppCommentItemBean> mBookList = new ArrayList<AppCommentItemBean>();
            // Page j takes items 3j up to 3j+2, and the last page takes what remains; with 7
            // items, page 2 holds only item 6.
            if (bookList.size() >= (j + 1) * 3) {
                for (int i = j * 3; i < (j + 1) * 3; i++) {
                    mBookList.add(bookList.get(i));
                }
            } else {
                for (int i = j * 3; i < bookList.size(); i++) {
                    mBookList.add(bookList.get(i));
                }
            }

            // Each page is a vertical list of up to three items, with its own GoodsListAdapter.
            final GoodsListAdapter goodsListAdapter = new GoodsListAdapter(context, mBookList);
            rc_bookList.setLayoutManager(new LinearLayoutManager(context));
            rc_bookList.setAdapter(goodsListAdapter);

            ImageView imageView1;
            // Each dot is 7dp square with 5dp on each side, converted to pixels for this screen's
            // density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DimensionConvert.dip2px(context, 7f), DimensionConvert.dip2px(context, 7f));
            params.leftMargin = DimensionConvert.dip2px(context, 5f);
            params.rightMargin = DimensionConvert.dip2px(context, 5f);
            imageView1 = new ImageView(context);
            imageView1.setLayoutParams(params);
            // The selector drawable changes the dot's look through its selected state, which
            // onPageSelected toggles.
            imageView1.setImageResource(R.drawable.indicatot_selector);
            bookViewList.add(bookRecommView);
            indicatorBookList.add(imageView1);

            llBookDot.addView(imageView1);
        }

        if (indicatorBookList.size() > 0) {
            // The first dot starts selected to match page 0 until a page change arrives.
            indicatorBookList.get(0).setSelected(true);
        }
        // The pager adapter was set while its list was empty, so this notify is what makes the new
        // pages appear.
        adapter.notifyDataSetChanged();
    }
}
