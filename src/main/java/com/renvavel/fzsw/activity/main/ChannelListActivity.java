/*
 * Shows one channel: a header image, title, subtitle and a list of items loaded by list id. Every
 * input comes from intent extras ("id", "name", "image", "subTitle") that the caller must set.
 * initView fills the header from those extras and sends one request. loadData appends the parsed
 * items to goodsList, which the adapter draws from, and onClick handles the back and share
 * buttons.
 */
package com.renvavel.fzsw.activity.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.adapter.GoodsListAdapter;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//频道列表
public class ChannelListActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView rvBannerSlider;
    private GoodsListAdapter listAdapter;
    /**
     * Shared with the adapter and only appended to, so notifyDataSetChanged is enough to show new
     * items.
     */
    private List<AppCommentItemBean> goodsList = new ArrayList<>();
    private ImageView imgChannelTitle;
    private TextView tvChannelTitleName;

    private String name;
    private String image;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list_layout);
        initView();
    }

    @Override
    protected void initView() {
        // The list id is used once, for the single request made at the end of initView.
        String listId = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        image = getIntent().getStringExtra("image");
        String subTitle = getIntent().getStringExtra("subTitle");

        ImageView imgTitleBack = (ImageView) findViewById(R.id.img_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView imgTitleSearch = (ImageView) findViewById(R.id.img_titleSearch);
        ImageView imgTitleShare = (ImageView)findViewById(R.id.img_titleShare);
        // Search is hidden on this screen; share stays visible and is handled in onClick.
        imgTitleSearch.setVisibility(View.GONE);
          // An empty or missing name leaves whatever title the layout defines.
          if (!StringUtils.isEmpty(name)){
              tvTitle.setText(name);
          }

        imgChannelTitle = (ImageView)findViewById(R.id.img_channelTitle);
        tvChannelTitleName = (TextView) findViewById(R.id.tv_channelTitleName);

        rvBannerSlider = (RecyclerView)findViewById(R.id.rv_banner_slider);
        // Turned off so the list does not take part in nested scrolling with a surrounding scroll
        // container.
        rvBannerSlider.setNestedScrollingEnabled(false);
        listAdapter = new GoodsListAdapter(ChannelListActivity.this,goodsList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setStackFromEnd(false);
        manager.setReverseLayout(false);
        rvBannerSlider.setLayoutManager(manager);
        rvBannerSlider.setAdapter(listAdapter);

        imgTitleBack.setOnClickListener(this);
        imgTitleShare.setOnClickListener(this);

        if (!StringUtils.isEmpty(subTitle)){
            tvChannelTitleName.setText(subTitle);
        }
        if (!StringUtils.isEmpty(image)){
            // The placeholder shows until the image loads; with no image extra the header keeps
            // its layout default.
            Glide.with(ChannelListActivity.this).load(image).placeholder(R.mipmap.icon_re_book_big_default).into(imgChannelTitle);
        }
        // A null id puts the text "null" into the listId parameter of the URL.
        loadData(listId);
    }

    @Override
    public void onClick(View v) {
        // Only the back and share ids are registered with this listener, so these two cases cover
        // every click it receives.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_titleShare:
                Utils.showShare(ChannelListActivity.this);
                break;
        }
    }

    private void loadData(String listId){
        OkHttpUtils
                .get()
                .url(String.format("http://api.books.example/api/listFont/resourceList?listId=%s",listId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // The full response body is written to the log at info level.
                            Log.i("info","ThemeList_URL="+response);
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("code") == 200){
                                JSONArray array = object.optJSONArray("data");
                                // When "data" is missing nothing is added and the adapter is not
                                // notified.
                                if (array != null){
                                    List<AppCommentItemBean> list = JSON.parseArray(array.toString(),AppCommentItemBean.class);
                                    if (list != null &&list.size()>0){
                                        goodsList.addAll(list);
                                    }
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored, leaving the header with an empty list.
                    @Override
                    public void onError(Call call, Exception exception, int id) {
                    }
                });
    }
}
