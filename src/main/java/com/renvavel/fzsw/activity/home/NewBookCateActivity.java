/*
 * Fetches the child columns of the parent id from the launching intent and shows them as tabs over
 * a ViewPager, one page per column. initView wires the back button and sends one request. The
 * pager adapter and tabs are built only inside the success callback, so until a 200 response
 * arrives the screen has neither.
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
import com.renvavel.fzsw.adapter.HomeColumnVPAdapter;
import com.renvavel.fzsw.bean.ColumnBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.wxx.autollayoutibrary.autolayout.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//新书分类
public class NewBookCateActivity extends BaseActivity {

    private TabLayout tabColumn;
    private ViewPager vpColumn;
    private HomeColumnVPAdapter homeViewpagerAdapter;
    /**
     * Collects the parsed columns; the pager adapter is built over this list.
     */
    private List<ColumnBean> columnBeanList = new ArrayList<>();
    private String resId;


    public static void start(Activity mActivity,String resId){
        Intent it = new Intent(mActivity,NewBookCateActivity.class);
        it.putExtra("resId",resId);
        mActivity.startActivity(it);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_book_cate_layout);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 50);
        initView();
    }

    @Override
    protected void initView() {
        ImageView imgTitleBack = (ImageView) findViewById(R.id.img_titleBack);
        imgTitleBack.setOnClickListener(v->finish());
        // Read before loadBookCate because the request URL embeds it; a missing extra gives the
        // text "null" in the URL.
        resId = getIntent().getStringExtra("resId");

        tabColumn = (TabLayout)findViewById(R.id.tab_column);
        vpColumn = (ViewPager)findViewById(R.id.vp_column);

        loadBookCate();
    }

    //获取新书分类列表
    private void loadBookCate(){
        OkHttpUtils
                .get()
                .url(String.format("http://api.books.example/api/book/getShelfColumn?parentId=%s&pageNo=%s&pageSize=%s",resId,1,10))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object= new JSONObject(response);
                            // A non-200 code or a JSON parse failure leaves the pager with no
                            // adapter and the tab strip empty.
                            if (object.optInt("code") == 200){
                                JSONArray array = object.optJSONArray("data");
                                List<ColumnBean> list = JSON.parseArray(array.toString(),ColumnBean.class);
                                if (list != null && list.size()>0){
                                    columnBeanList.addAll(list);
                                }
                                // Built even when no columns came back, giving a pager with no
                                // pages.
                                homeViewpagerAdapter = new HomeColumnVPAdapter(getSupportFragmentManager(),columnBeanList,NewBookCateActivity.this);
                                vpColumn.setAdapter(homeViewpagerAdapter);
                                vpColumn.setCurrentItem(0);
                                // Called after setAdapter because TabLayout builds its tabs from
                                // the pager's adapter, one tab per page.
                                tabColumn.setupWithViewPager(vpColumn);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored, so the screen stays with an empty tab strip and no
                    // retry.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
    }
}
