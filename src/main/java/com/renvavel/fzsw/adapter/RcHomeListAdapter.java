/*
 * Feeds the home page RecyclerView, one row per AppCommentBean, whose commentType code picks a
 * view type, layout and holder. onBindViewHolder fills each holder by its class. Banner, category
 * and book rows get horizontal pagers whose pages and indicator dots are built by hand. The helper
 * methods that build those pages work through adapter fields (holders, page lists, dot lists, dot
 * strips and pager adapters), so each bind branch must set those fields before it calls its
 * helper. A single-thread scheduled executor posts a message to a Handler every five seconds to
 * advance the banner, until the host calls stopBanner; taps open the video, radio or book detail
 * screen according to the item's book type.
 */
package com.renvavel.fzsw.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 主页列表的适配器
 */

public class RcHomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder; they are
     * distinct and none is 0, so the 0 fallback from getItemViewType lands in the final else of
     * onCreateViewHolder.
     */
    private int Banner = 1;

    private int Cate = 8;

    private int Theme = 5;

    private int BookTheme = 10;

    private int BookList = 7;

    private int Video = 2;

    /**
     * XiTuWen, WeiLanMu and RelativeBook each get the empty layout in onCreateViewHolder, while
     * getItemViewType returns Video for code 011 and BookTheme for 013 instead of these ids.
     */
    private int XiTuWen = 11;

    private int WeiLanMu = 9;

    private int RelativeBook = 13;

    private int TodayRecommend = 4;

    private int FourColumn = 14;

    /**
     * An Activity rather than a plain Context because loadCateList, loadBookRecommend and
     * loadBookList inflate through its getLayoutInflater, and every click handler starts screens
     * from it.
     */
    private Activity context;

    /**
     * Row data kept as the same reference the caller passed in; getItemCount, getItemViewType and
     * onBindViewHolder all read it directly.
     */
    private List<AppCommentBean> list;

    /**
     * Holder of the banner row bound last; the Handler callback moves this holder's pager, so
     * auto-scroll drives that row alone.
     */
    private ViewHolderBanner viewHolderBanner;

    /**
     * Set in onBindViewHolder just before loadCateList runs, which reads its dot strip.
     */
    private ViewHolderCate viewHolderCate;

    private ViewHolderBookTheme viewHolderBookTheme;

    private ViewHolderBookList viewHolderBookList;

    /**
     * Next page index for the banner auto-scroll; onPageSelected also overwrites it when the user
     * swipes, so the timer continues from the page that is on screen.
     */
    private int currentItem = 0;

    /**
     * Selected page of the category pager, used only to mark the dot at the same index.
     */
    private int currentItemCate = 0;

    /**
     * Selected pages of the BookTheme and BookList pagers, each used only to pick which dot in its
     * indicator list is selected.
     */
    private int currentItemBook = 0;

    private int currentItemBook2 = 0;

    /**
     * Recreated on every banner bind over bannerViewList; loadADBanner fills that list and
     * notifies this adapter, so it has to be assigned before loadADBanner runs.
     */
    private BannerPagerAdapter bannerPagerAdapter;

    private BannerPagerAdapter catePagerAdapter;

    /**
     * Pager adapter of the BookList row bound last, created in initBookList and notified at the
     * end of loadBookList.
     */
    private BannerPagerAdapter bookPagerAdapter2;

    /**
     * One page per banner item, built by loadADBanner; indicatorViewList holds the dot with the
     * same index, and the two lists are filled together to keep them paired.
     */
    private List<View> bannerViewList = new ArrayList<>();

    private List<ImageView> indicatorViewList = new ArrayList<>();

    private List<View> cateViewList = new ArrayList<>();

    private List<ImageView> indicatorCateList = new ArrayList<>();

    /**
     * Dots of the BookTheme pagers; all BookTheme rows share this list, so it holds the dots of
     * the row bound last.
     */
    private List<ImageView> indicatorBookList = new ArrayList<>();

    private List<ImageView> indicatorBookList2 = new ArrayList<>();

    /**
     * Copy of the bound banner row's items that loadADBanner iterates; cleared and refilled on
     * each bind.
     */
    private List<AppCommentItemBean> bannerList = new ArrayList<>();

    private List<AppCommentItemBean> cateList = new ArrayList<>();

    /**
     * Backing list of the theme grid adapter, capped at three items in onBindViewHolder.
     */
    private List<AppCommentItemBean> themeList = new ArrayList<>();

    private List<AppCommentItemBean> bigBookList = new ArrayList<>();

    /**
     * Items for loadBookRecommend; onBindViewHolder clears it and initBookRecommend appends the
     * row's items, so it holds only the row being bound.
     */
    private List<AppCommentItemBean> bookList = new ArrayList<>();

    private List<AppCommentItemBean> bookList2 = new ArrayList<>();

    /**
     * Page lists of BookTheme rows keyed by adapter position, so rebinding a position reuses and
     * refills the same list instance.
     */
    private HashMap<Integer, List<View>> hashListView = new HashMap<>();

    /**
     * Same per-position page lists for BookList rows, read and written by initBookList.
     */
    private HashMap<Integer, List<View>> hashListView2 = new HashMap<>();

    private HomeThemeListAdapter themeListAdapter;

    /**
     * Created by the first banner load that has items and reused for the adapter's whole life;
     * stopBanner shuts it down.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Dot strip found inside the row passed to initBookRecommend; loadBookRecommend clears and
     * refills it.
     */
    private LinearLayout llBookDot;

    private LinearLayout llBookDot2;

    /**
     * Points at the hashListView entry for the position being bound; null until initBookRecommend
     * sets it, which must happen before loadBookRecommend uses it.
     */
    private List<View> bookViewList;

    private List<View> bookViewList2 = new ArrayList<>();

    private CustomViewPager vpBookRecommend2;

    /**
     * Page type compared in getItemViewType; it must be non-null for any row whose code is not one
     * of 001, 002, 004, 005, 007, 008 or 009, because equals is called on it there.
     */
    private String type;

    /**
     * Stores the references as given; nothing is inflated or scheduled until rows are bound,
     * though the handler field is created along with the object.
     */
    public RcHomeListAdapter(Activity context, List<AppCommentBean> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_big_img_banner_layout, parent, false);
            return new ViewHolderBookTheme(view);
        } else if (viewType == BookList) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_home_video_layout, parent, false);
            return new ViewHolderBookList(view);
        } else if (viewType == Video) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_home_video_layout2, parent, false);
            return new ViewHolderVideo(view);
        } else if (viewType == WeiLanMu) {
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppCommentBean appCommentBean = list.get(position);
        // Keeps these holders out of the recycled pool, so a row's hand-built pager pages are
        // never handed to another position.
        holder.setIsRecyclable(false);
        if (holder instanceof ViewHolderBanner) {
            ViewHolderBanner viewHolderBanner = (ViewHolderBanner) holder;
            this.viewHolderBanner = viewHolderBanner;
            // Emptied before the new pager adapter wraps it, so the pager starts with zero pages
            // until loadADBanner adds them.
            bannerViewList.clear();
            bannerPagerAdapter = new BannerPagerAdapter(bannerViewList);
            viewHolderBanner.vp_bannerImg.setAdapter(bannerPagerAdapter);
            // A new listener is added on each bind; it keeps currentItem in step with the visible
            // page and selects only the dot at that index.
            viewHolderBanner.vp_bannerImg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentItem = position;
                    int count = indicatorViewList.size();
                    for (int i = 0; i < count; i++) {
                        indicatorViewList.get(i).setSelected(i == currentItem);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Without items no pages or dots are built, and this bind does not start the
            // auto-scroll timer.
            bannerList.clear();
            List<AppCommentItemBean> appCommentList = appCommentBean.getAppCommentList();
            if (appCommentList != null && appCommentList.size() > 0) {
                bannerList.addAll(appCommentList);
                loadADBanner(viewHolderBanner);
            }
            // Also runs when the row has no items, so the pager reflects the emptied page list.
            bannerPagerAdapter.notifyDataSetChanged();
        } else if (holder instanceof ViewHolderCate) {
            ViewHolderCate viewHolderCate = (ViewHolderCate) holder;
            this.viewHolderCate = viewHolderCate;
            // The dot strip is hidden because loadCateList always builds exactly one page and one
            // dot.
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
                    int count = indicatorCateList.size();
                    for (int i = 0; i < count; i++) {
                        indicatorCateList.get(i).setSelected(i == currentItemCate);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            cateList.clear();
            List<AppCommentItemBean> appCommentList = appCommentBean.getAppCommentList();
            // loadCateList reads cateList and the viewHolderCate field set above, so both must be
            // assigned before the call.
            if (appCommentList != null && appCommentList.size() > 0) {
                cateList.addAll(appCommentList);
                loadCateList();
            }
        } else if (holder instanceof ViewHolderTheme) {
            // The theme adapter wraps themeList itself, so the clear, addAll and
            // notifyDataSetChanged below are what fill the grid.
            themeListAdapter = new HomeThemeListAdapter(context, themeList);
            ViewHolderTheme viewHolderTheme = (ViewHolderTheme) holder;
            viewHolderTheme.myGVTheme.setAdapter(themeListAdapter);
            // Click positions index themeList, which holds the same items the grid shows; cover,
            // name and resource id go to ChannelListActivity as extras.
            viewHolderTheme.myGVTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, ChannelListActivity.class);
                    intent.putExtra("image", themeList.get(position).getResourceCover());
                    intent.putExtra("name", themeList.get(position).getResourceName());
                    intent.putExtra("id", themeList.get(position).getResourceId());
                    context.startActivity(intent);
                }
            });
            themeList.clear();
            List<AppCommentItemBean> appCommentList = appCommentBean.getAppCommentList();
            if (appCommentList != null && appCommentList.size() > 0) {
                // Only the first three items are kept: a row with five items shows items 0 to 2,
                // and a row with two shows both.
                if (appCommentList.size() >= 3) {
                    themeList.addAll(appCommentList.subList(0, 3));
                } else {
                    themeList.addAll(appCommentList);
                }
            }
            themeListAdapter.notifyDataSetChanged();
        } else if (holder instanceof ViewHolderFourC) {
            ViewHolderFourC viewHolderFourC = (ViewHolderFourC) holder;
            // contentShow sets the item cap as a multiple of four, and 0 is treated as a cap of
            // four.
            final int contentShow = appCommentBean.getContentShow();
            final String title = appCommentBean.getAdvocateTitle();
            if (!StringUtils.isEmpty(title)) {
                viewHolderFourC.tv_homeVideoTitle.setText(title);
            }
            // The more link passes the row title and the row id, turned into a string, to the
            // more-list screen.
            viewHolderFourC.tv_goMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeMoreListActivity.start(context, title, "" + appCommentBean.getId());
                }
            });
            // A local list that hides the bookList field, so this row leaves the shared BookTheme
            // state alone.
            List<AppCommentItemBean> bookList = new ArrayList<>();
            HomeVideoListAdapter homeVideoListAdapter = new HomeVideoListAdapter(context, bookList);
            viewHolderFourC.myGVFourC.setAdapter(homeVideoListAdapter);
            List<AppCommentItemBean> appCommentList = appCommentBean.getAppCommentList();
            if (appCommentList != null && appCommentList.size() > 0) {
                // With contentShow 2 and ten items the grid gets items 0 to 7; with six items it
                // gets all six; with contentShow 0 and ten items it gets items 0 to 3.
                if (contentShow == 0) {
                    if (appCommentList.size() > 4) {
                        bookList.addAll(appCommentList.subList(0, 4));
                    } else {
                        bookList.addAll(appCommentList.subList(0, appCommentList.size()));
                    }
                } else {
                    if (appCommentList.size() > contentShow * 4) {
                        bookList.addAll(appCommentList.subList(0, contentShow * 4));
                    } else {
                        bookList.addAll(appCommentList.subList(0, appCommentList.size()));
                    }
                }
            }
            homeVideoListAdapter.notifyDataSetChanged();
        } else if (holder instanceof ViewHolderBookTheme) {
            ViewHolderBookTheme viewHolderBookTheme = (ViewHolderBookTheme) holder;
            this.viewHolderBookTheme = viewHolderBookTheme;
            final String title = appCommentBean.getAdvocateTitle();
            final String subTitle = appCommentBean.getAssistantTitle();
            final String coverUrl = appCommentBean.getCoverImg();
            // BannerShow "0" hides the subtitle and the large cover; for any other value, null
            // included, the subtitle and cover are filled whenever they are non-null.
            if ("0".equals(appCommentBean.getBannerShow())) {
                viewHolderBookTheme.tvChannelSubtitle.setVisibility(View.GONE);
                viewHolderBookTheme.imgBigRecommend.setVisibility(View.GONE);
            } else {
                if (subTitle != null) {
                    viewHolderBookTheme.tvChannelSubtitle.setText(subTitle);
                }
                if (coverUrl != null) {
                    Glide.with(context).load(coverUrl).placeholder(R.mipmap.icon_re_book_big_default).error(R.mipmap.icon_re_book_big_default).into(viewHolderBookTheme.imgBigRecommend);
                }
            }
            if (title != null) {
                viewHolderBookTheme.tvChannelTitle.setText(title);
            }
            // The title's more link passes the subtitle as an extra; the cover click below opens
            // the same screen without it.
            viewHolderBookTheme.tv_channel_title_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChannelListActivity.class);
                    intent.putExtra("image", coverUrl);
                    intent.putExtra("name", title);
                    intent.putExtra("subTitle", subTitle);
                    intent.putExtra("id", "" + appCommentBean.getId());
                    context.startActivity(intent);
                }
            });
            viewHolderBookTheme.imgBigRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChannelListActivity.class);
                    intent.putExtra("image", coverUrl);
                    intent.putExtra("name", title);
                    intent.putExtra("id", "" + appCommentBean.getId());
                    context.startActivity(intent);
                }
            });
            // Emptied here and refilled by initBookRecommend, so items of a BookTheme row bound
            // earlier do not carry over into this row's pages.
            bookList.clear();
            List<AppCommentItemBean> appCommentList = appCommentBean.getAppCommentList();
            if (appCommentList != null && appCommentList.size() > 0) {
                // Rows without items skip the call, so no pager adapter, pages or dots are set up
                // for them.
                initBookRecommend(viewHolderBookTheme.layout_bookRecommend, appCommentList, position);
            }
        } else if (holder instanceof ViewHolderBookList) {
            ViewHolderBookList viewHolderBookList = (ViewHolderBookList) holder;
            this.viewHolderBookList = viewHolderBookList;
            final String title = appCommentBean.getAdvocateTitle();
            if (!StringUtils.isEmpty(title)) {
                viewHolderBookList.tv_homeVideoTitle.setText(title);
            }
            viewHolderBookList.tv_goMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeMoreListActivity.start(context, title, "" + appCommentBean.getId());
                }
            });
            // initBookList must run before loadBookList: it sets llBookDot2, bookViewList2 and
            // bookPagerAdapter2, which loadBookList clears and fills from bookList2.
            bookList2.clear();
            List<AppCommentItemBean> appCommentList = appCommentBean.getAppCommentList();
            if (appCommentList != null && appCommentList.size() > 0) {
                initBookList(viewHolderBookList.layout_videoRecommend, position);
                bookList2.addAll(appCommentList);
                loadBookList();
            }
        } else if (holder instanceof ViewHolderVideo) {
            ViewHolderVideo viewHolderVideo = (ViewHolderVideo) holder;
            final String title = appCommentBean.getAdvocateTitle();
            if (!StringUtils.isEmpty(title)) {
                viewHolderVideo.tv_homeVideoTitle.setText(title);
            }
            viewHolderVideo.tv_goMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeMoreListActivity.start(context, title, "" + appCommentBean.getId());
                }
            });
            // Rows without items leave the paged list with no indicator and no adapter.
            if (appCommentBean.getAppCommentList() != null && appCommentBean.getAppCommentList().size() > 0) {
                viewHolderVideo.pageVideoRecyclerView.setIndicator(viewHolderVideo.indicatorVideo);
                viewHolderVideo.pageVideoRecyclerView.setPageSize(1, 2);
                viewHolderVideo.pageVideoRecyclerView.setPageMargin(20);

                viewHolderVideo.pageVideoRecyclerView.setAdapter(getVideoAdapter(viewHolderVideo, appCommentBean));
            }
        } else if (holder instanceof ViewHolderTodayR) {
            ViewHolderTodayR viewHolderTodayR = (ViewHolderTodayR) holder;
            final String title = appCommentBean.getAdvocateTitle();
            if (!StringUtils.isEmpty(title)) {
                viewHolderTodayR.tv_homeVideoTitle.setText(title);
            }
            viewHolderTodayR.tv_goMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeMoreListActivity.start(context, title, "" + appCommentBean.getId());
                }
            });
            // The first item fills the header block; the items after it go into the grid below.
            List<AppCommentItemBean> appCommentList = appCommentBean.getAppCommentList();
            if (appCommentList != null && appCommentList.size() > 0) {
                AppCommentItemBean appCommentItemBean = appCommentList.get(0);
                String resourceCover = appCommentItemBean.getResourceCover();
                String resourceName = appCommentItemBean.getResourceName();
                final String bookType = appCommentItemBean.getBookType();
                String resourceAuthor = appCommentItemBean.getResourceAuthor();
                String resourceSummary = appCommentItemBean.getResourceSummary();
                final String bookId = appCommentItemBean.getResourceId();
                String catName = appCommentItemBean.getCatName();
                if (!StringUtils.isEmpty(resourceName)) {
                    viewHolderTodayR.tv_item_re_bookTitle.setText(resourceName);
                }
                if (!StringUtils.isEmpty(resourceAuthor)) {
                    viewHolderTodayR.tv_item_re_bookAuthor.setText(resourceAuthor);
                }
                if (!StringUtils.isEmpty(resourceSummary)) {
                    viewHolderTodayR.tv_item_re_bookSubTitle.setText(resourceSummary);
                }
                // The category label is hidden when empty, while the other text views simply keep
                // their layout text when their values are empty.
                if (!TextUtils.isEmpty(catName)) {
                    viewHolderTodayR.tv_item_re_bookPrice.setVisibility(View.VISIBLE);
                    viewHolderTodayR.tv_item_re_bookPrice.setText(catName);
                } else {
                    viewHolderTodayR.tv_item_re_bookPrice.setVisibility(View.GONE);
                }
                viewHolderTodayR.layout_todayH.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Book type 14 opens video playback, 15 and 17 open the radio detail
                        // screen, and any other value, null included, opens the book detail screen
                        // with the type passed along.
                        if ("14".equals(bookType)) {
                            XSVideoPlayActivity.start(context, bookId);
                        } else if ("15".equals(bookType) || "17".equals(bookType)) {
                            XSRadioDetailActivity.start(context, bookId);
                        } else {
                            XSBookDetailActivity.start(context, bookId, bookType);
                        }
                    }
                });
                // setCoverSize runs only when a cover URL exists, so without one the image keeps
                // its layout size and the type flag is left as inflated.
                if (!StringUtils.isEmpty(resourceCover)) {
                    setCoverSize(viewHolderTodayR.img_item_re_book, bookType, viewHolderTodayR.iv_goods_detail_book_type_flag);
                    Glide.with(context).load(resourceCover).placeholder(R.mipmap.icon_re_book_default).error(R.mipmap.icon_re_book_default).into(viewHolderTodayR.img_item_re_book);
                }
                // subList(1, 5) caps the grid at four items after the header: eight items show
                // indices 1 to 4, three items show 1 and 2, and a single item leaves the grid
                // without an adapter.
                if (appCommentList.size() > 1) {
                    if (appCommentList.size() > 5) {
                        HomeVideoListAdapter homeVideoListAdapter = new HomeVideoListAdapter(context, appCommentList.subList(1, 5));
                        viewHolderTodayR.myGVToDayList.setAdapter(homeVideoListAdapter);
                    } else {
                        HomeVideoListAdapter homeVideoListAdapter = new HomeVideoListAdapter(context, appCommentList.subList(1, appCommentList.size()));
                        viewHolderTodayR.myGVToDayList.setAdapter(homeVideoListAdapter);
                    }
                }
            } else {
                // With no items only the header block is hidden; the title bar and its more link
                // stay.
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
        String commentType = list.get(position).getCommentType();
        if ("001".equals(commentType)) {
            return Banner;
        } else if ("002".equals(commentType)) {
            return Video;
        } else if ("004".equals(commentType)) {
            return TodayRecommend;
        } else if ("005".equals(commentType)) {
            return Theme;
        } else if ("007".equals(commentType)) {
            return BookList;
        } else if ("008".equals(commentType)) {
            return Cate;
        } else if ("009".equals(commentType)) {
            return BookList;
        } else if (!type.equals("精选") && "010".equals(commentType)) {
            return BookTheme;
        } else if ("011".equals(commentType)) {
            return Video;//XiTuWen
        } else if ("013".equals(commentType)) {
            return BookTheme;//RelativeBook
        } else if ("014".equals(commentType)) {
            return FourColumn;
        }
        // RecyclerView.Adapter returns 0 here, which equals none of the ids above.
        return super.getItemViewType(position);
    }

    /**
     * Banner pager and its dot strip, both filled by loadADBanner.
     */
    class ViewHolderBanner extends RecyclerView.ViewHolder {

        private ViewPager vp_bannerImg;

        private LinearLayout llBannerDot1;

        public ViewHolderBanner(View itemView) {
            super(itemView);
            vp_bannerImg = (ViewPager) itemView.findViewById(R.id.vp_bannerImg);
            llBannerDot1 = (LinearLayout) itemView.findViewById(R.id.ll_bannerDot);
        }
    }

    /**
     * Category pager and its dot strip; the strip is hidden on every bind.
     */
    class ViewHolderCate extends RecyclerView.ViewHolder {

        private ViewPager vpCate;

        private LinearLayout llCateDot;

        public ViewHolderCate(View itemView) {
            super(itemView);
            vpCate = (ViewPager) itemView.findViewById(R.id.vp_bannerImgCate);
            llCateDot = (LinearLayout) itemView.findViewById(R.id.ll_bannerDotCate);
        }
    }

    class ViewHolderTheme extends RecyclerView.ViewHolder {

        private MyGridView myGVTheme;

        public ViewHolderTheme(View itemView) {
            super(itemView);
            myGVTheme = (MyGridView) itemView.findViewById(R.id.myGVTheme);
        }
    }

    class ViewHolderFourC extends RecyclerView.ViewHolder {

        private TextView tv_homeVideoTitle, tv_goMore;
        private MyGridView myGVFourC;

        public ViewHolderFourC(View itemView) {
            super(itemView);
            tv_homeVideoTitle = (TextView) itemView.findViewById(R.id.tv_homeVideoTitle);
            tv_goMore = (TextView) itemView.findViewById(R.id.tv_goMore);
            myGVFourC = (MyGridView) itemView.findViewById(R.id.myGVFourC);
        }
    }

    /**
     * layout_bookRecommend is searched by initBookRecommend for the inner pager and dot strip,
     * which this holder does not keep itself.
     */
    class ViewHolderBookTheme extends RecyclerView.ViewHolder {

        private RelativeLayout rl_channel_title_body;

        private TextView tvChannelTitle;

        private TextView tvChannelSubtitle;

        private TextView tv_channel_title_more;

        private ImageView imgBigRecommend;

        private ViewGroup layout_bookRecommend;

        public ViewHolderBookTheme(View itemView) {
            super(itemView);
            rl_channel_title_body = (RelativeLayout) itemView.findViewById(R.id.rl_channel_title_body);
            tvChannelTitle = (TextView) itemView.findViewById(R.id.tv_channel_title);
            tvChannelSubtitle = (TextView) itemView.findViewById(R.id.tv_channel_subtitle);
            tv_channel_title_more = (TextView) itemView.findViewById(R.id.tv_channel_title_more);
            imgBigRecommend = (ImageView) itemView.findViewById(R.id.img_big_recommend);
            layout_bookRecommend = (ViewGroup) itemView.findViewById(R.id.layout_bookRecommend);
        }
    }

    /**
     * layout_todayH is the header block showing the first item, and myGVToDayList holds the items
     * after it.
     */
    class ViewHolderTodayR extends RecyclerView.ViewHolder {

        private TextView tv_homeVideoTitle, tv_goMore;
        private ImageView img_item_re_book, iv_goods_detail_book_type_flag;
        private TextView tv_item_re_bookTitle, tv_item_re_bookSubTitle, tv_item_re_bookAuthor, tv_item_re_bookPrice;
        private MyGridView myGVToDayList;
        private RelativeLayout layout_todayH;

        public ViewHolderTodayR(View itemView) {
            super(itemView);
            tv_homeVideoTitle = (TextView) itemView.findViewById(R.id.tv_homeVideoTitle);
            tv_goMore = (TextView) itemView.findViewById(R.id.tv_goMore);
            img_item_re_book = (ImageView) itemView.findViewById(R.id.img_item_re_book);
            iv_goods_detail_book_type_flag = (ImageView) itemView.findViewById(R.id.iv_goods_detail_book_type_flag);
            tv_item_re_bookTitle = (TextView) itemView.findViewById(R.id.tv_item_re_bookTitle);
            tv_item_re_bookSubTitle = (TextView) itemView.findViewById(R.id.tv_item_re_bookSubTitle);
            tv_item_re_bookAuthor = (TextView) itemView.findViewById(R.id.tv_item_re_bookAuthor);
            tv_item_re_bookPrice = (TextView) itemView.findViewById(R.id.tv_item_re_bookPrice);
            myGVToDayList = (MyGridView) itemView.findViewById(R.id.myGVToDayList);
            layout_todayH = (RelativeLayout) itemView.findViewById(R.id.layout_todayH);
        }
    }

    /**
     * layout_videoRecommend is searched by initBookList for the pager and dot strip.
     */
    class ViewHolderBookList extends RecyclerView.ViewHolder {

        private LinearLayout ll_homeVideo;

        private TextView tv_homeVideoTitle, tv_goMore;

        private View layout_videoRecommend;

        public ViewHolderBookList(View itemView) {
            super(itemView);
            ll_homeVideo = (LinearLayout) itemView.findViewById(R.id.ll_homeVideo);
            tv_homeVideoTitle = (TextView) itemView.findViewById(R.id.tv_homeVideoTitle);
            tv_goMore = (TextView) itemView.findViewById(R.id.tv_goMore);
            layout_videoRecommend = itemView.findViewById(R.id.layout_videoRecommend);
        }
    }

    /**
     * The paged list is found under the id cusom_swipe_view, and its page dots under indicator.
     */
    class ViewHolderVideo extends RecyclerView.ViewHolder {
        private TextView tv_homeVideoTitle, tv_goMore;
        private PageRecyclerView pageVideoRecyclerView;
        private PageIndicatorView indicatorVideo;

        public ViewHolderVideo(View itemView) {
            super(itemView);
            tv_homeVideoTitle = (TextView) itemView.findViewById(R.id.tv_homeVideoTitle);
            tv_goMore = (TextView) itemView.findViewById(R.id.tv_goMore);
            pageVideoRecyclerView = (PageRecyclerView) itemView.findViewById(R.id.cusom_swipe_view);
            indicatorVideo = (PageIndicatorView) itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * Used for codes with no content view; onBindViewHolder has no branch for it, so binding
     * leaves it untouched.
     */
    class ViewHolderEmpty extends RecyclerView.ViewHolder {
        public ViewHolderEmpty(View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds the paged adapter over the row's item list; the callback's bind reads that list again
     * at each position, so both must see the same list.
     */
    private RecyclerView.Adapter getVideoAdapter(ViewHolderVideo viewHolderVideo, final AppCommentBean appCommentBean) {

        // PageAdapter is an inner class of PageRecyclerView, so it has to be created through the
        // holder's pageVideoRecyclerView instance.
        PageRecyclerView.PageAdapter adapter = viewHolderVideo.pageVideoRecyclerView.new PageAdapter(appCommentBean.getAppCommentList(),
                new PageRecyclerView.CallBack() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(context).inflate(R.layout.item_book_h_des_layout, parent, false);
                        return new ViewHolderVideoItem(view);
                    }

                    @Override
                    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                        AppCommentItemBean appCommentItemBean = appCommentBean.getAppCommentList().get(position);
                        // A null entry leaves the item view as inflated; otherwise each text field
                        // is set only when its value is non-null.
                        if (appCommentItemBean != null) {
                            final String id = appCommentItemBean.getResourceId();
                            String resourceCover = appCommentItemBean.getResourceCover();
                            String resourceName = appCommentItemBean.getResourceName();
                            String resourceAuthor = appCommentItemBean.getResourceAuthor();
                            final String type = appCommentItemBean.getBookType();
                            String catName = appCommentItemBean.getCatName();
                            String resourceSummary = appCommentItemBean.getResourceSummary();
                            if (resourceCover != null) {
                                Glide.with(context).load(resourceCover).placeholder(R.mipmap.icon_re_book_default).into(((ViewHolderVideoItem) holder).img_item_re_book);
                            }
                            if (resourceName != null) {
                                ((ViewHolderVideoItem) holder).tv_item_re_bookTitle.setText(resourceName);
                            }
                            if (resourceAuthor != null) {
                                ((ViewHolderVideoItem) holder).tv_item_re_bookAuthor.setText(resourceAuthor);
                            }
                            if (resourceSummary != null) {
                                ((ViewHolderVideoItem) holder).tv_item_re_bookSubTitle.setText(resourceSummary);
                            }
                            if (catName != null) {
                                ((ViewHolderVideoItem) holder).tv_item_re_bookPrice.setText(catName);
                            }
                            // Runs even when the cover URL is null, so the cover size and type
                            // flag follow the book type either way.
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

                    // Item taps are handled by the rl_book listener set in onBindViewHolder, so
                    // these callbacks do nothing.
                    @Override
                    public void onItemClickListener(View view, int position) {

                    }

                    @Override
                    public void onItemLongClickListener(View view, int position) {

                    }
                });
        return adapter;
    }

    /**
     * load AD banner
     */
    private void loadADBanner(final ViewHolderBanner viewHolderBanner) {
        // Both lists and the dot strip are cleared first so a rebind replaces the pages and dots
        // instead of appending, and the two lists stay paired by index.
        bannerViewList.clear();
        indicatorViewList.clear();
        viewHolderBanner.llBannerDot1.removeAllViews();
        for (AppCommentItemBean result : bannerList) {
            ImageView imageView = new ImageView(context);
            LinearLayout linearLayout = new LinearLayout(context);
            // Each page is a 150dp-high wrapper holding a full-width image stretched with FIT_XY;
            // dots are 7dp squares with 5dp side margins, all converted to pixels by dip2px.
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionConvert.dip2px(context, 150)));
            linearLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParamsIV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionConvert.dip2px(context, 150));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimensionConvert.dip2px(context, 7), DimensionConvert.dip2px(context, 7));
            layoutParams.leftMargin = DimensionConvert.dip2px(context, 5);
            layoutParams.rightMargin = DimensionConvert.dip2px(context, 5);
            imageView.setLayoutParams(layoutParamsIV);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            final AppCommentItemBean appCommentItemBean = result;
            String resourceCover = appCommentItemBean.getResourceCover();
            // A null cover shows the default big image directly, so every banner page has an
            // image.
            if (resourceCover != null) {
                Glide.with(context).load(resourceCover).placeholder(R.mipmap.icon_re_book_big_default).error(R.mipmap.icon_re_book_big_default).into(imageView);
            } else {
                imageView.setImageResource(R.mipmap.icon_re_book_big_default);
            }
            ImageView ivDot = new ImageView(context);
            ivDot.setLayoutParams(layoutParams);
            ivDot.setImageResource(R.drawable.indicatot_selector);

            // The item captured for this page decides the target when tapped: 14 goes to video, 15
            // or 17 to radio, and anything else to book detail.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String bookType = appCommentItemBean.getBookType();
                    String resourceId = appCommentItemBean.getResourceId();
                    if ("14".equals(bookType)) {
                        XSVideoPlayActivity.start(context, resourceId);
                    } else if ("15".equals(bookType) || "17".equals(bookType)) {
                        XSRadioDetailActivity.start(context, resourceId);
                    } else {
                        XSBookDetailActivity.start(context, resourceId, bookType);
                    }
                }
            });

            linearLayout.addView(imageView);
            bannerViewList.add(linearLayout);
            indicatorViewList.add(ivDot);
            viewHolderBanner.llBannerDot1.addView(ivDot);
        }
        bannerPagerAdapter.notifyDataSetChanged();
        // Only the first banner load with items starts the timer; later loads reuse it, and each
        // run reads currentItem as it stands at that moment.
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            //5s之后每隔5s翻一页
            scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 5, 5, TimeUnit.SECONDS);
        }
    }

    /**
     * Stops the banner's auto-scroll thread; the host calls it when the list's view is destroyed.
     */
    public void stopBanner() {
        // shutdown stops further scheduled runs; a call before any banner load has started the
        // executor does nothing.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * 轮播图标
     */
    private class ViewPagerTask implements Runnable {
        /**
         * Runs on the executor's thread, so it only posts a message; the pager is moved by the
         * Handler callback on the Handler's looper thread.
         */
        @Override
        public void run() {
            Message message = new Message();
            message.arg1 = currentItem;
            handler.sendMessage(message);
        }
    }

    /**
     * Created during construction, so it binds to the Looper of the thread that builds the
     * adapter; that thread must have a Looper, as the main thread does.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Nothing moves until pages exist; currentItem is passed to the pager and then
            // incremented, and it wraps to 0 once it equals the page count, so with three pages a
            // value of 3 sends the pager back to the first page.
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
     * Builds a single grid page of up to five category items plus one dot that is selected at
     * once; seven categories show the first five. The grid gets a new list copied from cateList.
     */
    private void loadCateList() {
        cateViewList.clear();
        indicatorCateList.clear();
        viewHolderCate.llCateDot.removeAllViews();
        View view = context.getLayoutInflater().inflate(R.layout.layout_cate_gv_layout, null);
        MyGridView myGvCateList = (MyGridView) view.findViewById(R.id.myGvCateList);
        List<AppCommentItemBean> appCommentList = new ArrayList<>();
        if (cateList.size() >= 5) {
            appCommentList.addAll(cateList.subList(0, 5));
        } else {
            appCommentList.addAll(cateList.subList(0, cateList.size()));
        }
        HomeCateListAdapter homeCateListAdapter = new HomeCateListAdapter(context, appCommentList);
        myGvCateList.setAdapter(homeCateListAdapter);
        // These dot sizes and margins are raw pixel values, not converted with dip2px like the
        // other dot strips.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(14, 14);
        params.leftMargin = 8;
        params.rightMargin = 8;
        ImageView ivDot = new ImageView(context);
        ivDot.setLayoutParams(params);
        ivDot.setImageResource(R.drawable.indicatot_selector);
        indicatorCateList.add(ivDot);
        viewHolderCate.llCateDot.addView(ivDot);
        cateViewList.add(view);
        if (indicatorCateList.size() > 0) {
            indicatorCateList.get(0).setSelected(true);
        }
        catePagerAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the pager and dot strip inside the row and points bookViewList at the page list kept
     * for this position. It wraps that list in a new pager adapter, then appends the row's items
     * to the bookList field for loadBookRecommend.
     */
    private void initBookRecommend(ViewGroup view, List<AppCommentItemBean> bookList, int position) {
        CustomViewPager vpBookRecommend = (CustomViewPager) view.findViewById(R.id.vp_bannerImg2);
        llBookDot = (LinearLayout) view.findViewById(R.id.ll_bannerDot);
        if (hashListView.get(position) != null) {
            bookViewList = hashListView.get(position);
        } else {
            bookViewList = new ArrayList<>();
            hashListView.put(position, bookViewList);
        }
        // Cleared before wrapping so pages left from an earlier bind of this position are dropped.
        bookViewList.clear();
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(bookViewList);
        vpBookRecommend.setAdapter(bannerPagerAdapter);
        vpBookRecommend.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentItemBook = position;
                int count = indicatorBookList.size();
                for (int i = 0; i < count; i++) {
                    indicatorBookList.get(i).setSelected(i == currentItemBook);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Appends rather than replaces; onBindViewHolder clears bookList just before calling this
        // method, so the field ends up holding this row's items alone.
        this.bookList.addAll(bookList);
        loadBookRecommend(bannerPagerAdapter);
    }

    /**
     * Splits bookList into pages of up to three items shown in a vertical list, adds one dot per
     * page and selects the first dot.
     */
    private void loadBookRecommend(BannerPagerAdapter bannerPagerAdapter) {
        // Float division rounds partial pages up: seven items give ceil(2.33) = 3 pages, and an
        // empty list gives zero pages and no dots.
        int pageCount = (int) Math.ceil(bookList.size() / 3.0f);
        bookViewList.clear();
        indicatorBookList.clear();
        llBookDot.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            View view = context.getLayoutInflater().inflate(R.layout.item_home_list_layout, null);
            RecyclerView rcHomeBookList = (RecyclerView) view.findViewById(R.id.rc_homeBookList);
            // Nested scrolling and focus are turned off so the inner vertical list does not take
            // scroll or focus from the outer home list.
            rcHomeBookList.setNestedScrollingEnabled(false);
            rcHomeBookList.setFocusable(false);
            List<AppCommentItemBean> subList = new ArrayList<>();
            // A full page copies three items; the last, partial page copies what remains, so seven
            // items put only index 6 on page three.
            if (bookList.size() >= i * 3 + 3) {
                for (int k = i * 3; k < (i + 1) * 3; k++) {
                    subList.add(bookList.get(k));
                }
            } else {
                for (int j = i * 3; j < bookList.size(); j++) {
                    subList.add(bookList.get(j));
                }
            }
            GoodsListAdapter goodsBookListAdapter = new GoodsListAdapter(context, subList);
            rcHomeBookList.setLayoutManager(new LinearLayoutManager(context));
            rcHomeBookList.setAdapter(goodsBookListAdapter);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimensionConvert.dip2px(context, 7), DimensionConvert.dip2px(context, 7));
            layoutParams.leftMargin = DimensionConvert.dip2px(context, 5);
            layoutParams.rightMargin = DimensionConvert.dip2px(context, 5);
            ImageView rb = new ImageView(context);
            rb.setLayoutParams(layoutParams);
            rb.setImageResource(R.drawable.indicatot_selector);
            bookViewList.add(view);
            indicatorBookList.add(rb);
            llBookDot.addView(rb);
        }
        if (indicatorBookList.size() > 0) {
            indicatorBookList.get(0).setSelected(true);
        }
        bannerPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Same setup as initBookRecommend but for BookList rows. It stores the pager, dot strip and
     * pager adapter in fields for loadBookList, and unlike initBookRecommend it does not touch any
     * item list.
     */
    private void initBookList(View layout_videoRecommend, int position) {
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
                int count = indicatorBookList2.size();
                for (int i = 0; i < count; i++) {
                    indicatorBookList2.get(i).setSelected(i == currentItemBook2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds one pager page per item in bookList2, each with its own dot, and selects the first
     * dot.
     */
    private void loadBookList() {
        bookViewList2.clear();
        indicatorBookList2.clear();
        llBookDot2.removeAllViews();
        for (AppCommentItemBean appCommentItemBean : bookList2) {
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DimensionConvert.dip2px(context, 7), DimensionConvert.dip2px(context, 7));
            imageParams.leftMargin = DimensionConvert.dip2px(context, 5);
            imageParams.rightMargin = DimensionConvert.dip2px(context, 5);
            ImageView rb = new ImageView(context);
            rb.setLayoutParams(imageParams);
            rb.setImageResource(R.drawable.indicatot_selector);
            View view = context.getLayoutInflater().inflate(R.layout.item_book_h_layout, null);
            AutoRelativeLayout rl_book = (AutoRelativeLayout) view.findViewById(R.id.rl_book);
            ImageView img_item_re_book = (ImageView) view.findViewById(R.id.img_item_re_book);
            TextView tv_item_re_bookTitle = (TextView) view.findViewById(R.id.tv_item_re_bookTitle);
            TextView tv_item_re_bookSubTitle = (TextView) view.findViewById(R.id.tv_item_re_bookSubTitle);
            TextView tv_item_re_bookAuthor = (TextView) view.findViewById(R.id.tv_item_re_bookAuthor);
            // A null entry still gets a page and a dot, with the page left as inflated.
            if (appCommentItemBean != null) {
                final String bookId = appCommentItemBean.getResourceId();
                final String type = appCommentItemBean.getBookType();
                String coverImg = appCommentItemBean.getResourceCover();
                String bookName = appCommentItemBean.getResourceName();
                String content = appCommentItemBean.getResourceSummary();
                String anchorName = appCommentItemBean.getResourceAuthor();
                ViewGroup.LayoutParams layoutParams = img_item_re_book.getLayoutParams();
                // Video (14) and audio (15, 17) covers take the height dimension as width and the
                // width dimension as height, the reverse of other types; no type flag is shown
                // here, unlike setCoverSize.
                if ("14".equals(type)) {
                    layoutParams.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_height);
                    layoutParams.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                    img_item_re_book.setLayoutParams(layoutParams);
                } else if ("15".equals(type) || "17".equals(type)) {
                    layoutParams.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_height);
                    layoutParams.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                    img_item_re_book.setLayoutParams(layoutParams);
                } else {
                    layoutParams.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                    layoutParams.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_height);
                    img_item_re_book.setLayoutParams(layoutParams);
                }
                if (coverImg != null) {
                    Glide.with(context).load(coverImg).placeholder(R.mipmap.icon_re_book_default).error(R.mipmap.icon_re_book_default).into(img_item_re_book);
                }
                if (bookName != null) {
                    tv_item_re_bookTitle.setText(bookName);
                }
                if (content != null) {
                    tv_item_re_bookSubTitle.setText(content);
                }
                if (anchorName != null) {
                    tv_item_re_bookAuthor.setText(anchorName);
                }
                // Every page opens the book detail screen with the item's type, whatever that type
                // is.
                rl_book.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XSBookDetailActivity.start(context, bookId, type);
                    }
                });
            }
            bookViewList2.add(view);
            indicatorBookList2.add(rb);
            llBookDot2.addView(rb);
        }
        if (indicatorBookList2.size() > 0) {
            indicatorBookList2.get(0).setSelected(true);
        }
        bookPagerAdapter2.notifyDataSetChanged();
    }

    /**
     * Sizes a cover from dimension resources by book type and sets the type flag. Types 15 and 17
     * get a square of the width dimension with the audio flag, and 14 gets the same square with
     * the video flag. Other types get width by height with the flag INVISIBLE, so it keeps its
     * layout space. A null context leaves both views unchanged.
     */
    private void setCoverSize(ImageView cover, String type, ImageView flag) {
        ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
        if (context != null) {
            if ("15".equals(type) || "17".equals(type)) {
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                cover.setLayoutParams(layoutParams);
                flag.setVisibility(View.VISIBLE);
                flag.setImageResource(R.mipmap.book_flag_audio);
            } else if ("14".equals(type)) {
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                cover.setLayoutParams(layoutParams);
                flag.setVisibility(View.VISIBLE);
                flag.setImageResource(R.mipmap.book_flag_video);
            } else {
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.book_detail_book_width);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.book_detail_book_height);
                cover.setLayoutParams(layoutParams);
                flag.setVisibility(View.INVISIBLE);
            }
        }
    }
}
