/*
 * Supplies a view pager with one ranking-list fragment per ColumnBean, in list order: the page
 * count is the list size, and each page is created from its column's id and titled with its
 * column's name.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvavel.fzsw.bean.ColumnBean;
import com.renvavel.fzsw.fragment.xiaoshuo.RankListFragment;

import java.util.List;

public class RankListVPAdapter  extends FragmentPagerAdapter {
    private List<ColumnBean> ls;
    private Context context;
    public RankListVPAdapter(FragmentManager fm, List<ColumnBean> ls, Context context) {
        super(fm);
        this.ls = ls;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when it holds no fragment for the position yet.
        return RankListFragment.newInstance(ls.get(position).getColId());
    }

    @Override
    public int getCount() {
        return ls.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ls.get(position).getColName();
    }
}
