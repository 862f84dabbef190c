/*
 * Builds one pager page per string in ls; each string is both that page's title and the argument
 * for its DownLoadChildFragment.
 */
package com.renvavel.fzsw.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvavel.fzsw.fragment.DownLoadChildFragment;

import java.util.List;

/**
 * 下载页pager
 */
public class DownLoadPagerAdapter extends FragmentPagerAdapter {
    private List<String> ls = null;

    public DownLoadPagerAdapter(FragmentManager fmgr, List<String> ls) {
        super(fmgr);
        this.ls = ls;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager has no fragment for the
        // position yet; otherwise the existing fragment is reused.
        return DownLoadChildFragment.newInstance(ls.get(position));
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
