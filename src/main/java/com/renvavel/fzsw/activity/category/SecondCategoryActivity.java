/*
 * Shows the subcategories of the category passed under the "cateBean" extra as a vertical list.
 * initView reads the category's title and type and sets up an adapter over secondCateBeans. Then
 * initData requests the category tree for that type with parentId 0 and fills the list from the
 * first returned node's resourceList. The title bar offers a back button and a button that opens
 * the category search screen.
 */
package com.renvavel.fzsw.activity.category;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.activity.search.SearchByCateActivity;
import com.renvavel.fzsw.adapter.SecondCateListAdapter;
import com.renvavel.fzsw.bean.CateBean;
import com.renvavel.fzsw.bean.SecondCateBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:二级分类界面
 */
public class SecondCategoryActivity extends BaseActivity implements View.OnClickListener{

    private CateBean cateBean;
    /**
     * The category's type, used as the resourceType parameter; it stays null when no category
     * arrives, and String.format then writes "null" into the URL.
     */
    private String cateType;
    private RecyclerView rcSecondCateList;
    private List<CateBean> secondCateBeans=new ArrayList<>();
    private SecondCateListAdapter listAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_category_layout);
        initView();
    }

    @Override
    protected void initView() {

        cateBean= (CateBean) getIntent().getSerializableExtra("cateBean");

        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView img_titleSearch = (ImageView) findViewById(R.id.img_titleSearch);
        ImageView img_titleShare = (ImageView) findViewById(R.id.img_titleShare);
        // This screen uses the search icon in the title bar and hides the share icon.
        img_titleShare.setVisibility(View.GONE);
        img_titleSearch.setVisibility(View.VISIBLE);

        img_back.setOnClickListener(this);
        img_titleSearch.setOnClickListener(this);

        if(cateBean!=null){
            String title=cateBean.getResourceName();
            cateType=cateBean.getResourceType();
            if(!TextUtils.isEmpty(title))tv_title.setText(title);
        }

        rcSecondCateList = (RecyclerView) findViewById(R.id.rc_secondCateList);
        rcSecondCateList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares secondCateBeans, which initData clears and refills in place instead
        // of replacing.
        listAdapter=new SecondCateListAdapter(this,secondCateBeans);
        rcSecondCateList.setAdapter(listAdapter);

        initData();
    }

    //获取数据
    private void initData(){
        OkHttpUtils.get().url(String.format("http://books.example/app/appIndex/booksCatagory?resourceType=%s&parentId=0",cateType))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    Log.i("info","SecondCate="+response);
                    JSONObject json = new JSONObject(response);
                    int  code =json.optInt("code");
                    if(code==200){
                        // Cleared before the refill so that repeating the call does not duplicate
                        // rows.
                        secondCateBeans.clear();
                        JSONArray array = json.optJSONArray("data");
                        // Only the first element of data is used, and its resourceList supplies
                        // the rows, so any further top-level nodes are ignored. A missing data
                        // array, an empty array or an empty first resourceList leaves the list
                        // empty, but the adapter is still notified.
                        List<SecondCateBean> beanList= array==null?null:JSON.parseArray(array.toString(),SecondCateBean.class);
                        if(beanList!=null&&beanList.size()>0&&beanList.get(0).getResourceList()!=null&&
                                beanList.get(0).getResourceList().size()>0)
                            secondCateBeans.addAll(beanList.get(0).getResourceList());
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.img_titleSearch:
                startActivity(new Intent(this, SearchByCateActivity.class));
                break;

        }
    }
}
