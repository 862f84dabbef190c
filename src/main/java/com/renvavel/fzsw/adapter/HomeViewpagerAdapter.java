/*
 * A FragmentPagerAdapter that makes one HomeChildFragment page for each string in ls, using that
 * string as both the fragment's argument and the page title. getCustomView builds a matching tab
 * view showing the same string. The page count is the size of ls, so ls must not be null.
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
import com.renvavel.fzsw.fragment.xiaoshuo.HomeChildFragment;

import java.util.List;

/**
 * 首页的ViewPager适配器
 */
public class HomeViewpagerAdapter extends FragmentPagerAdapter {

    private List<String> ls;
    private Context context;

    public HomeViewpagerAdapter(FragmentManager fm, List<String> ls, Context context) {
        super(fm);
        this.ls = ls;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet, and
        // each call makes a fresh instance.
        HomeChildFragment childFragment = HomeChildFragment.newInstance(ls.get(position));
        return childFragment;
    }

    @Override
    public int getCount() {
        return ls.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ls.get(position);
    }

    public View getCustomView(int position) {


        // The tab view is inflated with no parent, so its root layout attributes are not applied,
        // and the caller must attach it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_tab_home_layout, null);
        View view_indicator = view.findViewById(R.id.tab_item_indicator);
        TextView textView = (TextView) view.findViewById(R.id.tab_item_text);

        textView.setText(ls.get(position));
        return view;
    }




}
