/*
 * Turns a list of classification entries into ViewPager pages: one fragment per entry, built from
 * the entry's resource id and titled with its resource name.
 */
package com.renvavel.fzsw.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvavel.fzsw.bean.CateBean;
import com.renvavel.fzsw.fragment.CateListFragment;

import java.util.List;

public class CateListViewpagerAdapter extends FragmentPagerAdapter {

    private List<CateBean.ClassifyData> ls;

    public CateListViewpagerAdapter(FragmentManager fm, List<CateBean.ClassifyData> ls) {
        super(fm);
        this.ls= ls;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this when it needs a new fragment for a position, so each
        // page's id is read at that point.
        return CateListFragment.newInstance(ls.get(position).getResourceId());
    }

    @Override
    public int getCount() {
        return ls.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ls.get(position).getResourceName();
    }
}
