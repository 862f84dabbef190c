/*
 * Builds one XSShelfListFragment per string in ls, passing that string to the fragment and also
 * using it as the page title; the page count is the list size.
 */
package com.renvavel.fzsw.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvavel.fzsw.fragment.xiaoshuo.XSShelfListFragment;

import java.util.List;

public class ShelfListViewpagerAdapter extends FragmentPagerAdapter {

    private List<String> ls ;

    public ShelfListViewpagerAdapter(FragmentManager fm, List<String> ls) {
        super(fm);
        this.ls = ls;
    }

    @Override
    public Fragment getItem(int position) {
        return XSShelfListFragment.newInstance(ls.get(position));
    }

    @Override
    public int getCount() {
        return ls.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ls.get(position);
    }
}
