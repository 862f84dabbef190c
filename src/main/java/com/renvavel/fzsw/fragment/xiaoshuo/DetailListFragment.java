/*
 * Shows the user's wallet records as a paged list. onCreateView links a RecyclerView to an adapter
 * over the shared list and loads page 0. Pulling to refresh reloads page 0, and stopping a scroll
 * with the last row visible asks for the next page. loadData builds the query from the cached user
 * id, the type and the start offset; its callback either replaces or extends the list, then
 * updates page and noMore. The loading and noMore flags stop the scroll listener from sending
 * overlapping or useless requests.
 */
package com.renvavel.fzsw.fragment.xiaoshuo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.adapter.IncomeDetailListAdapter;
import com.renvavel.fzsw.bean.IncomeBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.recycleview.MyItemDecoration;
import com.renvavel.fzsw.recycleview.OnRefreshListener;
import com.renvavel.fzsw.recycleview.SwipeToLoadLayout;
import com.renvavel.fzsw.util.VipUserCache;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One detail page of the wallet: the user's cash ("现金") or coin ("金币") records, 20 a page,
 * refreshed by a pull and continued by scrolling to the end.
 */
public class DetailListFragment extends Fragment implements OnRefreshListener {
    /**
     * Records asked for per request, and also the end marker: a page with fewer records than this
     * sets noMore.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The adapter holds this same list. It is changed only in the response callback, and the
     * adapter is notified each time.
     */
    private final List<IncomeBean> list = new ArrayList<>();
    private SwipeToLoadLayout swipeToLoadLayout;
    private IncomeDetailListAdapter adapter;
    private String type;
    /**
     * 0-based index of the last page merged into list. It is written only after a code-200
     * response, so a failed load-more asks for the same page again.
     */
    private int page = 0;
    /**
     * True from the start of a request until either callback runs. Only the scroll listener checks
     * it; a pull refresh does not.
     */
    private boolean loading;
    /**
     * Set when the last page held fewer than PAGE_SIZE records or had no data array. While it is
     * set, the scroll listener loads nothing more.
     */
    private boolean noMore;

    public static DetailListFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        DetailListFragment fragment = new DetailListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_list, container, false);
        // Without arguments type stays null, and loadData then asks for cash records, because only
        // "金币" maps to gold.
        type = getArguments() != null ? getArguments().getString("type") : null;
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        RecyclerView swipeTarget = (RecyclerView) view.findViewById(R.id.swipe_target);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        swipeTarget.setLayoutManager(manager);
        swipeTarget.addItemDecoration(new MyItemDecoration());
        adapter = new IncomeDetailListAdapter(getActivity(), list);
        swipeTarget.setAdapter(adapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeTarget.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads more only when the scroll has settled on the last row. For example, with
                // 20 items and last visible position 19, 19 + 1 == 20, so page 1 is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading && !noMore
                        && manager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    loadData(page + 1);
                }
            }
        });
        loadData(0);
        return view;
    }

    @Override
    public void onRefresh() {
        loadData(0);
    }

    /**
     * The parameter shadows the page field. The field is updated only when a response is accepted.
     */
    private void loadData(final int page) {
        loading = true;
        String userId = new VipUserCache(getActivity()).getUserId();
        // The start offset is page * PAGE_SIZE, so page 2 gives start=40&pageSize=20. "金币" becomes
        // gold and any other type becomes cash.
        String url = String.format("http://books.example/api/wallet/incomeList?userId=%s&type=%s&start=%s&pageSize=%s",
                userId, "金币".equals(type) ? "gold" : "cash", page * PAGE_SIZE, PAGE_SIZE);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Both callbacks clear loading and stop the spinner, so a failed request does not
                // block later loads.
                loading = false;
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                loading = false;
                swipeToLoadLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A non-200 code returns before list, page or noMore change, so the shown
                    // records stay as they were.
                    if (jsonObject.optInt("code") != 200) {
                        return;
                    }
                    JSONArray array = jsonObject.optJSONArray("data");
                    List<IncomeBean> beans = array != null ? JSON.parseArray(array.toString(), IncomeBean.class) : null;
                    // Page 0 (the first load or a pull refresh) replaces the list; every later
                    // page is appended.
                    if (page == 0) {
                        list.clear();
                    }
                    if (beans != null) {
                        list.addAll(beans);
                    }
                    DetailListFragment.this.page = page;
                    // A page of 13 records sets noMore; a full page of 20 clears it, so the next
                    // settled scroll to the end fetches again. A refresh resets it the same way.
                    noMore = beans == null || beans.size() < PAGE_SIZE;
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
