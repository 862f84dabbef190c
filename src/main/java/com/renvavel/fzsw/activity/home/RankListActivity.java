/*
 * Loads the ranking categories under the parent id from the launching intent and shows them as
 * tabs over a ViewPager, one page per category via RankListVPAdapter. initView wires the back
 * button and sends a single request. The success callback builds the adapter and links the tabs,
 * so until then the pager is empty.
 */
package com.renvavel.fzsw.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.adapter.RankListVPAdapter;
import com.renvavel.fzsw.bean.ColumnBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankListActivity extends BaseActivity {

    private String resId;
    private TabLayout tabRanking;
    private ViewPager vpRanking;
    /**
     * Filled by the response callback and handed to the pager adapter.
     */
    private List<ColumnBean> columnBeanList = new ArrayList<>();
    private RankListVPAdapter listVPAdapter;
    /**
     * Callers pass the parent id, which is stored as the "resId" extra.
     */
    public static void start(Activity mActivity, String resId) {
        Intent it = new Intent(mActivity, RankListActivity.class);
        it.putExtra("resId", resId);
        mActivity.startActivity(it);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list_layout);
        initView();
    }

    @Override
    protected void initView() {
        ImageView imgTitleBack = (ImageView) findViewById(R.id.img_titleBack);
        imgTitleBack.setOnClickListener(v->finish());
        // Needed before loadRankCate, since the URL embeds it; a null id becomes the text "null".
        resId = getIntent().getStringExtra("resId");

        tabRanking =(TabLayout) findViewById(R.id.tab_ranking);
        vpRanking = (ViewPager)findViewById(R.id.vp_ranking);

        loadRankCate();
    }

    //获取排行榜分类
    private void loadRankCate(){
        OkHttpUtils
                .get()
                .url(String.format("http://api.books.example/api/book/getShelfColumn?parentId=%s&pageNo=%s&pageSize=%s",resId,1,10))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object= new JSONObject(response);
                            // On any other code, or on a parse error, no adapter is set and no
                            // tabs appear.
                            if (object.optInt("code") == 200){
                                JSONArray array = object.optJSONArray("data");
                                List<ColumnBean> list = JSON.parseArray(array.toString(),ColumnBean.class);
                                if (list != null && list.size()>0){
                                    columnBeanList.addAll(list);
                                }
                                // Created even for an empty list, which yields a pager with no
                                // pages.
                                listVPAdapter = new RankListVPAdapter(getSupportFragmentManager(),columnBeanList,RankListActivity.this);
                                vpRanking.setAdapter(listVPAdapter);
                                vpRanking.setCurrentItem(0);
                                // Must follow setAdapter, since the tabs are created from the
                                // adapter's pages.
                                tabRanking.setupWithViewPager(vpRanking);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Network failures are ignored; nothing is retried or shown.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
    }
}
