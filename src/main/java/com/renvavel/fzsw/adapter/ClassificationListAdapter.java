/*
 * Builds the rows of a sectioned home list from AppCommentBean sections. Each section becomes one
 * RecyclerView row: an auto-scrolling banner, a category grid page, a capped theme grid, a grid of
 * items, a paged book carousel, a one-item-per-page book pager, a paged video strip, or a featured
 * item with a small grid below it. getItemViewType picks the row kind, onCreateViewHolder inflates
 * its layout, and onBindViewHolder fills it. Several row kinds keep their pages, indicator dots
 * and last bound holder in adapter-wide fields, which helper pairs such as initBookList and
 * loadBookList read, so each setup step must run before its loader. Item taps open video, radio or
 * book-detail screens depending on the item's book type.
 */
package com.renvavel.fzsw.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.book.XSBookDetailActivity;
import com.renvavel.fzsw.activity.main.ChannelListActivity;
import com.renvavel.fzsw.activity.main.HomeMoreListActivity;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.activity.video.XSVideoPlayActivity;
import com.renvavel.fzsw.bean.AppCommentBean;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.renvavel.fzsw.holder.ViewHolderVideoItem;
import com.renvavel.fzsw.recycleview.DimensionConvert;
import com.renvavel.fzsw.recycleview.PageIndicatorView;
import com.renvavel.fzsw.recycleview.PageRecyclerView;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.views.CustomViewPager;
import com.renvavel.fzsw.views.MyGridView;
import com.bumptech.glide.Glide;
import com.wxx.autollayoutibrary.autolayout.AutoRelativeLayout;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Rows of the same kind share the list and holder fields below, so the most recently bound row of
 * a kind owns that state until another row of the kind is bound.
 */
public class ClassificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate pages through getLayoutInflater, to load images with Glide, to read
     * dimensions and to start activities, so it must be an Activity and not just a Context.
     */
    private Activity context;
    /**
     * The section list is stored as given and not copied, so getItemCount and each bind read the
     * caller's current contents.
     */
    private List<AppCommentBean> list;

    /**
     * onCreateViewHolder compares view types against these values. Any value not listed, including
     * the 0 that getItemViewType returns by default, gets the empty layout. WeiLanMu, XiTuWen and
     * RelativeBook also map to the empty layout.
     */
    private int Banner = 1;
    private int Cate = 8;
    private int Theme = 5;
    private int BookTheme = 10;
    private int BookList = 7;
    private int Video = 2;
    private int XiTuWen = 11;
    private int WeiLanMu = 9;
    private int RelativeBook = 13;
    private int TodayRecommend = 4;
    private int FourColumn = 14;


    /**
     * Recreated on each Theme bind over the shared themeList, so the most recent Theme row's grid
     * is the one this field refers to.
     */
    private HomeThemeListAdapter themeListAdapter;

    /**
     * Pager adapters for the banner, category and book-list rows. Each is replaced on every bind
     * of its row and wraps the matching page list field.
     */
    private BannerPagerAdapter bannerPagerAdapter;
    private BannerPagerAdapter catePagerAdapter;
    private BannerPagerAdapter bookPagerAdapter2;


    /**
     * Page index that the banner auto-scroll handler moves to next. onPageSelected also writes it,
     * so a manual swipe changes where auto-scrolling continues.
     */
    private int currentItem = 0;
    /**
     * Selected page indexes for the category, book carousel and book-list pagers. They are used
     * only to highlight the matching indicator dot.
     */
    private int currentItemCate = 0;
    private int currentItemBook = 0;
    private int currentItemBook2 = 0;

    //页面和指示点的容器
    private List<View> bannerViewList = new ArrayList<View>();
    /**
     * Indicator dot lists run in parallel with their page lists: dot i belongs to page i, and
     * onPageSelected marks only the dot at the new index as selected.
     */
    private List<ImageView> indicatorViewList = new ArrayList<ImageView>();
    private List<View> cateViewList = new ArrayList<View>();
    private List<ImageView> indicatorCateList = new ArrayList<ImageView>();
    private List<ImageView> indicatorBookList = new ArrayList<ImageView>();
    private List<ImageView> indicatorBookList2 = new ArrayList<ImageView>();

    /**
     * Has no initial value. initBookRecommend assigns it from hashListView before
     * loadBookRecommend uses it, so that call order is required.
     */
    private List<View> bookViewList;
    /**
     * initBookList replaces it with the per-position list held in hashListView2.
     */
    private List<View> bookViewList2 = new ArrayList<View>();


    /**
     * Working copies of a section's items, cleared and refilled on each bind of the matching row
     * kind.
     */
    private List<AppCommentItemBean> bannerList = new ArrayList<AppCommentItemBean>();
    private List<AppCommentItemBean> cateList = new ArrayList<AppCommentItemBean>();
    private List<AppCommentItemBean> themeList = new ArrayList<AppCommentItemBean>();

    private List<AppCommentItemBean> bigBookList = new ArrayList<AppCommentItemBean>();
    /**
     * Items for the paged book carousel. onBindViewHolder clears it, and initBookRecommend then
     * appends the section's items, so it holds one section's items at a time.
     */
    private List<AppCommentItemBean> bookList = new ArrayList<AppCommentItemBean>();
    /**
     * Items for the one-book-per-page pager. loadBookList makes one page and one dot for each
     * entry.
     */
    private List<AppCommentItemBean> bookList2 = new ArrayList<AppCommentItemBean>();


    /**
     * Dot container of the most recently bound BookTheme row. It is set in initBookRecommend and
     * rebuilt in loadBookRecommend.
     */
    private LinearLayout llBookDot;
    /**
     * Pager and dot container of the most recently bound BookList row. initBookList sets them and
     * loadBookList fills them.
     */
    private CustomViewPager vpBookRecommend2;
    private LinearLayout llBookDot2;


    /**
     * Only stores references. No views or executors are created until the RecyclerView asks for
     * holders.
     */
    public ClassificationListAdapter(Activity context, List<AppCommentBean> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets its own layout and holder class. Holders cache their child views so
        // binding does not repeat findViewById.
        if (viewType == Banner) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_f_banner_slideshow, parent, false);
            return new ViewHolderBanner(view);
        } else if (viewType == Cate) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_cate_slideshow, parent, false);
            return new ViewHolderCate(view);
        } else if (viewType == Theme) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_gv_theme_layout, parent, false);
            return new ViewHolderTheme(view);
        } else if (viewType == BookTheme) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_res_banner_layout, parent, false);
            return new ViewHolderBookTheme(view);
        } else if (viewType == BookList) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_home_video_layout, parent, false);
            return new ViewHolderBookList(view);
        } else if (viewType == Video) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_home_video_layout2, parent, false);
            return new ViewHolderVideo(view);
        } else if (viewType == WeiLanMu) {
            // These three types, and any unknown type in the final branch, produce a holder with
            // no bound content.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_empty_layout, parent, false);
            return new ViewHolderEmpty(view);
        } else if (viewType == XiTuWen) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_empty_layout, parent, false);
            return new ViewHolderEmpty(view);
        } else if (viewType == RelativeBook) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_empty_layout, parent, false);
            return new ViewHolderEmpty(view);
        } else if (viewType == TodayRecommend) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_today_recommend_layout, parent, false);
            return new ViewHolderTodayR(view);
        } else if (viewType == FourColumn) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_gv_four_c_layout, parent, false);
            return new ViewHolderFourC(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_empty_layout, parent, false);
            return new ViewHolderEmpty(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The section for this row. Every branch below reads its title, flags and item list from
        // this bean.
        final AppCommentBean beanBook = list.get(position);
        // Marking the holder non-recyclable means RecyclerView does not reuse it for another
        // position. The pagers, adapters and listeners attached below therefore stay with this
        // row.
        holder.setIsRecyclable(false);
        if (holder instanceof ViewHolderBanner) {
            // Kept in a field because the auto-scroll Handler and loadADBanner both work on this
            // holder's pager.
            viewHolderBanner = (ViewHolderBanner) holder;
            // The page list is emptied and wrapped in a new pager adapter. loadADBanner then
            // refills the same list and calls notify, so the adapter and the list must stay the
            // same object.
            bannerViewList.clear();
            bannerPagerAdapter = new BannerPagerAdapter(bannerViewList);
            viewHolderBanner.vp_bannerImg.setAdapter(bannerPagerAdapter);
            viewHolderBanner.vp_bannerImg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Updates currentItem from the user's swipe so that the next auto-scroll tick
                    // continues from this page. It also moves the selected state to the matching
                    // dot.
                    currentItem = position;
                    for (int i = 0, size = indicatorViewList.size(); i < size; i++) {
                        indicatorViewList.get(i).setSelected(i == currentItem ? true : false);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Pages are built only when the section has items. With no items the pager keeps its
            // just-cleared list, and the notify below shows zero pages.
            bannerList.clear();
            List<AppCommentItemBean> beanList = beanBook.getAppCommentList();
            if (beanList != null && beanList.size() > 0) {
                bannerList.addAll(beanList);
                loadADBanner(viewHolderBanner);
            }
            bannerPagerAdapter.notifyDataSetChanged();
        } else if (holder instanceof ViewHolderCate) {
            // loadCateList reads the dot container through this field, so the field must be set
            // before that call.
            viewHolderCate = (ViewHolderCate) holder;
            // Dots are hidden because loadCateList always builds exactly one page.
            viewHolderCate.llCateDot.setVisibility(View.GONE);
            cateViewList.clear();
            catePagerAdapter = new BannerPagerAdapter(cateViewList);
            viewHolderCate.vpCate.setAdapter(catePagerAdapter);
            viewHolderCate.vpCate.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentItemCate = position;
                    for (int i = 0, size = indicatorCateList.size(); i < size; i++) {
                        indicatorCateList.get(i).setSelected(i == currentItemCate ? true : false);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            cateList.clear();
            List<AppCommentItemBean> beanList = beanBook.getAppCommentList();
            if (beanList != null && beanList.size() > 0) {
                cateList.addAll(beanList);
                loadCateList();
            }


        } else if (holder instanceof ViewHolderTheme) {
            // A new adapter is created over the shared themeList, which is cleared and refilled
            // further down, and notifyDataSetChanged at the end shows the new contents.
            themeListAdapter = new HomeThemeListAdapter(context, themeList);
            ViewHolderTheme viewHolderTheme = (ViewHolderTheme) holder;
            viewHolderTheme.myGVTheme.setAdapter(themeListAdapter);
            viewHolderTheme.myGVTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads themeList at click time with the grid position, so the intent carries
                    // the cover, name and id of the item shown at that position.
                    Intent intent = new Intent(context, ChannelListActivity.class);
                    intent.putExtra("image", themeList.get(position).getResourceCover());
                    intent.putExtra("name", themeList.get(position).getResourceName());
                    intent.putExtra("id", themeList.get(position).getResourceId());
                    context.startActivity(intent);
                }
            });
            themeList.clear();
            List<AppCommentItemBean> appCommentList = beanBook.getAppCommentList();
            if (appCommentList != null && appCommentList.size() > 0) {
                // Caps the theme grid at three items. For example, a section with 5 items shows
                // indices 0 to 2, and one with 2 items shows both.
                if (appCommentList.size() >= 3) {
                    themeList.addAll(appCommentList.subList(0, 3));
                } else {
                    themeList.addAll(appCommentList);
                }
            }
            themeListAdapter.notifyDataSetChanged();
        } else if (holder instanceof ViewHolderFourC) {
            final ViewHolderFourC viewHolderFourC = (ViewHolderFourC) holder;
            // contentShow sets how many groups of four items are shown, and 0 is treated as one
            // group. For example, contentShow 2 with 10 items shows the first 8. contentShow 0
            // with 3 items shows all 3.
            int contentShow = beanBook.getContentShow();
            final String title = beanBook.getAdvocateTitle();

            if (!StringUtils.isEmpty(title)) {
                viewHolderFourC.tv_homeVideoTitle.setText(title);
            }
            viewHolderFourC.tv_goMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeMoreListActivity.start(context, title, beanBook.getId() + "");
                }
            });

            // A fresh list and adapter on each bind give every FourColumn row its own data, unlike
            // the shared fields used by the other row kinds.
            List<AppCommentItemBean> listBook2 = new ArrayList<>();
            HomeVideoListAdapter homeVideoListAdapter = new HomeVideoListAdapter(context, listBook2);
            viewHolderFourC.myGVFourC.setAdapter(homeVideoListAdapter);
            List<AppCommentItemBean> appCommentList = beanBook.getAppCommentList();
            if (appCommentList != null && appCommentList.size() > 0) {
                if (contentShow == 0) {
                    if (appCommentList.size() > 4) {
                        listBook2.addAll(appCommentList.subList(0, 4));
                    } else {
                        listBook2.addAll(appCommentList.subList(0, appCommentList.size()));
                    }
                } else {
                    if (appCommentList.size() > contentShow * 4) {
                        listBook2.addAll(appCommentList.subList(0, contentShow * 4));
                    } else {
                        listBook2.addAll(appCommentList.subList(0, appCommentList.size()));
                    }
                }
            }
            homeVideoListAdapter.notifyDataSetChanged();
        } else if (holder instanceof ViewHolderBookTheme) {
            // Stored in a field, but the values this bind needs are taken from local holder
            // references below.
            viewHolderBookTheme = (ViewHolderBookTheme) holder;
            final String title = beanBook.getAdvocateTitle();
            final String subTitle = beanBook.getAssistantTitle();
            final String coverUrl = beanBook.getCoverImg();
            // A BannerShow of "0" hides the subtitle and the large cover. Any other value,
            // including null, shows them and fills them when subtitle and cover are non-null.
            if ("0".equals(beanBook.getBannerShow())) {
                viewHolderBookTheme.tvChannelSubtitle.setVisibility(View.GONE);
                viewHolderBookTheme.imgBigRecommend.setVisibility(View.GONE);
            } else {
                if (subTitle != null) {
                    viewHolderBookTheme.tvChannelSubtitle.setText(subTitle);
                }
                if (coverUrl != null) {
                    Glide.with(context).load(coverUrl).placeholder(R.mipmap.icon_re_book_big_default)
                            .error(R.mipmap.icon_re_book_big_default)
                            .into(viewHolderBookTheme.imgBigRecommend);
                }
            }

            if (title != null) {
                viewHolderBookTheme.tvChannelTitle.setText(title);
            }
            // The "more" link also passes the subtitle. The cover click below sends the same
            // extras without it. The id is turned into a string by concatenation.
            viewHolderBookTheme.tv_channel_title_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChannelListActivity.class);
                    intent.putExtra("image", coverUrl);
                    intent.putExtra("name", title);
                    intent.putExtra("subTitle", subTitle);
                    intent.putExtra("id", beanBook.getId() + "");
                    context.startActivity(intent);
                }
            });
            viewHolderBookTheme.imgBigRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChannelListActivity.class);
                    intent.putExtra("image", coverUrl);
                    intent.putExtra("name", title);
                    intent.putExtra("id", beanBook.getId() + "");
                    context.startActivity(intent);
                }
            });
            // Cleared before initBookRecommend appends, so the carousel holds only this section's
            // items and not items from earlier binds.
            bookList.clear();
            List<AppCommentItemBean> appCommentList = beanBook.getAppCommentList();
            if (appCommentList != null && appCommentList.size() > 0) {
                initBookRecommend(viewHolderBookTheme.layout_bookRecommend, appCommentList, position);
            }
        } else if (holder instanceof ViewHolderBookList) {
            viewHolderBookList = (ViewHolderBookList) holder;
            final String title = beanBook.getAdvocateTitle();
            if (!StringUtils.isEmpty(title)) {
                viewHolderBookList.tv_homeVideoTitle.setText(title);
            }
            viewHolderBookList.tv_goMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeMoreListActivity.start(context, title, beanBook.getId() + "");
                }
            });
            // The order matters: initBookList sets the pager, dot container, page list and adapter
            // fields that loadBookList writes into, and bookList2 must be filled before
            // loadBookList runs.
            bookList2.clear();
            List<AppCommentItemBean> appCommentList = beanBook.getAppCommentList();
            if (appCommentList != null && appCommentList.size() > 0) {
                initBookList(viewHolderBookList.layout_videoRecommend, position);
                bookList2.addAll(appCommentList);
                loadBookList();
            }
        } else if (holder instanceof ViewHolderVideo) {
            final ViewHolderVideo viewHolderVideo = (ViewHolderVideo) holder;
            final String title = beanBook.getAdvocateTitle();
            if (!StringUtils.isEmpty(title)) {
                viewHolderVideo.tv_homeVideoTitle.setText(title);
            }
            viewHolderVideo.tv_goMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeMoreListActivity.start(context, title, beanBook.getId() + "");
                }
            });
            // The paged strip is set up only for a non-empty section. The indicator, page size and
            // margin are set before the adapter is attached.
            if (beanBook.getAppCommentList() != null && beanBook.getAppCommentList().size() > 0) {
                viewHolderVideo.pageVideoRecyclerView.setIndicator(viewHolderVideo.indicatorVideo);
                viewHolderVideo.pageVideoRecyclerView.setPageSize(1, 2);
                viewHolderVideo.pageVideoRecyclerView.setPageMargin(20);
                viewHolderVideo.pageVideoRecyclerView.setAdapter(getVideoAdapter(viewHolderVideo, beanBook));
            }
        }
        //今日推荐
        else if (holder instanceof ViewHolderTodayR) {
            final ViewHolderTodayR viewHolderTodayR = (ViewHolderTodayR) holder;
            final String title = beanBook.getAdvocateTitle();
            if (!StringUtils.isEmpty(title)) {
                viewHolderTodayR.tv_homeVideoTitle.setText(title);
            }
            viewHolderTodayR.tv_goMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeMoreListActivity.start(context, title, beanBook.getId() + "");
                }
            });
            // This local list hides the bookList field for the rest of this branch. Its first item
            // is the featured entry, and the rest feed the small grid.
            final List<AppCommentItemBean> bookList = beanBook.getAppCommentList();
            if (bookList != null && bookList.size() > 0) {
                AppCommentItemBean commentBean = bookList.get(0);
                final String coverImg = commentBean.getResourceCover();
                final String name = commentBean.getResourceName();
                final String type = commentBean.getBookType();
                final String author = commentBean.getResourceAuthor();
                final String summary = commentBean.getResourceSummary();
                final String bookId = commentBean.getResourceId();
                // The text from getCatName goes into the price view. The view is shown only when
                // the text is non-empty, and hidden otherwise so a reused layout shows no stale
                // value.
                final String price = commentBean.getCatName();
                if (!StringUtils.isEmpty(name)) {
                    viewHolderTodayR.tv_item_re_bookTitle.setText(name);
                }
                if (!StringUtils.isEmpty(author)) {
                    viewHolderTodayR.tv_item_re_bookAuthor.setText(author);
                }
                if (!StringUtils.isEmpty(summary)) {
                    viewHolderTodayR.tv_item_re_bookSubTitle.setText(summary);
                }
                if (!TextUtils.isEmpty(price)) {
                    viewHolderTodayR.tv_item_re_bookPrice.setVisibility(View.VISIBLE);
                    viewHolderTodayR.tv_item_re_bookPrice.setText(price);
                }else {
                    viewHolderTodayR.tv_item_re_bookPrice.setVisibility(View.GONE);
                }
                viewHolderTodayR.layout_todayH.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Routes by book type: "14" opens the video player, "15" or "17" open
                        // radio detail, and any other value, including null, opens book detail
                        // with the type passed along.
                        if ("14".equals(type)) {
                            XSVideoPlayActivity.start(context, bookId);
                        } else if ("15".equals(type) || "17".equals(type)) {
                            XSRadioDetailActivity.start(context, bookId);
                        } else {
                            XSBookDetailActivity.start(context, bookId, type);
                        }
                    }
                });


                if (!StringUtils.isEmpty(coverImg)) {
                    // The cover is resized and the type flag set before Glide loads into the view,
                    // so the image is fitted to the size chosen for its type.
                    setCoverSize(viewHolderTodayR.img_item_re_book, type, viewHolderTodayR.iv_goods_detail_book_type_flag);
                    Glide.with(context).load(coverImg).placeholder(R.mipmap.icon_re_book_default)
                            .error(R.mipmap.icon_re_book_default)
                            .into(viewHolderTodayR.img_item_re_book);
                }
                // The grid gets at most four items after the featured one. With 7 items,
                // subList(1, 5) gives indices 1 to 4. With 3 items, it gives 1 to 2. With only one
                // item, no grid adapter is set.
                if (bookList.size() > 1) {
                    if (bookList.size() > 5) {
                        List<AppCommentItemBean> bookList2 = bookList.subList(1, 5);
                        HomeVideoListAdapter homeVideoListAdapter = new HomeVideoListAdapter(context, bookList2);
                        viewHolderTodayR.myGVToDayList.setAdapter(homeVideoListAdapter);
                    } else {
                        List<AppCommentItemBean> bookList2 = bookList.subList(1, bookList.size());
                        HomeVideoListAdapter homeVideoListAdapter = new HomeVideoListAdapter(context, bookList2);
                        viewHolderTodayR.myGVToDayList.setAdapter(homeVideoListAdapter);
                    }

                }

            } else {
                // With no items the whole featured block is hidden, and the title and "more" link
                // stay visible.
                viewHolderTodayR.layout_todayH.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a section whose comment type is "010" and whose id is 14 gets the BookTheme layout.
        // Every other section returns 0, which onCreateViewHolder maps to the empty layout.
        String commentType = list.get(position).getCommentType();
        int id = list.get(position).getId();
        if ("010".equals(commentType) && id == 14) {
            return BookTheme;
        }
        return 0;
    }


    //首页四个Item的View
    class ViewHolderFourC extends RecyclerView.ViewHolder {
        private TextView tv_homeVideoTitle;
        private TextView tv_goMore;
        private MyGridView myGVFourC;

        public ViewHolderFourC(View view) {
            super(view);
            tv_homeVideoTitle = (TextView) view.findViewById(R.id.tv_homeVideoTitle);
            tv_goMore = (TextView) view.findViewById(R.id.tv_goMore);
            myGVFourC = (MyGridView) view.findViewById(R.id.myGVFourC);
        }
    }


    //首页Banner的View
    class ViewHolderBanner extends RecyclerView.ViewHolder {
        private ViewPager vp_bannerImg;
        private LinearLayout llBannerDot1;

        public ViewHolderBanner(View view) {
            super(view);
            vp_bannerImg = (ViewPager) view.findViewById(R.id.vp_bannerImg);
            // The dots in this container are removed and rebuilt, one per banner, in loadADBanner.
            llBannerDot1 = view.findViewById(R.id.ll_bannerDot);
        }
    }


    //首页分类常见的View
    class ViewHolderCate extends RecyclerView.ViewHolder {
        private ViewPager vpCate;
        /**
         * Hidden on bind, but loadCateList still adds its single dot here.
         */
        private LinearLayout llCateDot;

        public ViewHolderCate(View view) {
            super(view);
            vpCate = view.findViewById(R.id.vp_bannerImgCate);
            llCateDot = view.findViewById(R.id.ll_bannerDotCate);
        }
    }


    //首页主题热门View
    class ViewHolderTheme extends RecyclerView.ViewHolder {
        private MyGridView myGVTheme;

        public ViewHolderTheme(View view) {
            super(view);
            myGVTheme = (MyGridView) view.findViewById(R.id.myGVTheme);
        }
    }


    //首页书籍View
    class ViewHolderBookTheme extends RecyclerView.ViewHolder {
        private RelativeLayout rl_channel_title_body;
        private TextView tvChannelTitle;
        private TextView tvChannelSubtitle;
        private TextView tv_channel_title_more;
        private ImageView imgBigRecommend;
        /**
         * initBookRecommend looks up the pager and dot container inside this group.
         */
        private ViewGroup layout_bookRecommend;

        public ViewHolderBookTheme(View view) {
            super(view);
            rl_channel_title_body = (RelativeLayout) view.findViewById(R.id.rl_channel_title_body);
            tvChannelTitle = (TextView) view.findViewById(R.id.tv_channel_title);
            tvChannelSubtitle = (TextView) view.findViewById(R.id.tv_channel_subtitle);
            tv_channel_title_more = (TextView) view.findViewById(R.id.tv_channel_title_more);
            imgBigRecommend = (ImageView) view.findViewById(R.id.img_big_recommend);
            layout_bookRecommend = (ViewGroup) view.findViewById(R.id.layout_bookRecommend);

        }
    }


    //首页视频列表推荐的View
    class ViewHolderBookList extends RecyclerView.ViewHolder {
        private LinearLayout ll_homeVideo;
        private TextView tv_homeVideoTitle;
        private TextView tv_goMore;
        /**
         * initBookList looks up the pager and dot container inside this view.
         */
        private View layout_videoRecommend;

        public ViewHolderBookList(View view) {
            super(view);
            ll_homeVideo = (LinearLayout) view.findViewById(R.id.ll_homeVideo);
            tv_homeVideoTitle = (TextView) view.findViewById(R.id.tv_homeVideoTitle);
            tv_goMore = (TextView) view.findViewById(R.id.tv_goMore);
            layout_videoRecommend = view.findViewById(R.id.layout_videoRecommend);
        }
    }


    //首页视频View
    class ViewHolderVideo extends RecyclerView.ViewHolder {
        private TextView tv_homeVideoTitle;
        private TextView tv_goMore;
        /**
         * Paged strip configured in the Video branch. Its adapter comes from getVideoAdapter.
         */
        private PageRecyclerView pageVideoRecyclerView;
        private PageIndicatorView indicatorVideo;

        public ViewHolderVideo(View view) {
            super(view);
            tv_homeVideoTitle = (TextView) view.findViewById(R.id.tv_homeVideoTitle);
            tv_goMore = (TextView) view.findViewById(R.id.tv_goMore);
            pageVideoRecyclerView = (PageRecyclerView) view.findViewById(R.id.cusom_swipe_view);
            indicatorVideo = (PageIndicatorView) view.findViewById(R.id.indicator);
        }
    }

    //首页今日推荐
    class ViewHolderTodayR extends RecyclerView.ViewHolder {
        private TextView tv_homeVideoTitle;
        private TextView tv_goMore;
        private RelativeLayout layout_todayH;
        private ImageView img_item_re_book;
        private ImageView iv_goods_detail_book_type_flag;
        private TextView tv_item_re_bookTitle;
        private TextView tv_item_re_bookSubTitle;
        private TextView tv_item_re_bookAuthor;
        private TextView tv_item_re_bookPrice;
        private MyGridView myGVToDayList;

        public ViewHolderTodayR(View view) {
            super(view);
            tv_homeVideoTitle = (TextView) view.findViewById(R.id.tv_homeVideoTitle);
            tv_goMore = (TextView) view.findViewById(R.id.tv_goMore);
            img_item_re_book = (ImageView) view.findViewById(R.id.img_item_re_book);
            iv_goods_detail_book_type_flag = (ImageView) view.findViewById(R.id.iv_goods_detail_book_type_flag);
            tv_item_re_bookTitle = (TextView) view.findViewById(R.id.tv_item_re_bookTitle);
            tv_item_re_bookSubTitle = (TextView) view.findViewById(R.id.tv_item_re_bookSubTitle);
            tv_item_re_bookAuthor = (TextView) view.findViewById(R.id.tv_item_re_bookAuthor);
            tv_item_re_bookPrice = (TextView) view.findViewById(R.id.tv_item_re_bookPrice);
            myGVToDayList = (MyGridView) view.findViewById(R.id.myGVToDayList);
            layout_todayH = (RelativeLayout) view.findViewById(R.id.layout_todayH);
        }
    }


    //空白占位的View
    class ViewHolderEmpty extends RecyclerView.ViewHolder {

        /**
         * Placeholder holder for view types that bind no content.
         */
        public ViewHolderEmpty(View view) {
            super(view);

        }
    }


    /**
     * Runs on the scheduler thread and does not touch views. It only posts a Message, and the
     * Handler applies the page change on its own thread.
     */
    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            Message message = new Message();
            message.arg1 = currentItem;
            handler.sendMessage(message);
        }
    }

    /**
     * Created on the first banner load and then reused. Later loads skip scheduling, so only one
     * auto-scroll task exists.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Builds one 150dp page and one indicator dot for each banner item, in the same order. It then
     * notifies bannerPagerAdapter, which onBindViewHolder must have created first.
     */
    private void loadADBanner(final ViewHolderBanner viewHolderBanner) {
        bannerViewList.clear();
        indicatorViewList.clear();
        viewHolderBanner.llBannerDot1.removeAllViews();
        for (final AppCommentItemBean appCommentItemBean : bannerList) {
            ImageView imageView = new ImageView(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionConvert.dip2px(context, 150)));
            layout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionConvert.dip2px(context, 150));
            // Dots are 7dp square with 5dp on each side, converted to pixels for the current
            // screen.
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(DimensionConvert.dip2px(context, 7), DimensionConvert.dip2px(context, 7));
            dotParams.leftMargin = DimensionConvert.dip2px(context, 5);
            dotParams.rightMargin = DimensionConvert.dip2px(context, 5);
            imageView.setLayoutParams(imageParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);  //图片拉伸填满ImageView

            String coverImg = appCommentItemBean.getResourceCover();
            // A null cover skips Glide and shows the default image directly.
            if (coverImg != null) {
                Glide.with(context).load(coverImg).placeholder(R.mipmap.icon_re_book_big_default)
                        .error(R.mipmap.icon_re_book_big_default)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.mipmap.icon_re_book_big_default);
            }
            ImageView imageView1 = new ImageView(context);
            imageView1.setLayoutParams(dotParams);
            imageView1.setImageResource(R.drawable.indicatot_selector);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same routing as the featured item: "14" opens video, "15" or "17" open
                    // radio, and anything else opens book detail.
                    String type = appCommentItemBean.getBookType();
                    String id = appCommentItemBean.getResourceId();
                    if ("14".equals(type)) {
                        XSVideoPlayActivity.start(context, id);
                    } else if ("15".equals(type) || "17".equals(type)) {
                        XSRadioDetailActivity.start(context, id);
                    } else {
                        XSBookDetailActivity.start(context, id, type);
                    }
                }
            });
            layout.addView(imageView);
            // The page and its dot are added together so that list indexes match the indexes
            // onPageSelected uses.
            bannerViewList.add(layout);
            indicatorViewList.add(imageView1);
            viewHolderBanner.llBannerDot1.addView(imageView1);
        }
        bannerPagerAdapter.notifyDataSetChanged();


        // Schedules the tick only once. The first tick comes after 5 seconds, and each later one 5
        // seconds after the previous finishes.
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            //延迟5秒启动，间隔5秒循环
            scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 5,
                    5, TimeUnit.SECONDS);
        }
    }


    /**
     * A Handler built with only a callback uses the Looper of the thread that creates the adapter,
     * so handleMessage runs there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Does nothing while there are no banner pages. Otherwise it wraps currentItem to 0
            // when it equals the page count. For example, with 3 pages, a value of 3 is reset
            // before the pager moves.
            if (bannerViewList.size() > 0) {
                if (currentItem == bannerViewList.size()) {
                    currentItem = 0;
                }
                viewHolderBanner.vp_bannerImg.setCurrentItem(currentItem++);
            }
            return true;
        }
    });


    /**
     * Builds a single page holding a grid of at most five categories, plus one dot. It relies on
     * viewHolderCate and catePagerAdapter being set by the Cate bind.
     */
    private void loadCateList() {
        cateViewList.clear();
        indicatorCateList.clear();
        viewHolderCate.llCateDot.removeAllViews();
        // The page is inflated with no parent, so the pager supplies its layout params when the
        // page is added.
        View view = context.getLayoutInflater().inflate(R.layout.layout_cate_gv_layout, null);
        final MyGridView myGvCateList = view.findViewById(R.id.myGvCateList);

        List<AppCommentItemBean> listCate = new ArrayList<>();
        // For example, 8 categories show the first 5, and 3 categories show all 3.
        if (cateList.size() >= 5) {
            listCate.addAll(cateList.subList(0, 5));

        } else {
            listCate.addAll(cateList.subList(0, cateList.size()));
        }
        HomeCateListAdapter categoryLevel1Adapter = new HomeCateListAdapter(context, listCate);
        myGvCateList.setAdapter(categoryLevel1Adapter);

        // The dot size and margins here are raw pixel values, not dp converted through
        // DimensionConvert as for the other dots.
        LinearLayout.LayoutParams dotParam1 = new LinearLayout.LayoutParams(14, 14);
        dotParam1.leftMargin = 8;
        dotParam1.rightMargin = 8;
        ImageView imageView1 = new ImageView(context);
        imageView1.setLayoutParams(dotParam1);
        imageView1.setImageResource(R.drawable.indicatot_selector);
        indicatorCateList.add(imageView1);
        viewHolderCate.llCateDot.addView(imageView1);
        cateViewList.add(view);
        // Always true here, since one dot was just added. The single dot starts selected.
        if (indicatorCateList.size() > 0) {
            indicatorCateList.get(0).setSelected(true);
        }
        catePagerAdapter.notifyDataSetChanged();
    }


    /**
     * Last bound holders of these kinds. The Handler and the load helpers reach the current row's
     * views through them.
     */
    private ViewHolderBanner viewHolderBanner;
    private ViewHolderBookTheme viewHolderBookTheme;
    private ViewHolderBookList viewHolderBookList;
    private ViewHolderCate viewHolderCate;

    /**
     * Maps an adapter position to its page list, so a position that is bound again reuses and
     * clears the same list object.
     */
    private HashMap<Integer, List<View>> hashListView = new HashMap<>();


    /**
     * Finds the carousel pager and dot container inside the row. It then wires a new pager adapter
     * over the per-position page list and appends the items before building the pages.
     */
    private void initBookRecommend(ViewGroup layout_bookRecommend, final List<AppCommentItemBean> appCommentList, final int position) {
        CustomViewPager vp_bannerImg2 = (CustomViewPager) layout_bookRecommend.findViewById(R.id.vp_bannerImg2);
        llBookDot = (LinearLayout) layout_bookRecommend.findViewById(R.id.ll_bannerDot);
        if (hashListView.get(position) != null) {
            bookViewList = hashListView.get(position);
        } else {
            bookViewList = new ArrayList<>();
            hashListView.put(position, bookViewList);
        }
        // Clearing before the new adapter wraps the list keeps pages from an earlier bind of this
        // position from showing.
        bookViewList.clear();
        final BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(bookViewList);
        vp_bannerImg2.setAdapter(bannerPagerAdapter);
        vp_bannerImg2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentItemBook = position;
                for (int i = 0, size = indicatorBookList.size(); i < size; i++) {
                    indicatorBookList.get(i).setSelected(i == currentItemBook ? true : false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Appends to the bookList field, which the BookTheme bind cleared just before this call.
        bookList.addAll(appCommentList);
        loadBookRecommend(bannerPagerAdapter);
    }

    /**
     * Splits bookList into pages of up to four items, each page a two-column grid, and adds one
     * dot per page. It writes into bookViewList and llBookDot, so initBookRecommend must run
     * first.
     */
    private void loadBookRecommend(BannerPagerAdapter bannerPagerAdapter) {
        // Page count is the item count divided by four, rounded up. For example, 10 items give
        // ceil(2.5) = 3 pages, and 8 give exactly 2.
        int rowSize = (int) Math.ceil(bookList.size() / 4.00);
        Log.d("我要看", "数据：" + rowSize);
        bookViewList.clear();
        indicatorBookList.clear();
        llBookDot.removeAllViews();
        for (int i = 0; i < rowSize; i++) {
            View view = context.getLayoutInflater().inflate(R.layout.item_home_list_layout, null);
            RecyclerView rc_homeBookList = (RecyclerView) view.findViewById(R.id.rc_homeBookList);
            rc_homeBookList.setNestedScrollingEnabled(false);
            rc_homeBookList.setFocusable(false);
            List<AppCommentItemBean> listBook = new ArrayList<>();

            //每页最多4本书
            if (bookList.size() >= (i + 1) * 4) {
                for (int j = i * 4; j < (i + 1) * 4; j++) {
                    listBook.add(bookList.get(j));
                }
            } else {
                for (int j = i * 4; j < bookList.size(); j++) {
                    listBook.add(bookList.get(j));
                }
            }

            ClassResAdapter homeListAdapter = new ClassResAdapter(context, listBook);
            // Two columns, so a full page of four items shows as two rows of two.
            rc_homeBookList.setLayoutManager(new GridLayoutManager(context, 2));
            rc_homeBookList.setAdapter(homeListAdapter);


            LinearLayout.LayoutParams dotParam1 = new LinearLayout.LayoutParams(DimensionConvert.dip2px(context, 7), DimensionConvert.dip2px(context, 7));
            dotParam1.leftMargin = DimensionConvert.dip2px(context, 5);
            dotParam1.rightMargin = DimensionConvert.dip2px(context, 5);
            ImageView imageView1 = new ImageView(context);
            imageView1.setLayoutParams(dotParam1);
            imageView1.setImageResource(R.drawable.indicatot_selector);
            bookViewList.add(view);
            indicatorBookList.add(imageView1);
            llBookDot.addView(imageView1);

        }
        // Marks the first dot as selected, because the new adapter starts on page 0 and
        // onPageSelected has not run yet.
        if (indicatorBookList.size() > 0) {
            indicatorBookList.get(0).setSelected(true);
        }
        bannerPagerAdapter.notifyDataSetChanged();
    }


    /**
     * Only prepares the pager: it sets the field references, reuses or creates the page list for
     * this position, and attaches a new adapter and page listener. loadBookList then fills the
     * pages.
     */
    private void initBookList(View layout_videoRecommend, final int position) {
        vpBookRecommend2 = (CustomViewPager) layout_videoRecommend.findViewById(R.id.vp_bannerImg);
        llBookDot2 = (LinearLayout) layout_videoRecommend.findViewById(R.id.ll_bannerDot);
        if (hashListView2.get(position) != null) {
            bookViewList2 = hashListView2.get(position);
        } else {
            bookViewList2 = new ArrayList<>();
            hashListView2.put(position, bookViewList2);
        }
        bookViewList2.clear();
        bookPagerAdapter2 = new BannerPagerAdapter(bookViewList2);
        vpBookRecommend2.setAdapter(bookPagerAdapter2);
        vpBookRecommend2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentItemBook2 = position;
                for (int i = 0, size = indicatorBookList2.size(); i < size; i++) {
                    indicatorBookList2.get(i).setSelected(i == currentItemBook2 ? true : false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Per-position page lists for the book-list rows, the same as hashListView for the carousel.
     */
    private HashMap<Integer, List<View>> hashListView2 = new HashMap<>();

    /**
     * Builds one page and one dot for each entry in bookList2. Each page shows a single book with
     * its cover, title, summary and author.
     */
    private void loadBookList() {
        bookViewList2.clear();
        indicatorBookList2.clear();
        llBookDot2.removeAllViews();
        for (final AppCommentItemBean bean : bookList2) {
            LinearLayout.LayoutParams dotParam1 = new LinearLayout.LayoutParams(DimensionConvert.dip2px(context, 7), DimensionConvert.dip2px(context, 7));
            dotParam1.leftMargin = DimensionConvert.dip2px(context, 5);
            dotParam1.rightMargin = DimensionConvert.dip2px(context, 5);
            ImageView imageView1 = new ImageView(context);
            imageView1.setLayoutParams(dotParam1);
            imageView1.setImageResource(R.drawable.indicatot_selector);


            View view1 = context.getLayoutInflater().inflate(R.layout.item_book_h_layout, null);
            AutoRelativeLayout rl_book = (AutoRelativeLayout) view1.findViewById(R.id.rl_book);
            ImageView img_item_re_book = (ImageView) view1.findViewById(R.id.img_item_re_book);
            TextView tv_item_re_bookTitle = (TextView) view1.findViewById(R.id.tv_item_re_bookTitle);
            TextView tv_item_re_bookSubTitle = (TextView) view1.findViewById(R.id.tv_item_re_bookSubTitle);
            TextView tv_item_re_bookAuthor = (TextView) view1.findViewById(R.id.tv_item_re_bookAuthor);

            if (bean != null) {
                final String bookId = bean.getResourceId();
                final String type = bean.getBookType();
                String coverImg = bean.getResourceCover();
                String title = bean.getResourceName();
                String summary = bean.getResourceSummary();
                String author = bean.getResourceAuthor();
                ViewGroup.LayoutParams layoutParams = img_item_re_book.getLayoutParams();
                // Types "14", "15" and "17" get the height dimension as width and the width
                // dimension as height. All other types keep width as width and height as height.
                if ("14".equals(type) || "15".equals(type) || "17".equals(type)) {
                    layoutParams.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_height);
                    layoutParams.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                    img_item_re_book.setLayoutParams(layoutParams);
                } else {
                    layoutParams.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                    layoutParams.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_height);
                    img_item_re_book.setLayoutParams(layoutParams);
                }
                if (coverImg != null) {
                    Glide.with(context).load(coverImg).placeholder(R.mipmap.icon_re_book_default)
                            .error(R.mipmap.icon_re_book_default)
                            .into(img_item_re_book);
                }
                if (title != null) {
                    tv_item_re_bookTitle.setText(title);
                }
                if (summary != null) {
                    tv_item_re_bookSubTitle.setText(summary);
                }
                if (author != null) {
                    tv_item_re_bookAuthor.setText(author);
                }

                // This click always opens book detail, passing the item's type, whatever that type
                // is.
                rl_book.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XSBookDetailActivity.start(context, bookId, type);
                    }
                });
            }


            // The page and its dot are added even when the bean is null, leaving a blank page, so
            // the page and dot counts still match bookList2.
            bookViewList2.add(view1);
            indicatorBookList2.add(imageView1);
            llBookDot2.addView(imageView1);
        }
        if (indicatorBookList2.size() > 0) {
            indicatorBookList2.get(0).setSelected(true);
        }
        bookPagerAdapter2.notifyDataSetChanged();

    }


    /**
     * Creates the inner PageAdapter of this holder's PageRecyclerView over the section's item
     * list. The callback inflates a row per item and binds it from the same list by position.
     */
    private RecyclerView.Adapter getVideoAdapter(final ViewHolderVideo viewHolderVideo2, final AppCommentBean appCommentBean) {
        return viewHolderVideo2.pageVideoRecyclerView.new PageAdapter(appCommentBean.getAppCommentList(),
                new PageRecyclerView.CallBack() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(context).inflate(R.layout.item_book_h_des_layout, parent, false);
                        return new ViewHolderVideoItem(view);
                    }

                    @Override
                    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
                        // The item is read from the section bean at bind time, and a null entry
                        // leaves the row unfilled.
                        AppCommentItemBean bean = appCommentBean.getAppCommentList().get(pos);
                        if (bean != null) {
                            final String id = bean.getResourceId();
                            String img = bean.getResourceCover();
                            String title = bean.getResourceName();
                            String author = bean.getResourceAuthor();
                            final String type = bean.getBookType();
                            String price = bean.getCatName();
                            String summary = bean.getResourceSummary();

                            if (img != null) {
                                // Unlike the other cover loads, this one sets no error image, only
                                // a placeholder.
                                Glide.with(context).load(img).placeholder(R.mipmap.icon_re_book_default).into(((ViewHolderVideoItem) holder).img_item_re_book);
                            }
                            if (title != null) {
                                ((ViewHolderVideoItem) holder).tv_item_re_bookTitle.setText(title);
                            }
                            if (author != null) {
                                ((ViewHolderVideoItem) holder).tv_item_re_bookAuthor.setText(author);
                            }
                            if (summary != null) {
                                ((ViewHolderVideoItem) holder).tv_item_re_bookSubTitle.setText(summary);
                            }
                            if (price != null) {
                                ((ViewHolderVideoItem) holder).tv_item_re_bookPrice.setText(price);
                            }
                            // Sizing and the type flag are set for every bound item, even when its
                            // cover URL is null.
                            setCoverSize(((ViewHolderVideoItem) holder).img_item_re_book, type, ((ViewHolderVideoItem) holder).iv_goods_detail_book_type_flag);

                            ((ViewHolderVideoItem) holder).rl_book.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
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
                    }

                    // Left empty. Taps are handled by the rl_book listener set during bind.
                    @Override
                    public void onItemClickListener(View view, int position) {

                    }

                    @Override
                    public void onItemLongClickListener(View view, int position) {

                    }
                });
    }

    //根据书籍类型设置封面尺寸和类型标记
    private void setCoverSize(ImageView img_item_re_book, String bookType, ImageView iv_goods_detail_book_type_flag) {
        // Audio types "15" and "17" and video type "14" get a square cover of the width dimension,
        // with the audio or video flag shown. Every other type gets width by height, and the flag
        // is set invisible so it keeps its layout space. When context is null, nothing is changed.
        ViewGroup.LayoutParams layoutParams = img_item_re_book.getLayoutParams();
        if (context != null) {
            if ("15".equals(bookType) || "17".equals(bookType)) {
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                img_item_re_book.setLayoutParams(layoutParams);
                iv_goods_detail_book_type_flag.setVisibility(View.VISIBLE);
                iv_goods_detail_book_type_flag.setImageResource(R.mipmap.book_flag_audio);
            } else if ("14".equals(bookType)) {
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                img_item_re_book.setLayoutParams(layoutParams);
                iv_goods_detail_book_type_flag.setVisibility(View.VISIBLE);
                iv_goods_detail_book_type_flag.setImageResource(R.mipmap.book_flag_video);
            } else {
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_height);
                img_item_re_book.setLayoutParams(layoutParams);
                iv_goods_detail_book_type_flag.setVisibility(View.INVISIBLE);
            }
        }

    }

}
