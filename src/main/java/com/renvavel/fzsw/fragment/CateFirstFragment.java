/*
 * Lists top-level categories fetched from the server and opens a second-level screen for the
 * tapped one. onCreateView binds the views, then starts one GET request; its callback parses the
 * reply and refills the list that CateListAdapter shares. The search icon opens
 * SearchByCateActivity, and a tapped row passes its CateBean to SecondCategoryActivity under the
 * key "cateBean".
 */
package com.renvavel.fzsw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.category.SecondCategoryActivity;
import com.renvavel.fzsw.activity.search.SearchByCateActivity;
import com.renvavel.fzsw.adapter.CateListAdapter;
import com.renvavel.fzsw.bean.CateBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.middleware.mvp.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CateFirstFragment extends BaseFragment {

    private ImageView imgCateSearch;
    private ListView gvCateList;
    /**
     * Shared with CateListAdapter and changed only in place, so the adapter keeps seeing it after
     * notifyDataSetChanged.
     */
    private List<CateBean> cateBeanList = new ArrayList<>();
    private CateListAdapter cateListAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cate_layout, null);
        initView(view);
        // Runs after initView because the response callback notifies cateListAdapter, which
        // initView creates.
        loadData();
        return view;
    }

    @Override
    protected void initView(View view) {
        imgCateSearch = (ImageView) view.findViewById(R.id.img_cate_search);
        imgCateSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchByCateActivity.class);
                startActivity(intent);
            }
        });

        gvCateList = (ListView) view.findViewById(R.id.gv_cateList);
        cateListAdapter = new CateListAdapter(getActivity(), cateBeanList);
        gvCateList.setAdapter(cateListAdapter);

        gvCateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SecondCategoryActivity.class);
                // The row position indexes cateBeanList directly, and the cast requires CateBean
                // to be Serializable, or it throws ClassCastException.
                intent.putExtra("cateBean", (Serializable) cateBeanList.get(position));
                startActivity(intent);
            }
        });
    }

    private void loadData() {
        OkHttpUtils
                .get()//
                .url("http://books.example/app/appIndex/booksCatagorys")
                .build()//
                .execute(new StringCallback() {
                    // Request failures are ignored; the list keeps whatever it showed before.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // A body that is not a JSON object throws JSONException here, before
                            // anything is cleared, so it is only logged and the list stays
                            // unchanged.
                            JSONObject obj = new JSONObject(response);
                            // optInt gives 0 when code is missing or not numeric, so such replies,
                            // like any code other than 200, leave the list untouched.
                            int code = obj.optInt("code");
                            if (code == 200) {
                                cateBeanList.clear();
                                JSONArray data = obj.optJSONArray("data");
                                if (data != null && data.length() > 0) {
                                    // Only the first element of data is read: for a reply like
                                    // {"code":200,"data":[{"resourceList":[...]}]}, fastjson turns
                                    // that resourceList into CateBean objects.
                                    JSONObject jsonObject = data.optJSONObject(0);
                                    List<CateBean> beanList = JSON.parseArray(jsonObject.optJSONArray("resourceList").toString(), CateBean.class);
                                    if (beanList != null && beanList.size() > 0) {
                                        cateBeanList.addAll(beanList);
                                    }
                                }
                                // Runs for every 200 reply, so an empty data array clears the list
                                // on screen.
                                cateListAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
