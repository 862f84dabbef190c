/*
 * Shows the sections of one home tab or column. onCreateView reads type, and initView links the
 * RecyclerView to RcHomeListAdapter over sectionList and starts the first load. A pull refresh
 * sends the same request again. The response callback replaces sectionList as a whole and notifies
 * the adapter, while a failure only stops the spinner. onDestroyView stops the adapter's banner.
 */
package com.renvavel.fzsw.fragment.xiaoshuo;

import android.net.Uri;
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
import com.renvavel.fzsw.adapter.RcHomeListAdapter;
import com.renvavel.fzsw.bean.AppCommentBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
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
 * One page of the bookstore: the sections (banner, categories, themes, book and video lists) of a
 * home tab or of a column, loaded from the server and shown by RcHomeListAdapter.
 */
public class HomeChildFragment extends BaseFragment implements OnRefreshListener {

    private String type;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RcHomeListAdapter homeListAdapter;
    /**
     * The adapter holds this same list. It is cleared and refilled only after a code-200 response.
     */
    private List<AppCommentBean> sectionList = new ArrayList<>();

    /**
     * type is the tab label (精选, 男频, 女频) or a column id; the server keys the sections by it.
     */
    public static HomeChildFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        HomeChildFragment fragment = new HomeChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_child_layout, container, false);
        type = getArguments() == null ? null : getArguments().getString("type");
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        RecyclerView swipeTarget = view.findViewById(R.id.swipe_target);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets an empty string in place of a null type.
        homeListAdapter = new RcHomeListAdapter(getActivity(), sectionList, type == null ? "" : type);
        swipeTarget.setAdapter(homeListAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        // Loads as soon as the view is built. Every later load comes from onRefresh.
        loadSections();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the adapter's banner together with the view. homeListAdapter is set in initView,
        // which onCreateView always calls, so it is set by the time this runs.
        homeListAdapter.stopBanner();
    }

    @Override
    public void onRefresh() {
        loadSections();
    }

    private void loadSections() {
        // Uri.encode percent-encodes the type, so a label such as 精选 or an id holding reserved
        // characters reaches the query as one intact value.
        OkHttpUtils.get()
                .url("http://api.books.example/app/appIndex/homeList?type=" + Uri.encode(type))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The spinner stops before the code check, so a non-200 or unparsable
                        // response still ends the refresh.
                        swipeToLoadLayout.setRefreshing(false);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("code") != 200) {
                                return;
                            }
                            JSONArray array = object.optJSONArray("data");
                            // Cleared only after the code check, so a rejected response keeps the
                            // old sections, while a missing data array empties the page.
                            sectionList.clear();
                            if (array != null) {
                                sectionList.addAll(JSON.parseArray(array.toString(), AppCommentBean.class));
                            }
                            // Notifies after the whole list has been rebuilt, so the adapter never
                            // sees a half-filled list.
                            homeListAdapter.notifyDataSetChanged();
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
