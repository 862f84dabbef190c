/*
 * Shows a paged list of columns under the parent id from the launching intent, in a RecyclerView
 * inside a pull-to-refresh layout. initView wires the views and asks for page 1. Stopping the
 * scroll on the last row asks for the next page one second later. Pull-to-refresh goes back to
 * page 1 with an empty list. Every request goes through loadFindList, which reads the shared
 * pageNo and appends parsed items to columnBeanList, the list the adapter draws from.
 */
package com.renvavel.fzsw.activity.home;

import android.app.Activity;
import android.content.Intent;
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
import com.renvavel.fzsw.adapter.FindParentListAdapter;
import com.renvavel.fzsw.bean.ColumnBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.recycleview.MyItemDecoration3;
import com.renvavel.fzsw.recycleview.OnRefreshListener;
import com.renvavel.fzsw.recycleview.SwipeToLoadLayout;
import com.wxx.autollayoutibrary.autolayout.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发现
public class FindParentActivity extends BaseActivity implements OnRefreshListener{

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView swipe_target;
    private LinearLayoutManager linearLayoutManager;
    private FindParentListAdapter listAdapter;
    /**
     * Handed to the adapter once and never reassigned, only cleared and appended to, so the
     * adapter always sees the current contents.
     */
    private List<ColumnBean> columnBeanList = new ArrayList<>();
    /**
     * One-based page sent to the server: scrolling to the end raises it, refresh sets it back to
     * 1, and a failed request above page 1 lowers it.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Last row position currently on screen, refreshed on every scroll event and compared with the
     * item count to detect the end of the list.
     */
    private int lastVisibleItem;
    private String resId;

    /**
     * The id travels as the "resId" extra and is read back in initView before the first request.
     */
    public static void start(Activity mActivity,String resId){
        Intent it = new Intent(mActivity,FindParentActivity.class);
        it.putExtra("resId",resId);
        mActivity.startActivity(it);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_parent_layout);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 50);
        initView();
    }

    @Override
    protected void initView() {
        ImageView imgTitleBack = (ImageView) findViewById(R.id.img_titleBack);
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);

        imgTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText("发现");

        // If the extra is missing this is null, and String.format then writes the text "null" into
        // the parentId parameter.
        resId = getIntent().getStringExtra("resId");

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (RecyclerView) findViewById(R.id.swipe_target);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(false);
        linearLayoutManager.setReverseLayout(false);
        swipe_target.setLayoutManager(linearLayoutManager);
        swipe_target.addItemDecoration(new MyItemDecoration3());
        listAdapter = new FindParentListAdapter(FindParentActivity.this,columnBeanList);
        swipe_target.setAdapter(listAdapter);

        loadFindList();

        swipeToLoadLayout.setOnRefreshListener(this);
        // Posted so it runs once the layout is attached, leaving the spinner off while the first
        // load started above is under way.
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
                // Example: with 10 rows the last visible position is 9, and 9 + 1 == 10, so coming
                // to rest at the bottom schedules the next page.
                if(newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == listAdapter.getItemCount()){
                    // The Handler is made on the main thread, so the delayed page request also
                    // starts from the main thread after 1000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageNo++;
                            loadFindList();
                        }
                    },1000);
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
        // The page is reset before the request so it asks for page 1; notify follows clear so the
        // adapter does not bind rows that are gone.
        pageNo = 1;
        columnBeanList.clear();
        listAdapter.notifyDataSetChanged();
        loadFindList();
    }

    //获取发现列表
    private void loadFindList(){
        OkHttpUtils
                .get()
                .url(String.format("http://api.books.example/api/book/getShelfColumn?parentId=%s&pageNo=%s&pageSize=%s",resId,pageNo,pageSize))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The spinner is stopped on failure as well, so a pull-to-refresh that
                        // fails does not keep spinning; a page that failed is asked for again.
                        swipeToLoadLayout.setRefreshing(false);
                        // Example: page 3 fails, pageNo drops to 2, and the next stop at the
                        // bottom asks for page 3 again; page 1 is never lowered to 0.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        swipeToLoadLayout.setRefreshing(false);
                        try {
                            JSONObject object= new JSONObject(response);
                            // Any other code leaves the list untouched; the spinner was already
                            // stopped above.
                            if (object.optInt("code") == 200){
                                JSONArray array = object.optJSONArray("data");
                                List<ColumnBean> list = JSON.parseArray(array.toString(),ColumnBean.class);
                                if (list != null && list.size()>0){
                                    columnBeanList.addAll(list);
                                }
                                // Called even when the page came back empty, which simply redraws
                                // the unchanged list.
                                listAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is only logged; the list keeps what it
                            // had.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
