/*
 * Shows a radio item's catalog as a tappable list, filled either from a list passed in the
 * launching intent or, when none arrives, from the first twenty directory entries fetched from the
 * catalog endpoint. onCreate reads the parentId, title and cataList extras and builds the views
 * through initView2. It then fills courseBeanList directly or through initPlayer's asynchronous
 * response. The adapter, the row handler and the download handler all read that same list. Tapping
 * a row returns its position to the caller and closes the screen; the download row hands the whole
 * list to the download-selection screen and closes.
 */
package com.renvavel.fzsw.activity.radio;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.activity.video.SelectVideoToDownloadActivity1;
import com.renvavel.fzsw.adapter.CataLogListAdapter;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.AppUtils;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.middleware.util.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioPlayListActivity extends BaseActivity {

    /**
     * Used only as the bookId query value in initPlayer.
     */
    private String parentId;

    private String title;

    /**
     * The adapter is given this same instance, so clearing or adding in place and then calling
     * notifyDataSetChanged is enough to refresh the view.
     */
    private ArrayList<CataLogBean> courseBeanList = new ArrayList<>();

    private LinearLayout rootEmptyLayout;

    private CataLogListAdapter selectionsAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_radio_playlist_layout);
        parentId = getIntent().getStringExtra("parentId");
        title = getIntent().getStringExtra("title");
        ArrayList<CataLogBean> cataList = (ArrayList<CataLogBean>) getIntent().getSerializableExtra("cataList");
        // Must run before the list is filled, because it creates selectionsAdapter, which the
        // branch below and the network callback both notify.
        initView2();
        if (cataList != null && cataList.size()>0) {
            courseBeanList.clear();
            courseBeanList.addAll(cataList);
            selectionsAdapter.notifyDataSetChanged();
        }else{
            // Reached when the extra is null or empty; the request is asynchronous, so the list
            // stays empty and the empty view shows until a response arrives.
            initPlayer();
        }
        initView();
    }

    @Override
    protected void initView() {

    }

    /**
     * 创建播放列表对话框
     */
    private void initView2() {
        ImageView backImg = (ImageView) findViewById(R.id.btn_multimedia_back);
        TextView txtTitle = (TextView) findViewById(R.id.tv_multimedia_title);
        RelativeLayout downLoadRly = (RelativeLayout) findViewById(R.id.rl_courseDownLoad);
        downLoadRly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (courseBeanList != null && courseBeanList.size() > 0) {
                    Intent intent = new Intent(mActivity, SelectVideoToDownloadActivity1.class);
                    // The list travels as a Serializable ArrayList extra; finishing here means
                    // leaving the download screen does not come back to this list.
                    intent.putExtra("data", courseBeanList);
                    intent.putExtra("type", "radio");
                    startActivity(intent);
                    finish();
                } else {
                    AppUtils.showToast(mContext, "数据出错");
                }
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }

        ListView playListView = (ListView) findViewById(R.id.listViewChildSelection);
        rootEmptyLayout = (LinearLayout) findViewById(R.id.root_empty_layout);
        selectionsAdapter = new CataLogListAdapter(mContext, courseBeanList);
        playListView.setAdapter(selectionsAdapter);
        playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectVideo(courseBeanList.get(position), position);
            }
        });
        // The ListView shows rootEmptyLayout whenever the adapter has zero rows, such as while the
        // fetch is pending or after it fails.
        playListView.setEmptyView(rootEmptyLayout);
    }

    /**
     * 加载目录列表
     */
    private void initPlayer() {

        // The paging values are fixed at start=0 and pageSize=20, so at most the first twenty
        // entries are requested; a null parentId formats as the text null.
        String url = String.format("http://catalog.example/api/listFont/bookDirectories?bookId=%s&type=%s&start=0&pageSize=20",parentId,"0");
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The dialog is shown before the request, and both onError and onResponse
                        // dismiss it.
                        LoadingDialog.isLoading(mContext);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadingDialog.finishLoading();

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        LoadingDialog.finishLoading();
                        if (!StringUtils.isEmpty(response)) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // optInt yields 0 when code is missing, so such a response is
                                // treated like any non-200 reply and leaves the list untouched.
                                int code = obj.optInt("code");
                                if (code == 200) {
                                    courseBeanList.clear();
                                    JSONArray array = obj.optJSONArray("data");
                                    if (array != null) {
                                        List<CataLogBean> classList = JSON.parseArray(array.toString(), CataLogBean.class);
                                        if (classList!=null&&classList.size()>0){
                                            courseBeanList.addAll(classList);
                                        }
                                        selectionsAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed body is only logged; the list keeps whatever it held
                                // before.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 标记选中的条目，并把其位置返回给播放页面
     */
    private void selectVideo(CataLogBean videoBean, int position) {
        // Exactly one row ends with status "0" and every other row gets "1"; for example, tapping
        // position 1 of three rows gives "1","0","1".
        int size = courseBeanList.size();
        for (int i = 0; i < size; i++) {
            if (i == position) {
                courseBeanList.get(position).setCoursePlayStatus("0");
            } else {
                courseBeanList.get(i).setCoursePlayStatus("1");
            }
        }
        selectionsAdapter.notifyDataSetChanged();

        // Only the index goes back, under "courseBeanP" with result code 121, so the caller has to
        // read it against a list in the same order as this one.
        Intent intent = new Intent(this, RadioPlayActivity.class);
        intent.putExtra("courseBeanP", position);
        setResult(121, intent);
        finish();
    }

}
