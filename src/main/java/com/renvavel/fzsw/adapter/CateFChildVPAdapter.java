/*
 * Turns a list of categories into pager pages, one NewCateChildFragment per category, built from
 * its resource type and titled with its resource name.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.CateBean;
import com.renvavel.fzsw.fragment.xiaoshuo.NewCateChildFragment;

import java.util.List;

public class CateFChildVPAdapter extends FragmentPagerAdapter {
    private List<CateBean> ls;
    private Context context;

    public CateFChildVPAdapter(FragmentManager fm, List<CateBean> ls,Context context) {
        super(fm);
        this.ls = ls;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // that position yet, so each page is built once while it is kept.
        return NewCateChildFragment.newInstance(ls.get(position).getResourceType());
    }

    @Override
    public int getCount() {
        return ls.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return ls.get(position).getResourceName();
    }

    /**
     * Builds a tab view from item_tab_home_layout with the same title that getPageTitle returns.
     */
    public View getCustomView(int position){
        View view = LayoutInflater.from(context).inflate(R.layout.item_tab_home_layout,null);
        View ivThumb = view.findViewById(R.id.tab_item_indicator);
        TextView tvTitle = (TextView) view.findViewById(R.id.tab_item_text);
        tvTitle.setText(ls.get(position).getResourceName());
        return view;
    }
}
