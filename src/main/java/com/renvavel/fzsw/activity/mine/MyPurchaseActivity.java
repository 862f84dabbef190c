/*
 * Shows the signed-in user's reading list, paged by a zero-based page number with a fixed size of
 * 20. initView sets up the title bar, binds mReadList to a GoodsListAdapter, fetches page 0 and
 * installs the pull-to-refresh and scroll listeners. Stopping on the last item schedules the next
 * page after one second, while refresh resets page to 0, empties the list and reloads. getReadList
 * turns the page number into a start offset and appends the parsed items to mReadList. It then
 * either reattaches or notifies the adapter, depending on whether the page was 0.
 */
package com.renvavel.fzsw.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.adapter.GoodsListAdapter;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.recycleview.MyItemDecoration;
import com.renvavel.fzsw.recycleview.OnRefreshListener;
import com.renvavel.fzsw.recycleview.SwipeToLoadLayout;
import com.renvavel.fzsw.util.VipUserCache;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的阅读
 **/
public class MyPurchaseActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    /**
     * Backing list shared with the adapter. It accumulates across pages and is cleared only by
     * onRefresh.
     */
    private List<AppCommentItemBean> mReadList = new ArrayList<>();
    private RecyclerView swipe_target;
    private SwipeToLoadLayout swipeToLoadLayout;
    private GoodsListAdapter adapter;

    private int lastVisibleItem;
    private String userId;

    /**
     * Index of the last page requested. Scrolling increments it, refresh resets it, and
     * getReadList turns it into start = page * 20.
     */
    private int page = 0;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_purchase);
        initView();
    }

    @Override
    protected void initView() {
        // Title bar of this layout: the search and share icons are hidden, and only the back icon
        // gets a click handler.
        ImageView img_back = findViewById(R.id.img_back);
        TextView tv_title = findViewById(R.id.tv_title);
        ImageView img_titleSearch = findViewById(R.id.img_titleSearch);
        ImageView img_titleShare = findViewById(R.id.img_titleShare);

        img_back.setOnClickListener(this);
        img_titleSearch.setVisibility(View.GONE);
        img_titleShare.setVisibility(View.GONE);
        tv_title.setText("我的阅读");


        VipUserCache vipUserCache = new VipUserCache(this);
        // Read once here and inserted into every request URL.
        userId = vipUserCache.getUserId();

        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        swipe_target = findViewById(R.id.swipe_target);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(false);
        linearLayoutManager.setReverseLayout(false);
        swipe_target.setLayoutManager(linearLayoutManager);
        swipe_target.addItemDecoration(new MyItemDecoration());
        adapter = new GoodsListAdapter(this, mReadList);
        swipe_target.setAdapter(adapter);
        // Initial load of page 0, which sends start=0.
        getReadList(0);


        swipeToLoadLayout.setOnRefreshListener(this);
        // Posted to the view's queue, so refreshing is switched off after the layout is attached
        // rather than during initView.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(false);
            }
        });

        swipe_target.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 40 items loaded, a visible position of 39 gives 39 + 1 == 40, so
                // page goes from 1 to 2 and start=40 is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE   //当停止滑动，拉到最后一条item时去获取下一页数据
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The field is incremented before the call; inside getReadList the
                            // parameter of the same name shadows it.
                            page = page + 1;
                            getReadList(page);
                        }
                    }, 1000);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            }
        });

    }

    @Override
    public void onRefresh() {
        // Resetting page and clearing the list keeps the list and the page counter in step, so
        // page 0's items are not appended after stale ones.
        page = 0;
        mReadList.clear();
        adapter.notifyDataSetChanged();
        getReadList(page);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * page is final so the response callback can read it. Example: page 2 gives start 40 with a
     * fixed pageSize of 20.
     */
    public void getReadList(final int page) {
        int start = page * 20;
        Log.i("info", "uu=" + String.format("http://books.example/api/listFont/bookReadered?userId=%s&start=%s&pageSize=%s", userId, start, 20));
        OkHttpUtils.get()
                .url(String.format("http://books.example/api/listFont/bookReadered?userId=%s&start=%s&pageSize=%s", userId, start, 20))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only code 200 is handled. Other codes and unparsable bodies leave
                            // the list and the refresh indicator as they are.
                            if (jsonObject.optInt("code") == 200) {
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                // A missing data object is treated the same as a missing
                                // resourceList, and nothing is appended.
                                JSONArray jsonArray = dataObject == null ? null : dataObject.optJSONArray("resourceList");

                                if (jsonArray != null) {

                                    List<AppCommentItemBean> appCommentItemBeans = JSON.parseArray(jsonArray.toString(), AppCommentItemBean.class);

                                    if (appCommentItemBeans != null && appCommentItemBeans.size() > 0) {
                                        mReadList.addAll(appCommentItemBeans);
                                    }
                                }
                                // The adapter is updated only when the list holds something; in
                                // both branches the refresh indicator is switched off.
                                if (mReadList.size() > 0) {

                                    if (page == 0) {
                                        // For page 0 the adapter is set again, so the first page
                                        // is laid out from scratch; later pages only notify the
                                        // adapter of the appended rows.
                                        swipe_target.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    swipeToLoadLayout.setRefreshing(false);


                                } else {
                                    swipeToLoadLayout.setRefreshing(false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
