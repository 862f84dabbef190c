/*
 * Shows a paged list of books for the list id from the launching intent, with pull-to-refresh and
 * load-more on scroll. getReadList fetches 20 items per page from a zero-based offset and appends
 * them to mReadList, the list the adapter draws from. Page 0 first clears the list, so the first
 * load and a refresh replace the list instead of adding to it. The scroll listener raises page and
 * asks for the next page one second after scrolling stops on the last row, and a failed request
 * lowers page again.
 */
package com.renvavel.fzsw.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.renvavel.fzsw.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//书籍列表更多
public class HomeMoreListActivity extends BaseActivity implements View.OnClickListener,OnRefreshListener {

    private String listId;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView swipe_target;
    private LinearLayoutManager linearLayoutManager;
    private GoodsListAdapter adapter;
    private List<AppCommentItemBean> mReadList = new ArrayList<>();
    /**
     * Zero-based page; the request offset is page * 20.
     */
    private int page = 0;
    private int lastVisibleItem;

    /**
     * The title is only shown in the bar; the list id selects what is loaded.
     */
    public static void start(Context context, String title,String listId){
        Intent it = new Intent(context,HomeMoreListActivity.class);
        it.putExtra("title",title);
        it.putExtra("listId",listId);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_more_list_layout);
        initView();
    }

    @Override
    protected void initView() {
        ImageView imgTitleBack = (ImageView)findViewById(R.id.img_titleBack);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        imgTitleBack.setOnClickListener(this);

        String title = getIntent().getStringExtra("title");
        listId = getIntent().getStringExtra("listId");
        if (!StringUtils.isEmpty(title)){
           tvTitle.setText(title);
        }

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (RecyclerView) findViewById(R.id.swipe_target);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(false);
        linearLayoutManager.setReverseLayout(false);
        swipe_target.setLayoutManager(linearLayoutManager);
        swipe_target.addItemDecoration(new MyItemDecoration());
        adapter = new GoodsListAdapter(HomeMoreListActivity.this,mReadList);

        swipe_target.setAdapter(adapter);

        // The first page is requested directly with 0, matching the initial value of page.
        getReadList(0);

        swipeToLoadLayout.setOnRefreshListener(this);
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
                //lastVisibleItem + 1 == adapter.getItemCount():实现了最后条目刷出的概念
                if(newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem +1 == adapter.getItemCount()){
                    // Example: 20 rows loaded, the last visible position is 19, and 19 + 1 == 20,
                    // so page becomes 1 and the request asks for start=20.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            getReadList(page);
                        }
                    },1000);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //在屏幕中出现的最后一个条目项 position
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onRefresh() {
        // page is reset so later scroll loads count from 0 again, and the parameter 0 makes the
        // callback clear the list.
        page = 0;
        mReadList.clear();
        adapter.notifyDataSetChanged();
        getReadList(page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_titleBack:
                finish();
                break;
        }
    }

    //查询书籍更多列表
    public void getReadList(final int pageNo) {
        // Example: pageNo 2 gives start=40 and pageSize=20, the items at offsets 40 to 59.
        OkHttpUtils
                .get()
                .url(String.format("http://api.books.example/app/appIndex/appCommentLists?listId=%s&start=%s&pageSize=%s",listId,pageNo*20,20))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.i("info","MoreListURL=="+response);
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("code") == 200){
                                // Clearing here as well drops anything appended while the
                                // first-page request was in flight, so page 0 always starts the
                                // list afresh.
                                if (pageNo == 0){
                                    mReadList.clear();
                                }
                                JSONArray array = object.optJSONArray("data");
                                if (array != null) {
                                    List<AppCommentItemBean> list = JSON.parseArray(array.toString(),AppCommentItemBean.class);
                                    if (list != null && list.size()>0){
                                        mReadList.addAll(list);
                                    }
                                }
                                // The first page re-sets the adapter so the RecyclerView rebinds
                                // from scratch; later pages only notify.
                                if (mReadList.size() > 0) {
                                    if (pageNo == 0) {
                                        swipe_target.setAdapter(adapter);
                                    }else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    swipeToLoadLayout.setRefreshing(false);
                                }else {
                                    // The spinner is stopped even when nothing came back, so an
                                    // empty list does not leave it spinning.
                                    swipeToLoadLayout.setRefreshing(false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The spinner stops, and a page that failed to load is asked for again.
                        swipeToLoadLayout.setRefreshing(false);
                        // Uses the field, not the pageNo parameter, and keeps page at 0 or above
                        // so the offset is never negative.
                        if (page > 0) {
                            page--;
                        }
                    }
                });
    }
}
