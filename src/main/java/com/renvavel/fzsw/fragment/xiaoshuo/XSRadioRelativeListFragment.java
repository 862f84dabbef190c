/*
 * Fetches a book's detail by bookId and shows only its related items in a grid, with an empty view
 * when there are none. The grid's adapter and its click handler share relativeList. A tap opens
 * XSRadioDetailActivity with the tapped item's resource id. The list is loaded once, in initView,
 * and nothing refreshes it.
 */
package com.renvavel.fzsw.fragment.xiaoshuo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.adapter.RelativeGoodsListAdapter;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.utils.SystemUtils;
import com.renvavel.middleware.mvp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找相似：详情里的相关推荐（参数 bookId、type），点击打开该电台的详情页。
 */
public class XSRadioRelativeListFragment extends BaseFragment {

    /**
     * Read from the "bookId" argument. It is the only argument this fragment reads.
     */
    private String bookId;
    /**
     * The adapter holds this same list, and grid positions index into it in the click handler.
     */
    private List<AppCommentItemBean> relativeList = new ArrayList<>();
    private RelativeGoodsListAdapter listAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xs_radio_relative_list_layout, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bookId = bundle.getString("bookId");
        }
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        GridView gridView = (GridView) view.findViewById(R.id.gv_radioRelative);
        listAdapter = new RelativeGoodsListAdapter(getContext(), relativeList);
        gridView.setAdapter(listAdapter);
        // The empty view shows while the list is empty: before the response arrives, after a
        // failure, and when the book has no related items.
        gridView.setEmptyView(view.findViewById(R.id.tv_radioRelativeEmpty));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped item's resource id is passed on, not the whole item.
                XSRadioDetailActivity.start(getContext(), relativeList.get(position).getResourceId());
            }
        });
        loadData();
    }

    private void loadData() {
        // The query carries bookId and the device id from SystemUtils.getIMEI, neither of them
        // encoded. A null bookId becomes the text "null".
        String url = String.format("http://api.example/api/listFont/bookDetail?bookId=%s&macId=%s", bookId, SystemUtils.getIMEI(getContext()));
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Failures are only logged, so the grid keeps its current content or its empty
                // view.
                Log.i("info", "error=" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Both checks must pass: a non-200 code or a missing data object leaves the
                    // list untouched.
                    if (jsonObject.optInt("code") == 200 && data != null) {
                        GoodsBean goodsBean = JSON.parseObject(data.toString(), GoodsBean.class);
                        relativeList.clear();
                        // A detail with no related list still clears the list, and the empty view
                        // then shows.
                        if (goodsBean != null && goodsBean.getRelatedList() != null) {
                            relativeList.addAll(goodsBean.getRelatedList());
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
