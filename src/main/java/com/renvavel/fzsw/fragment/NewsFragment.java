/*
 * Shows a paged news list in a RecyclerView inside a pull-to-refresh layout. initData asks for the
 * slice starting at page * pageSize. Page 0 replaces the shared list and later pages append to it.
 * Pulling down resets page to 0. Scrolling to the last item and stopping loads the next page after
 * a one-second delay, and a failed load steps page back. The information and active labels only
 * swap highlight colors when clicked.
 */
package com.renvavel.fzsw.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.adapter.NewsListAdapter;
import com.renvavel.fzsw.bean.NewsBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.recycleview.MyItemDecoration;
import com.renvavel.fzsw.recycleview.OnRefreshListener;
import com.renvavel.fzsw.recycleview.SwipeToLoadLayout;
import com.renvavel.fzsw.views.MyGridView;
import com.renvavel.fzsw.views.MyListView;
import com.renvavel.middleware.mvp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {


    private TextView tvInformation;
    private TextView tvActive;

    /**
     * Kept as a field because the scroll listener asks it for the last visible position.
     */
    private LinearLayoutManager linearLayoutManager;//线性布局管理器
    private Context mContext;
    private RecyclerView swipe_target;//recycleview
    private NewsListAdapter newsListAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;//下拉刷新控件
    /**
     * Written in onScrolled and read when scrolling settles, to detect that the end of the list is
     * visible.
     */
    private int lastVisibleItem; // 刷新控制机制
    /**
     * The adapter gets this same list instance, so clearing or adding here followed by
     * notifyDataSetChanged updates the screen.
     */
    private List<NewsBean> newsList = new ArrayList<>();
    /**
     * Zero-based page index. The request offset is page * pageSize, so page 2 asks for start=20.
     */
    private int page = 0;
    private int pageSize = 10;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used only to resolve the label colors in onClick and initTvColor.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_layout,null);
        initView(view);
        initData();
        return view;
    }



    @Override
    protected void initView(View view) {
        tvInformation = (TextView) view.findViewById(R.id.tv_information);
        tvActive = (TextView) view.findViewById(R.id.tv_active);
        tvInformation.setOnClickListener(this);
        tvActive.setOnClickListener(this);

        //下拉刷新
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipe_target = (RecyclerView) view.findViewById(R.id.swipe_target);
        //新闻
        newsListAdapter = new NewsListAdapter(getActivity(), newsList);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setStackFromEnd(false);//列表再底部开始展示，反转后由上面开始展示
        linearLayoutManager.setReverseLayout(false);//列表翻转
        swipe_target.setLayoutManager(linearLayoutManager);
        swipe_target.addItemDecoration(new MyItemDecoration());
        swipe_target.setAdapter(newsListAdapter);
        initData();
        // Pull-down gestures call onRefresh on this fragment.
        swipeToLoadLayout.setOnRefreshListener(this);
        // Posted so the call runs once the layout is attached and laid out, making sure no refresh
        // indicator shows at start.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(false);
            }
        });

        // 刷新监听。
        swipe_target.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped and the last visible position is the
                // adapter's last item. With 10 items, lastVisibleItem 9 gives 9 + 1 == 10 and
                // triggers a load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == newsListAdapter.getItemCount()) {

                    // Created on the UI thread, so the delayed load runs there too.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // page is advanced before the request so the URL uses the next offset,
                            // and onError steps it back on failure.
                            page++;
                            initData();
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


        //活动
        View layoutActive = view.findViewById(R.id.layout_active);
        MyListView mlvRecommendActive = (MyListView) view.findViewById(R.id.mlv_recommendActive);
        MyGridView mgvLastedActive = (MyGridView) view.findViewById(R.id.mgv_lastedActive);
        MyListView mlvReviewActive = (MyListView) view.findViewById(R.id.mlv_reviewActive);

    }


    @Override
    public void onRefresh() {
        // Back to the first page, so the response clears the list before adding.
        page = 0;
        initData();
    }

    private void initData() {
        // Both numbers are turned into strings to fill the %s slots. Page 1 with size 10 gives
        // start=10&pageSize=10.
        String allNewsUrl = String.format("http://api.example/api/shelfSubject/news?start=%s&pageSize=%s",
                (page * pageSize) + "", pageSize + "");
        OkHttpUtils.get().url(allNewsUrl).build().execute(new StringCallback() {
            @Override
            public void onResponse(String s, int i) {
                // The refresh indicator is stopped on both success and error.
                swipeToLoadLayout.setRefreshing(false);
                if (s != null) {
                    try {
                        // The body must be a JSON array. It is parsed into NewsBean objects, and
                        // anything else throws a JSONException that leaves the list unchanged.
                        JSONArray array = new JSONArray(s);
                        List<NewsBean> newsBeen = JSON.parseArray(array.toString(), NewsBean.class);
                        // page is checked when the response arrives, not when the request was
                        // sent.
                        if (page == 0) {
                            newsList.clear();
                        }
                        // An empty page appends nothing, but the adapter is still notified.
                        if (newsBeen != null && newsBeen.size() > 0) {
                            newsList.addAll(newsBeen);
                        }
                        newsListAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                swipeToLoadLayout.setRefreshing(false);
                // Rolls back the increment from the scroll listener so the next attempt asks for
                // the same offset. Page 0 is never taken below zero.
                if (page > 0) page--;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both labels go back to color_6 first, then the clicked one is set to color_cc, so only
        // one is ever highlighted.
        initTvColor();
        switch (v.getId()) {
            case R.id.tv_information:
                tvInformation.setTextColor(mContext.getResources().getColor(R.color.color_cc));
                break;
            case R.id.tv_active:
                tvActive.setTextColor(mContext.getResources().getColor(R.color.color_cc));
                break;

        }
    }


    private void initTvColor() {
        tvInformation.setTextColor(mContext.getResources().getColor(R.color.color_6));
        tvActive.setTextColor(mContext.getResources().getColor(R.color.color_6));

    }

}
