/*
 * Supplies a ViewPager with one HomeChildFragment per ColumnBean, each built from the column id
 * and titled with the column name. Page count, fragments and titles all index the same list, so
 * that list must not change without notifying the adapter.
 */
package com.renvavel.fzsw.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvavel.fzsw.bean.ColumnBean;
import com.renvavel.fzsw.fragment.xiaoshuo.HomeChildFragment;

import java.util.List;

public class HomeColumnVPAdapter extends FragmentPagerAdapter {

    private List<ColumnBean> ls;
    private Context context;

    public HomeColumnVPAdapter(FragmentManager fm, List<ColumnBean> ls, Context context) {
        super(fm);
        this.ls = ls;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position, so a
        // new instance is built the first time a page is needed.
        return HomeChildFragment.newInstance(ls.get(position).getColId());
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
