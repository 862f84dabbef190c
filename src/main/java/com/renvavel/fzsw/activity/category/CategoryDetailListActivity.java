/*
 * Shows one category's subcategories as swipeable pages under a tab strip. The category arrives in
 * the launching Intent, and its subcategory list gets an extra leading "全部" entry built from the
 * category itself. That list feeds a fragment pager adapter, and the tabs mirror its pages. The
 * Intent's "position" picks the first page shown. The title bar's back icon closes the screen and
 * its second icon opens category search.
 */
package com.renvavel.fzsw.activity.category;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.activity.search.SearchByCateActivity;
import com.renvavel.fzsw.adapter.CateListViewpagerAdapter;
import com.renvavel.fzsw.bean.CateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:分类详情列表
 */
public class CategoryDetailListActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabWeiCate;
    private ViewPager vpWeiList;
    private CateListViewpagerAdapter adapter;

    /**
     * Starts as an empty list, so when no category arrives in the Intent the pager is still built
     * with zero pages instead of a null list.
     */
    private List<CateBean.ClassifyData> cateList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail_list_layout);
        initView();
    }

    @Override
    protected void initView() {

        CateBean cateBean= (CateBean) getIntent().getSerializableExtra("secondCate");
        // Index of the page to open, defaulting to 0; since the "全部" entry is inserted at index 0,
        // position 1 is the first real subcategory.
        int positon = getIntent().getIntExtra("position",0);

        ImageView img_titleBack = (ImageView) findViewById(R.id.img_titleBack);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView img_titleMore = (ImageView) findViewById(R.id.img_titleMore);
        // The generic right-hand title icon is turned into a visible search button for this
        // screen.
        img_titleMore.setImageResource(R.drawable.icon_shelf_search);
        img_titleMore.setVisibility(View.VISIBLE);

        img_titleBack.setOnClickListener(this);
        img_titleMore.setOnClickListener(this);

        if(cateBean!=null){
            tv_title.setText(cateBean.getResourceName());
            cateList=cateBean.getKnowledgeKistsResourceList();

            // Synthetic entry that reuses the parent category's id, type and cover under the label
            // "全部"; it becomes page 0.
            CateBean.ClassifyData classifyData = new CateBean.ClassifyData();
            classifyData.setResourceId(cateBean.getResourceId());
            classifyData.setResourceName("全部");
            classifyData.setResourceType(cateBean.getResourceType());
            classifyData.setResourceCover(cateBean.getResourceCover());

            // A missing or empty subcategory list is replaced by a new list so the "全部" entry can
            // still be added, giving exactly one page.
            if(cateList==null||cateList.size()==0){
                cateList=new ArrayList<>();
            }
            cateList.add(0,classifyData);
        }

        tabWeiCate = (TabLayout) findViewById(R.id.tab_weiCate);
        vpWeiList = (ViewPager) findViewById(R.id.vp_weiList);

        adapter=new CateListViewpagerAdapter(getSupportFragmentManager(),cateList);
        vpWeiList.setAdapter(adapter);
        // Set before setupWithViewPager so the tab strip selects this page when it attaches;
        // ViewPager clamps a position past the last page.
        vpWeiList.setCurrentItem(positon);
        tabWeiCate.setupWithViewPager(vpWeiList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_titleBack:
                finish();
                break;
            case R.id.img_titleMore:
                startActivity(new Intent(this, SearchByCateActivity.class));
                break;

        }
    }
}
