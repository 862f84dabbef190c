/*
 * Shows two lists of the signed-in user's friends behind a two-tab TabLayout, with each tab backed
 * by its own endpoint. initView builds the tabs and loads the first tab's list directly. It then
 * registers a listener so that later tab selections call loadData with the tab's text. loadData
 * picks the URL from that text. On each response it replaces the contents of friendBeanList, which
 * the FriendListAdapter shares, and shows tvEmpty when there is nothing to list. start is the
 * static launcher.
 */
package com.renvavel.fzsw.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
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
import com.renvavel.fzsw.adapter.FriendListAdapter;
import com.renvavel.fzsw.bean.FriendBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.recycleview.OnRefreshListener;
import com.renvavel.fzsw.util.ShareUtils;
import com.renvavel.fzsw.util.VipUserCache;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的好友页面
 **/
public class MyFriendActivity extends BaseActivity implements View.OnClickListener,OnRefreshListener{

    private ImageView imgTitleBack;
    private TextView tvInviteMore;
    private TabLayout tabMyFriend;
    private RecyclerView rvSearchResult;

    private String userId;

    private int pageStart = 0;
    private int pageEnd = 20;

    private int lastVisibleItem;
    private LinearLayoutManager linearLayoutManager;
    private TextView tvEmpty;

    /**
     * Shared with the adapter; loadData clears and refills it on every response, so it holds only
     * one tab's results at a time.
     */
    private List<FriendBean> friendBeanList = new ArrayList<>();
    private FriendListAdapter friendListAdapter;

    /**
     * Launches the screen with no extras; the user id is read from VipUserCache in initView rather
     * than passed in.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,MyFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend_layout);
        initView();
    }

    @Override
    protected void initView() {

        VipUserCache vipUserCache = new VipUserCache(mActivity);
        // Sent as the id query parameter to both friend endpoints.
        userId = vipUserCache.getUserId();

        imgTitleBack = findViewById(R.id.img_titleBack);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("我的好友");
        imgTitleBack.setOnClickListener(this);

        tvInviteMore = findViewById(R.id.tv_inviteMore);
        tvInviteMore.setOnClickListener(this);

        tvEmpty = findViewById(R.id.tv_empty);

        tabMyFriend = findViewById(R.id.tab_myFriend);
        rvSearchResult = findViewById(R.id.swipe_target);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(false);
        linearLayoutManager.setReverseLayout(false);
        rvSearchResult.setLayoutManager(linearLayoutManager);

        friendListAdapter = new FriendListAdapter(this,friendBeanList);
        rvSearchResult.setAdapter(friendListAdapter);


        List<String> titles = new ArrayList<>();
        titles.add("好友列表");
        titles.add("唤醒好友");

        // Tabs are added before the selection listener exists, so selecting the first tab while it
        // is being added triggers no load; the i == 0 branch therefore loads the first list
        // explicitly.
        for (int i = 0;i < titles.size();i++){
            TabLayout.Tab tab = tabMyFriend.newTab();
            tab.setText(titles.get(i));
            tabMyFriend.addTab(tab);

            if(i == 0){
                loadData("好友列表");
            }
        }

        tabMyFriend.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab text is the key passed to loadData. Only the exact text "好友列表" maps to
                // the friend-list endpoint, so renaming a tab changes which list it shows.
                if ( tab.getText() != null ){
                    String tabStr = tab.getText().toString();
                    if ( !TextUtils.isEmpty(tabStr)){
                        pageStart = 0;
                        loadData(tabStr);
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        // The back arrow finishes the screen; the invite button hands off to
        // ShareUtils.shareWechatFriend with null arguments.
        switch (v.getId()){
            case R.id.img_titleBack:
                finish();
                break;
            case R.id.tv_inviteMore:
                ShareUtils.shareWechatFriend(this,null,null);
            default:
                break;
        }
    }

    private void loadData(String type){
        String url;
        // Example: "好友列表" requests tudiList, while "唤醒好友" or any other string requests
        // logintudiList.
        if ("好友列表".equals(type)){
            url = String.format("http://books.example/api/customtask/tudiList?id=%s", userId);
        } else{
            url = String.format("http://books.example/api/customtask/logintudiList?id=%s", userId);
        }

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Failures are only logged; the list and the empty view keep their previous state.
                Log.i("info","MyFriendListURLError="+e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info","MyFriendListURL="+response);
                try {
                    // The list is cleared before parsing, so results from the previously selected
                    // tab never mix with the new ones. A non-200 or empty response leaves the list
                    // empty with tvEmpty shown.
                    friendBeanList.clear();
                    friendListAdapter.notifyDataSetChanged();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 200){
                        JSONArray jsonArray = jsonObject.optJSONArray("data");

                        if (jsonArray != null && jsonArray.length() > 0){
                            tvEmpty.setVisibility(View.GONE);
                            List<FriendBean> friendBeans = JSON.parseArray(jsonArray.toString(),FriendBean.class);
                            friendBeanList.addAll(friendBeans);
                            friendListAdapter.notifyDataSetChanged();
                        }else{
                            tvEmpty.setVisibility(View.VISIBLE);
                        }
                    }else{
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
