/*
 * Loads the subcategories of one resource type into a grid, once, when the view is created. A tap
 * opens the filter screen for that category. The grid adapter and the click handler share
 * cateList, which the response callback clears and refills before notifying. There is no refresh,
 * and errors are ignored, so a failed load leaves the grid as it was.
 */
package com.renvavel.fzsw.fragment.xiaoshuo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.category.CategoryFilterActivity;
import com.renvavel.fzsw.adapter.CateNovelChildAdapter;
import com.renvavel.fzsw.bean.CateBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One top-level category's page: the grid of its subcategories (booksCatagory by resourceType).
 * A cell opens that subcategory's book list in CategoryFilterActivity.
 */
public class NewCateChildFragment extends Fragment {
    private String resourceType;
    /**
     * The adapter holds this same list, and grid positions index into it directly. It must
     * therefore change only together with a notify on the main thread.
     */
    private List<CateBean> cateList = new ArrayList<>();
    private CateNovelChildAdapter adapter;

    public static NewCateChildFragment newInstance(String resourceType) {
        Bundle bundle = new Bundle();
        bundle.putString("resourceType", resourceType);
        NewCateChildFragment fragment = new NewCateChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_cate_child_layout, container, false);
        if (getArguments() != null) {
            // Without arguments resourceType stays null, and String.format then puts the text
            // "null" into the query.
            resourceType = getArguments().getString("resourceType");
        }
        GridView gvCateChild = (GridView) v.findViewById(R.id.gv_cateChild);
        adapter = new CateNovelChildAdapter(getActivity(), cateList);
        gvCateChild.setAdapter(adapter);
        gvCateChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to cateList because the grid's adapter is built over
                // that same list.
                CategoryFilterActivity.start(getActivity(), cateList.get(position));
            }
        });
        loadData();
        return v;
    }

    private void loadData() {
        // resourceType goes into the query without encoding, next to a fixed parentId of 0.
        String url = String.format("http://novel-api.example/app/appIndex/booksCatagory?resourceType=%s&parentId=0", resourceType);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jb = new JSONObject(response);
                    // Only a code-200 response replaces the list. If the data array is missing,
                    // the grid ends up empty.
                    if (jb.optInt("code") == 200) {
                        cateList.clear();
                        JSONArray array = jb.optJSONArray("data");
                        if (array != null) {
                            cateList.addAll(JSON.parseArray(array.toString(), CateBean.class));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
