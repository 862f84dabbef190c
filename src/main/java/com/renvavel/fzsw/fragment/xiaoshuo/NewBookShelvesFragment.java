/*
 * Shows a bookshelf screen: a timer-driven banner pager with dot indicators above a three-column
 * grid of shelf items, updated by reading and download broadcasts. initView registers two
 * receivers, wires the views and requests the banner. onResume rereads the user id, then requests
 * the shelf list for this device and the header figures. Each request's callback parses JSON, acts
 * only on code 200, maps items to AppCommentItemBean and notifies the matching adapter.
 * currentItem is shared by the page listener, the timer task and the handler. The receivers update
 * progress bars found through the grid adapter, write state through ShenJiDataManager, and are
 * unregistered in onDestroy.
 */
package com.renvavel.fzsw.fragment.xiaoshuo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.book.XSBookDetailActivity;
import com.renvavel.fzsw.activity.mine.TaskCenterActivity;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.activity.search.SearchShelfByCateActivity;
import com.renvavel.fzsw.activity.video.XSVideoPlayActivity;
import com.renvavel.fzsw.adapter.BannerPagerAdapter;
import com.renvavel.fzsw.adapter.ShelfNewListAdapter;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.recycleview.DimensionConvert;
import com.renvavel.fzsw.recycleview.SwipeToLoadLayout;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.SystemUtils;
import com.renvavel.fzsw.views.CustomViewPager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class NewBookShelvesFragment extends Fragment implements View.OnClickListener {
    private CustomViewPager vpShelve;
    private LinearLayout llBannerDot;
    /**
     * Raw banner items from the server; loadADBanner turns each one into one page in
     * bannerViewList and one dot in indicatorViewList, so the three lists share indexes.
     */
    private List<AppCommentItemBean> bannerList = new ArrayList<>();
    private List<ImageView> indicatorViewList = new ArrayList<>();
    private List<View> bannerViewList = new ArrayList<>();
    /**
     * Created on the first non-empty banner load; the null check in loadADBanner keeps a later
     * load from starting a second timer.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private BannerPagerAdapter bannerPagerAdapter;
    private BookReadProgressReceiver receiver;
    private BookDownloadProgressReceiver receiver_download;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView swipeTarget;
    /**
     * Backing data for the grid; loadData clears and refills this same list, then notifies the
     * adapter it was passed to.
     */
    private List<AppCommentItemBean> shelveList = new ArrayList<>();
    private ShelfNewListAdapter adapter;
    private TextView tvWeekRead;
    private TextView tvDate;
    private TextView tvDateNum;
    private TextView tvDateActive;
    private TextView tvGoodBad;
    private TextView tvShelveSign;
    /**
     * Read once in initView and used as the macId of the shelf request, so it is set before
     * onResume first calls loadData.
     */
    private String deviceId;
    /**
     * Reread on every resume; it keys the header request and decides whether the sign view opens
     * login or the task centre.
     */
    private String userId;
    /**
     * Banner index written by onPageSelected and by the handler, and read by ViewPagerTask on the
     * executor thread.
     */
    private int currentItem = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_book_shelve_layout, null);
        initView(view);
        return view;
    }


    private void initView(View view) {
        // Both receivers are registered here, once per view creation, and released only in
        // onDestroy.
        initBookReadProgressReceiver();
        initBookDownloadProgressReceiver();

        TextView imgSearch = view.findViewById(R.id.img_shelfSearch);
        imgSearch.setOnClickListener(this);

        deviceId = SystemUtils.getIMEI(getActivity());
        tvWeekRead = view.findViewById(R.id.tv_week_Read);
        tvShelveSign = view.findViewById(R.id.tv_shelve_sign);
        // The sign view and the search view share this fragment's onClick, which switches on the
        // view id.
        tvShelveSign.setOnClickListener(this);

        vpShelve = view.findViewById(R.id.vp_shelve);
        llBannerDot = view.findViewById(R.id.ll_bannerDot);

        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeTarget = view.findViewById(R.id.swipe_target);
        swipeTarget.setLayoutManager(new GridLayoutManager(getContext(), 3));

        adapter = new ShelfNewListAdapter(getActivity(), shelveList);
        swipeTarget.setAdapter(adapter);
        // Pull-down refresh is turned off, so the grid only changes through loadData.
        swipeToLoadLayout.setRefreshEnabled(false);//禁止下拉刷新功能

        bannerPagerAdapter = new BannerPagerAdapter(bannerViewList);
        vpShelve.setAdapter(bannerPagerAdapter);
        vpShelve.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentItem = i;
                int size = indicatorViewList.size();
                for (int j = 0; j < size; j++) {
                    indicatorViewList.get(j).setSelected(j == currentItem);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The banner is requested once per view creation, while the shelf list and header reload
        // on every resume.
        loadBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            VipUserCache vipUserCache = new VipUserCache(getContext());
            userId = vipUserCache.getUserId();
        }

        // Both calls are asynchronous; their callbacks write to views and lists set up in
        // initView.
        loadData();
        loadShelveHeader();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_shelfSearch:
                SearchShelfByCateActivity.start(getActivity());
                break;
            case R.id.tv_shelve_sign:
                // A signed-out user (empty userId from the last onResume) goes to login, and the
                // method returns before TaskCenterActivity starts.
                if (StringUtils.isEmpty(userId)) {
                    Intent intent = new Intent(getContext(), LoginSecondActivity.class);
                    startActivity(intent);
                    return;
                }
                TaskCenterActivity.start(getActivity());
                break;
            default:
        }
    }

    /**
     * Requests the weekly reading figure for userId. Only a code-200 response updates tvWeekRead.
     * An error callback changes nothing, and a parse failure is only printed.
     */
    private void loadShelveHeader() {
        String url = String.format("http://books.example/bookcase/bookCaseBan?userId=%s", userId);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                             @Override
                             public void onError(Call call, Exception e, int id) {

                             }

                             @Override
                             public void onResponse(String response, int id) {
                                 try {
                                     JSONObject jsonObject = new JSONObject(response);
                                     int code = jsonObject.optInt("code");
                                     if (code == 200) {
                                         JSONObject dataObj = jsonObject.optJSONObject("data");
                                         int userRead = dataObj.optInt("userRead");
                                         String ad = dataObj.optString("ad");
                                         String appropriate = dataObj.optString("appropriate");
                                         String appropriateSummary = dataObj.optString("appropriateSummary");
                                         Calendar calendar = Calendar.getInstance();
                                         int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                                         // reading time is reported in milliseconds, shown in minutes
                                         tvWeekRead.setText(String.valueOf(userRead / 60000));
                                         if (!StringUtils.isEmpty(appropriate)) {
                                         }
                                         if (!StringUtils.isEmpty(appropriateSummary)) {
                                         }
                                         if (!StringUtils.isEmpty(ad)) {
                                         }
                                     }
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }
                             }
                         }
                );
    }

    private void loadBanner() {
        // The list is cleared when the request is sent, not when the answer arrives; a later
        // code-200 answer with items appends them and rebuilds the pages.
        bannerList.clear();
        String url = "http://books.example/bookcase/bookBanner?adCol=300";
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                JSONArray dataArray = jsonObject.optJSONArray("data");
                                if (dataArray != null) {
                                    // The org.json array is turned back into text so fastjson can
                                    // map each element onto an AppCommentItemBean.
                                    List<AppCommentItemBean> appCommentItemBeans = JSON.parseArray(dataArray.toString(), AppCommentItemBean.class);
                                    // An empty or missing list skips loadADBanner, so the old page
                                    // views stay, and only the adapter is notified.
                                    if (appCommentItemBeans != null && appCommentItemBeans.size() > 0) {
                                        bannerList.addAll(appCommentItemBeans);
                                        loadADBanner();
                                    }
                                    bannerPagerAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests the shelf for deviceId. On code 200 the list is emptied before parsing, so a
     * response with no data array, or an empty one, clears the grid. Other codes and errors keep
     * the old items.
     */
    private void loadData() {
        String url = String.format("http://books.example/bookcase/bookList?macId=%s", deviceId);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                shelveList.clear();
                                JSONArray dataArray = jsonObject.optJSONArray("data");
                                if (dataArray != null) {
                                    List<AppCommentItemBean> appCommentItemBeanList = JSON.parseArray(dataArray.toString(), AppCommentItemBean.class);
                                    if (appCommentItemBeanList != null && appCommentItemBeanList.size() > 0) {
                                        shelveList.addAll(appCommentItemBeanList);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity is checked because both receivers were registered on the activity; the
        // fields are set to null so a second pass skips the unregister calls.
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        if (receiver_download != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver_download);
            receiver_download = null;
        }
    }

    /**
     * Runs on the executor's thread, so it does not touch views; it only posts a message to
     * handler, which moves the pager on the handler's thread.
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
     * Built without a Looper argument, so it is bound to the looper of the thread that creates the
     * fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // With no banner pages the tick is ignored. currentItem resets to 0 once it equals the
            // page count; with 3 pages, a value of 3 shows page 0. setCurrentItem receives the
            // value from before the post-increment.
            if (bannerViewList.size() > 0) {
                if (currentItem == bannerViewList.size()) {
                    currentItem = 0;
                }
                vpShelve.setCurrentItem(currentItem++);//切换当前显示的图片
            }
            return true;
        }
    });

    /**
     * Listens for the "BOOKPROGRESS" action; registration is skipped when the fragment has no
     * activity.
     */
    private void initBookReadProgressReceiver() {
        receiver = new BookReadProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BOOKPROGRESS");
        if (getActivity() != null) {
            registerAppReceiver(receiver, filter);
        }
    }

    /**
     * On API level TIRAMISU and above the flag-taking overload is used with RECEIVER_NOT_EXPORTED,
     * so only broadcasts from this app arrive. Below that the two-argument form is used. Callers
     * must make sure getActivity is not null.
     */
    private void registerAppReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * Saves the reported progress through ShenJiDataManager, then reloads the whole shelf from the
     * server so the grid shows it. Both extras are passed on even when absent.
     */
    private class BookReadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String progress = intent.getStringExtra("PROGRESS");
                String resourceId = intent.getStringExtra("bookId");
                ShenJiDataManager.updateReadProgress(getActivity(), resourceId, progress);//更新阅读进度
                loadData();
            }
        }
    }

    private void initBookDownloadProgressReceiver() {
        if (getActivity() != null) {
            // Unlike the read receiver, this one is created only when an activity exists, so
            // receiver_download stays null otherwise and onDestroy skips it.
            receiver_download = new BookDownloadProgressReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_progress");
            registerAppReceiver(receiver_download, filter);
        }
    }

    /**
     * Intents carrying a "book" extra are ignored here. The state comes from "type", and a missing
     * value becomes 0, which falls to the default case. "currentRate" is treated as a fraction and
     * truncated after scaling by 100, so 0.456 gives 45. Nothing is done when "bookID" is empty.
     */
    private class BookDownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getSerializableExtra("book") != null) {
                    return;
                }
                String resourceId = intent.getStringExtra("bookID");
                int state = intent.getIntExtra("type", 0);
                String resourceType = intent.getStringExtra("bookType");
                double progressFloat = intent.getDoubleExtra("currentRate", 0);
                if (!StringUtils.isEmpty(resourceId)) {
                    switch (state) {
                        // A progress of 100 or more hides the bar. Below that, a hidden bar is
                        // shown again, set, and the grid refreshed. This case writes nothing to
                        // the database.
                        case 100001:
                            int progress = (int) (progressFloat * 100);
                            Log.i("info", "shelfListAdapter=" + adapter + "progress=" + progress);
                            if (adapter != null) {
                                // When getPb returns null, no bar is updated. A finished download
                                // is still to be unpacked: the state becomes 1 with 100002.
                                ProgressBar progressBar = adapter.getPb(resourceId);
                                if (progress >= 100) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (progressBar != null) {
                                        if (progressBar.getVisibility() == View.GONE) {
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                        progressBar.setProgress(progress);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            }
                            break;
                        case 100002:
                            // Writes state 1 for the book, hides the bar if it is visible, and
                            // refreshes the grid.
                            ShenJiDataManager.updatePublicationState(getActivity(), resourceId, 1);//下载完成
                            if (adapter != null) {
                                ProgressBar progressBar = adapter.getPb(resourceId);
                                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case 100003:
                            // Both inner paths write state -2. The bar only hides at 100 or more;
                            // otherwise it shows the partial value.
                            int progress1 = (int) (progressFloat * 100);
                            if (adapter != null) {
                                ProgressBar progressBar = adapter.getPb(resourceId);
                                if (progress1 >= 100) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    // Downloaded whole, but the zip did not unpack.
                                    ShenJiDataManager.updatePublicationState(getActivity(), resourceId, -2);
                                } else {
                                    if (progressBar != null) {
                                        if (progressBar.getVisibility() == View.GONE) {
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                        progressBar.setProgress(progress1);
                                    }
                                    ShenJiDataManager.updatePublicationState(getActivity(), resourceId, -2);
                                }

                                adapter.notifyDataSetChanged();
                            }

                            // Runs even when adapter is null, storing the percentage as text, for
                            // example "45%".
                            ShenJiDataManager.updatePublicationDownloadProgress(getActivity(), resourceId, progress1 + "%");
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    /**
     * Rebuilds every banner page and dot from bannerList, clearing old views first so repeated
     * loads add no duplicates. Each page is a 150dp-high LinearLayout around a full-width image.
     * Each dot is a 7dp square with 5dp side margins, and its look comes from the selector
     * drawable that onPageSelected switches through setSelected.
     */
    private void loadADBanner() {
        bannerViewList.clear();
        indicatorViewList.clear();
        llBannerDot.removeAllViews();
        Iterator<AppCommentItemBean> iterator = bannerList.iterator();
        while (iterator.hasNext()) {
            final AppCommentItemBean appCommentItemBean = iterator.next();
            ImageView imageView = new ImageView(getContext());
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionConvert.dip2px(getContext(), 150)));
            linearLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionConvert.dip2px(getContext(), 150));
            LinearLayout.LayoutParams indicatorLayout = new LinearLayout.LayoutParams(DimensionConvert.dip2px(getContext(), 7), DimensionConvert.dip2px(getContext(), 7));
            indicatorLayout.leftMargin = DimensionConvert.dip2px(getContext(), 5);
            indicatorLayout.rightMargin = DimensionConvert.dip2px(getContext(), 5);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);//设置图片缩放方式
            String url = appCommentItemBean.getResourceCover();
            // A null cover URL sets the default image directly; otherwise Glide loads the URL with
            // the same default as placeholder and error image.
            if (url != null) {
                Glide.with(getContext()).load(url)
                        .placeholder(R.mipmap.icon_re_book_big_default)
                        .error(R.mipmap.icon_re_book_big_default)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.mipmap.icon_re_book_big_default);
            }

            ImageView indicatorView = new ImageView(getContext());
            indicatorView.setLayoutParams(indicatorLayout);
            indicatorView.setImageResource(R.drawable.indicatot_selector);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes by book type: "14" opens the video player, "15" and "17" the radio
                    // detail, and any other value, null included, opens the book detail with the
                    // type passed along.
                    String resourceType = appCommentItemBean.getBookType();
                    String resourceId = appCommentItemBean.getResourceId();
                    if ("14".equals(resourceType)) {
                        XSVideoPlayActivity.start(getActivity(), resourceId);
                    } else if ("15".equals(resourceType) || "17".equals(resourceType)) {
                        XSRadioDetailActivity.start(getActivity(), resourceId);
                    } else {
                        XSBookDetailActivity.start(getActivity(), resourceId, resourceType);
                    }
                }
            });
            linearLayout.addView(imageView);
            bannerViewList.add(linearLayout);
            indicatorViewList.add(indicatorView);
            llBannerDot.addView(indicatorView);
        }
        // The pager is notified after the page list changes. The executor starts only once, with
        // its first tick after 5 seconds and then 5 seconds after each run ends (fixed delay).
        bannerPagerAdapter.notifyDataSetChanged();
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 5, 5, TimeUnit.SECONDS);
        }
    }
}
