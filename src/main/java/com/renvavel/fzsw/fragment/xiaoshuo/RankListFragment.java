/*
 * Shows the ranked books of one list id in a RecyclerView. onCreateView reads colId, and initView
 * sets up GoodsListAdapter over rankList and loads it at once. A pull refresh sends the same
 * request again. The response callback replaces rankList as a whole in the order the server
 * returned, and a failure only stops the spinner. The view keeps no paging or loading state, so
 * each load fetches the full list.
 */
package com.renvavel.fzsw.fragment.xiaoshuo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.renvavel.middleware.mvp.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * One ranking: the books of a column in the order the server ranks them; a tap opens the book's
 * detail screen by its type.
 */
public class RankListFragment extends BaseFragment implements OnRefreshListener {

    private String colId;
    private SwipeToLoadLayout swipeToLoadLayout;
    private GoodsListAdapter listAdapter;
    /**
     * The adapter holds this same list. It is cleared and refilled only after a code-200 response.
     */
    private List<AppCommentItemBean> rankList = new ArrayList<>();

    public static RankListFragment newInstance(String colId) {
        Bundle args = new Bundle();
        args.putString("colId", colId);
        RankListFragment fragment = new RankListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_list_layout, container, false);
        // Without arguments colId stays null, and String.format then puts the text "null" into
        // listId.
        colId = getArguments() == null ? null : getArguments().getString("colId");
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        RecyclerView swipeTarget = view.findViewById(R.id.swipe_target);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adds the same item decoration used by the wallet list.
        swipeTarget.addItemDecoration(new MyItemDecoration());
        listAdapter = new GoodsListAdapter(getActivity(), rankList);
        swipeTarget.setAdapter(listAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        // The first load runs while the view is built. Later loads come only from onRefresh.
        loadRankList();
    }

    @Override
    public void onRefresh() {
        loadRankList();
    }

    private void loadRankList() {
        OkHttpUtils.get()
                .url(String.format("http://api.books.example/api/listFont/resourceList?listId=%s", colId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The spinner stops before the code check, so every response ends the
                        // refresh, including a rejected one.
                        swipeToLoadLayout.setRefreshing(false);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A non-200 code keeps the current ranking shown, because the list is
                            // not cleared before this check.
                            if (object.optInt("code") != 200) {
                                return;
                            }
                            JSONArray array = object.optJSONArray("data");
                            // A code-200 response without a data array clears the ranking, leaving
                            // the list empty.
                            rankList.clear();
                            if (array != null) {
                                rankList.addAll(JSON.parseArray(array.toString(), AppCommentItemBean.class));
                            }
                            listAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        swipeToLoadLayout.setRefreshing(false);
                    }
                });
    }
}
