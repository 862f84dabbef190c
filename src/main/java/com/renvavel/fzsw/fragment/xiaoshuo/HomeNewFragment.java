/*
 * Builds a home screen with a three-page ViewPager linked to a TabLayout, and sends taps on the
 * search bar and two header icons to other activities. initView fills listCate with three fixed
 * titles and hands them to HomeViewpagerAdapter. It then links the tabs to the pager and swaps
 * each tab's view for the adapter's custom view. Tab styling is kept by hand: the loop styles
 * every tab once, and the selection listener swaps text colour and indicator visibility as the
 * user moves between tabs.
 */
package com.renvavel.fzsw.fragment.xiaoshuo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.DownloadBookActivity;
import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.mine.TaskCenterActivity;
import com.renvavel.fzsw.activity.search.SearchByCateActivity;
import com.renvavel.fzsw.adapter.HomeViewpagerAdapter;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.middleware.mvp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeNewFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager vpHome;
    private TabLayout tabHome;
    /**
     * Tab titles, shared with the adapter and the styling loop; initView clears the list before
     * adding, so a second call still leaves three entries, not six.
     */
    private List<String> listCate = new ArrayList<>();
    private HomeViewpagerAdapter homeViewpagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is wired by initView before it is returned, so all listeners exist before the
        // fragment is shown.
        View view = inflater.inflate(R.layout.fragment_home_new_layout, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView(View view) {
        LinearLayout llSearch = view.findViewById(R.id.ll_search);
        ImageView imgScanER = view.findViewById(R.id.img_scanER);
        ImageView imgMessage = view.findViewById(R.id.img_message);
        llSearch.setOnClickListener(this);
        imgScanER.setOnClickListener(this);
        imgMessage.setOnClickListener(this);


        listCate.clear();
        listCate.add("精选");
        listCate.add("男频");
        listCate.add("女频");

        tabHome = view.findViewById(R.id.tab_home);
        vpHome = view.findViewById(R.id.vp_home);

        // The child fragment manager is passed so the adapter works against this fragment's own
        // manager, not the activity's.
        homeViewpagerAdapter = new HomeViewpagerAdapter(getChildFragmentManager(), listCate, getContext());
        vpHome.setAdapter(homeViewpagerAdapter);
        vpHome.setCurrentItem(0);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be set
        // after this call or they would be replaced.
        tabHome.setupWithViewPager(vpHome);
        // Relies on one tab per listCate entry; a missing tab would make getTabAt return null. Tab
        // 0 matches setCurrentItem(0), so it gets color_28 and a visible indicator, and the rest
        // get color_9 with the indicator hidden.
        for (int i = 0; i < listCate.size(); i++) {
            TabLayout.Tab tabAt = tabHome.getTabAt(i);
            tabAt.setCustomView(homeViewpagerAdapter.getCustomView(i));
            TextView textView1 = tabAt.getCustomView().findViewById(R.id.tab_item_text);
            View indicator = tabAt.getCustomView().findViewById(R.id.tab_item_indicator);
            if (i == 0) {
                textView1.setTextColor(getContext().getResources().getColor(R.color.color_28));
                indicator.setBackgroundColor(getContext().getResources().getColor(R.color.color_28));
                indicator.setVisibility(View.VISIBLE);
            } else {
                textView1.setTextColor(getContext().getResources().getColor(R.color.color_9));
                indicator.setVisibility(View.INVISIBLE);
            }
        }
        // The listener only restyles; the page switch itself comes from setupWithViewPager. A tab
        // without a custom view is skipped, and reselecting a tab changes nothing.
        tabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                View tabView = tab.getCustomView();
                if (tabView == null) {
                    return;
                }
                TextView textView1 = tabView.findViewById(R.id.tab_item_text);
                View indicator = tabView.findViewById(R.id.tab_item_indicator);
                textView1.setTextColor(getContext().getResources().getColor(R.color.color_28));
                indicator.setBackgroundColor(getContext().getResources().getColor(R.color.color_28));
                indicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView == null) {
                    return;
                }
                TextView textView1 = tabView.findViewById(R.id.tab_item_text);
                View indicator = tabView.findViewById(R.id.tab_item_indicator);
                textView1.setTextColor(getContext().getResources().getColor(R.color.color_9));

                indicator.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_scanER:
                DownloadBookActivity.start(getActivity());
                break;
            // The message icon needs a signed-in user: an empty stored user id opens
            // LoginSecondActivity instead of TaskCenterActivity. The null check runs first because
            // VipUserCache is built from the activity.
            case R.id.img_message:
                if (getActivity() == null) {
                    return;
                }
                VipUserCache vipUserCache = new VipUserCache(getActivity());
                String userId = vipUserCache.getUserId();
                if (StringUtils.isEmpty(userId)) {
                    Intent intent = new Intent(getContext(), LoginSecondActivity.class);
                    startActivity(intent);
                } else {
                    TaskCenterActivity.start(getActivity());
                }
                break;
            case R.id.ll_search:
                Intent intent = new Intent(getActivity(), SearchByCateActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
