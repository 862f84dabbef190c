/*
 * Shows one category's books as a vertical list, loaded from the listFont book-list endpoint ten
 * rows at a time. newInstance passes the category in the "type" argument, onCreateView reads it,
 * and initView and initData build the list and request page 1. Pull-to-refresh goes through
 * onRefresh, which resets to page 1; stopping a scroll on the last row advances pageNo and asks
 * for the next page. Both paths end in getBookList, whose callback adds the parsed items to the
 * shared list and updates the adapter. The pageNo field is the single page counter: it is advanced
 * before a request and stepped back when a request fails.
 */
package com.renvavel.fzsw.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.adapter.GoodsListAdapter;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.recycleview.MyItemDecoration;
import com.renvavel.fzsw.recycleview.OnRefreshListener;
import com.renvavel.fzsw.recycleview.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list for one category, fed by pull-to-refresh and by scrolling to the end. mBookList is the
 * adapter's backing list, so it is changed in place and only reassigned in initView together with
 * a new adapter.
 */
public class CateListFragment extends Fragment implements OnRefreshListener{
    /**
     * Category id from the "type" argument, sent as classificationId; it stays null when no
     * arguments were set.
     */
    private String mType;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView swipe_target;
    private List<AppCommentItemBean> mBookList;
    private GoodsListAdapter adapter;
    /**
     * Position of the last row on screen, updated on every scroll callback and compared with the
     * item count when scrolling stops.
     */
    private int lastVisibleItem;
    private LinearLayoutManager linearLayoutManager;
    private View view;
    /**
     * 1-based page counter shared by refresh, scroll loading and the response handlers;
     * getBookList's own pageNo parameter shadows it, so the callbacks reach it through
     * CateListFragment.this.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_cate_list, null);
        // mType has to be read before initView, because initData sends the first request with it.
        if (getArguments() != null) {
            mType = getArguments().getString("type");
        }
        initView();
        return view;
    }

    /**
     * Puts the category into the fragment arguments, so onCreateView reads it again whenever the
     * view is rebuilt.
     */
    public static CateListFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        CateListFragment fragment = new CateListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView() {
        mBookList = new ArrayList<>();
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipe_target = (RecyclerView) view.findViewById(R.id.swipe_target);
        initData();
    }

    private void initData() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // With both flags false the list runs top to bottom, so the last item has the highest
        // position, which the end-of-list test below depends on.
        linearLayoutManager.setStackFromEnd(false);
        linearLayoutManager.setReverseLayout(false);
        swipe_target.setLayoutManager(linearLayoutManager);
        swipe_target.addItemDecoration(new MyItemDecoration());
        adapter = new GoodsListAdapter(getActivity(), mBookList);
        swipe_target.setAdapter(adapter);
        // The first page is requested before the refresh listener is attached; its response fills
        // the list through the same path a refresh uses.
        getBookList(mType, pageNo, pageSize);
        swipeToLoadLayout.setOnRefreshListener(this);
        // Posting waits until the layout is attached, so the refresh indicator starts out hidden.
        swipeToLoadLayout.post(new Runnable() {
            @Override public void run() {
                swipeToLoadLayout.setRefreshing(false);
            }
        });

        // Load the next page once scrolling stops on the last item
        swipe_target.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 10 items, a last visible position of 9 gives 9 + 1 == 10, and page
                // 2 is requested one second later; the Handler is created on the thread that
                // delivers scroll events, so the Runnable runs on that thread too.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            pageNo++;
                            getBookList(mType, pageNo, pageSize);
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
        // Resetting the counter, clearing the rows and notifying the adapter before the request
        // leaves the list empty while page 1 loads.
        pageNo = 1;
        mBookList.clear();
        adapter.notifyDataSetChanged();
        getBookList(mType, pageNo, pageSize);
    }

    public void getBookList(String type, int pageNo, int pageSize) {
        // start is a row offset, (pageNo - 1) * pageSize, so page 3 with a size of 10 asks for
        // rows starting at 20.
        String ThemeResource_URL = String
                .format("http://novel-api.example/api/listFont/bookListByClassId?classificationId=%s&start=%s&pageSize=%s",
                        type, (pageNo - 1) * pageSize, pageSize);
        Log.i("info", "ThemeResource_URL=" + ThemeResource_URL);
        OkHttpUtils.get().url(ThemeResource_URL).build().execute(new StringCallback() {
            @Override public void onError(Call call, Exception e, int id) {
                swipeToLoadLayout.setRefreshing(false);
                // Steps the shared counter back after a failed page, so the next scroll to the end
                // requests the same page again; the counter is never lowered below 1.
                if (CateListFragment.this.pageNo > 1) CateListFragment.this.pageNo--;
            }

            @Override public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a code of 200 touches the list or the refresh indicator; other codes
                    // leave both as they are.
                    if (jsonObject.optInt("code") == 200) {
                        // A page-1 response replaces the rows instead of adding to them, so a
                        // refresh does not stack on earlier data.
                        if (CateListFragment.this.pageNo == 1) {
                            mBookList.clear();
                        }
                        JSONArray resourceArray =
                                jsonObject.optJSONObject("data").optJSONArray("resourceList");
                        if (resourceArray != null) {
                            List<AppCommentItemBean> mAppCommendItems =
                                    JSON.parseArray(resourceArray.toString(), AppCommentItemBean.class);
                            // An empty or missing resourceList adds nothing, and the rows already
                            // shown stay.
                            if (mAppCommendItems != null && mAppCommendItems.size() > 0) {
                                mBookList.addAll(mAppCommendItems);
                            }
                        }
                        if (mBookList.size() > 0) {
                            if (CateListFragment.this.pageNo == 1) {
                                // For page 1 the adapter is attached again, so the whole list is
                                // rebound from the first row; later pages only call
                                // notifyDataSetChanged.
                                swipe_target.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            swipeToLoadLayout.setRefreshing(false);
                        } else {
                            // When there are no rows, only the indicator is stopped; on a refresh,
                            // onRefresh has already told the adapter that the list was cleared.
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
