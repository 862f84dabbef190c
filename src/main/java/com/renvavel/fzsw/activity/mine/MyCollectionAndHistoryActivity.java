/*
 * Shows the signed-in user's reading history as a paged list. initView wires the title bar, reads
 * the user id from VipUserCache, binds hisList to a GoodsListAdapter and requests the first page.
 * getHisList fetches the window set by pageStart and pageEnd and appends the parsed items to
 * hisList, which the adapter shares. Stopping on the last item moves the window forward by 20
 * after one second and fetches again. Pull-to-refresh resets the window to 0–20, empties the list
 * and reloads. Both paths write the window fields, so the window must be set before getHisList is
 * called.
 */
package com.renvavel.fzsw.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.renvavel.fzsw.util.AppUtils;
import com.renvavel.fzsw.util.VipUserCache;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的历史界面
 **/
public class MyCollectionAndHistoryActivity extends BaseActivity implements OnRefreshListener {

    /**
     * Backing list shared with the adapter; getHisList appends to it and onRefresh clears it, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<AppCommentItemBean> hisList = new ArrayList<>();

    private RecyclerView swipe_target ;
    private SwipeToLoadLayout swipeToLoadLayout ;
    private GoodsListAdapter adapter;

    private RecyclerView rcCollectionAndHistory;

    private String userId;
    /**
     * Half-open window [pageStart, pageEnd) for the next request; getHisList sends pageStart as
     * start and pageEnd - pageStart as pageSize, which is 20 with the steps used here.
     */
    private int pageStart = 0;
    private int pageEnd = 20;

    /**
     * Adapter position of the last visible row, refreshed in onScrolled and compared with the item
     * count when scrolling stops.
     */
    private int lastVisibleItem;
    private LinearLayoutManager linearLayoutManager;

    private ImageView imgTitleBack;
    private TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection_history);
        initView();
    }

    @Override
    protected void initView() {
        // Optional title from the launching Intent; when it is absent or empty, the layout's own
        // title text is kept.
        String title = getIntent().getStringExtra("title");

        imgTitleBack = findViewById(R.id.img_titleBack);
        tvTitle = findViewById(R.id.tv_title);

        imgTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        if ( !TextUtils.isEmpty(title) ){
            tvTitle.setText(title);
        }

        VipUserCache vipUserCache = new VipUserCache(mActivity);
        // Read once here and inserted into every request URL.
        userId = vipUserCache.getUserId();

        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        swipe_target = findViewById(R.id.swipe_target);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(false);
        linearLayoutManager.setReverseLayout(false);
        swipe_target.setLayoutManager(linearLayoutManager);
        swipe_target.addItemDecoration(new MyItemDecoration());
        adapter = new GoodsListAdapter(this,hisList);
        swipe_target.setAdapter(adapter);
        // First request uses the initial window 0..20.
        getHisList();

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        swipe_target.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 20 items at positions 0..19, a visible position of 19 gives 19 + 1
                // == 20, equal to getItemCount(), so the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE   //当停止滑动，拉到最后一条item时去获取下一页数据
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Moves the window forward: 0..20 becomes 20..40, so the next request
                            // sends start=20 and pageSize=20.
                            pageStart = pageEnd;
                            pageEnd += 20;

                            getHisList();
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
        // The window is reset and the list emptied before reloading, so refreshed items are not
        // appended after the old ones.
        pageStart = 0;
        pageEnd = 20;
        hisList.clear();
        adapter.notifyDataSetChanged();
        getHisList();
    }

    private void getHisList(){
        OkHttpUtils.get().url(String.format("http://books.example/api/listFont/bookReadered?userId=%s&start=%s&pageSize=%s", userId, pageStart, pageEnd - pageStart))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Stops the pull-to-refresh indicator on failure; the list is left as it was.
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info", "ReadListURL=" + response);
                swipeToLoadLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 200 is parsed. Any other code shows the failure toast, and a body
                    // that is not valid JSON is caught below and only logged.
                    if(jsonObject.optInt("code") == 200){
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null){
                            JSONArray jsonArray  = dataObject.optJSONArray("resourceList");
                            // A missing or empty resourceList adds nothing and skips the notify,
                            // so the list stays unchanged when there are no more items.
                            if (jsonArray != null && jsonArray.length() > 0){
                                // fastjson maps each element of the array onto an
                                // AppCommentItemBean.
                                List<AppCommentItemBean> appCommentItemBeanList = JSON.parseArray(jsonArray.toString(),AppCommentItemBean.class);
                                if (appCommentItemBeanList != null && appCommentItemBeanList.size() > 0){
                                    hisList.addAll(appCommentItemBeanList);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else {
                        AppUtils.showToast(mContext,"获取失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
