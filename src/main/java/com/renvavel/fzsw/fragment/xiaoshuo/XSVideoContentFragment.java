/*
 * Shows the detail screen for one video item identified by bookId: a title, a description, a
 * horizontal episode list and a horizontal related-videos list. initView sets up two
 * RecyclerViews, each bound to its own field list, and then fires two independent GET requests.
 * Their callbacks parse the JSON, refill the lists in place, notify the adapters and set the text
 * views. The two requests touch disjoint state, so they can complete in either order.
 */
package com.renvavel.fzsw.fragment.xiaoshuo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.adapter.CataLogHorListAdapter;
import com.renvavel.fzsw.adapter.XSRelativeVideoListAdapter;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.utils.SystemUtils;
import com.renvavel.middleware.mvp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSVideoContentFragment extends BaseFragment {

    private RecyclerView rcVideoRelative;
    private XSRelativeVideoListAdapter listAdapter;

    private Context mContext;
    /**
     * Read from the "bookId" argument; if it is absent, String.format writes the text "null" into
     * both request URLs.
     */
    private String bookId;
    //相关推荐
    private TextView tvRelativeRec;
    //视频介绍
    private TextView tvVideoDes;
    private RecyclerView rc_xuanji;
    //章节(目录)列表
    private CataLogHorListAdapter cataLogHorListAdapter;
    /**
     * Shared with cataLogHorListAdapter and mutated in place, so a notify call is enough to redraw
     * it.
     */
    private List<CataLogBean> cataLogBeans = new ArrayList<>();
    //相关视频列表
    private List<AppCommentItemBean> relativeList = new ArrayList<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sx_video_content_layout, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bookId = bundle.getString("bookId");
        }
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        tvRelativeRec = (TextView) view.findViewById(R.id.tv_relativeRec);
        tvVideoDes = (TextView) view.findViewById(R.id.tv_videoDes);
        //目录布局
        LinearLayoutManager cataLinearLayoutManager = new LinearLayoutManager(getContext());
        cataLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rc_xuanji = (RecyclerView) view.findViewById(R.id.rc_xuanji);
        rc_xuanji.setLayoutManager(cataLinearLayoutManager);
        cataLogHorListAdapter = new CataLogHorListAdapter(getContext(), cataLogBeans);
        rc_xuanji.setAdapter(cataLogHorListAdapter);
        //相关视频布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.rcVideoRelative = (RecyclerView) view.findViewById(R.id.rc_videoRelative);
        rcVideoRelative.setLayoutManager(linearLayoutManager);
        listAdapter = new XSRelativeVideoListAdapter(getContext(), relativeList);
        // After both lists are wired, the detail request and the episode request are started, so
        // their callbacks always find the adapters ready.
        rcVideoRelative.setAdapter(listAdapter);
        //数据请求
        loadData();
        //请求目录列表
        loadDataCataList();
    }

    /**
     * @des  请求视频详情
     */
    private void loadData() {
        // The device identifier is sent as macId together with bookId.
        String macId = SystemUtils.getIMEI(mContext);
        String RecourceDetail_URL = String.format("http://reader-api.example/api/listFont/bookDetail?bookId=%s&macId=%s", bookId, macId);
        OkHttpUtils.get().url(RecourceDetail_URL).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("info", "error=" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info", "RecourceDetail_URL2=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt returns 0 when "code" is missing, so a response without a code fails
                    // the 200 check and changes nothing.
                    int code = jsonObject.optInt("code");
                    // optJSONObject gives null when "data" is absent or is not an object, which
                    // also skips all updates.
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (code == 200 && dataObject != null) {
                        String data = dataObject.toString();
                        GoodsBean goodsBean = JSON.parseObject(data, GoodsBean.class);
                        if (goodsBean != null) {
                            String fileUrl = goodsBean.getFileUrl();
                            String summary = goodsBean.getSummary();
                            String bookTitle = goodsBean.getName();
                            //相关视频
                            List<AppCommentItemBean> itemBeans = goodsBean.getRelatedList();
                            // The related list is replaced only when the response has at least one
                            // item, so an empty or missing list keeps the previous entries.
                            if (itemBeans != null && itemBeans.size() > 0) {
                                relativeList.clear();
                                relativeList.addAll(itemBeans);
                                listAdapter.notifyDataSetChanged();
                            }
                            //相关推荐
                            if (!TextUtils.isEmpty(bookTitle)) {
                                // Texts are set only when non-empty, so otherwise the layout's
                                // existing text stays.
                                tvRelativeRec.setText(bookTitle);
                            }
                            //视频简介
                            if (!TextUtils.isEmpty(summary)) {
                                tvVideoDes.setText(summary);
                            }

                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and every view keeps its earlier state.
                    e.printStackTrace();
                }
            }
        });

    }
    private void loadDataCataList() {
        // Requests the first page of directory entries, asking for offset 0 and a page size of 20,
        // with type "0".
        String url = String.format("http://reader-api.example/api/listFont/bookDirectories?bookId=%s&type=%s&start=0&pageSize=20", bookId,"0");
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // On a 200 response the old entries are dropped first, so the new page
                        // replaces them rather than accumulating.
                        cataLogBeans.clear();
                        JSONArray dataList = jsonObject.optJSONArray("data");
                        if (dataList != null) {
                            List<CataLogBean> books = JSON.parseArray(dataList.toString(), CataLogBean.class);
                            if (books != null && books.size() > 0) {
                                cataLogBeans.addAll(books);
                            }
                            // The adapter is notified even when the parsed list is empty, so a
                            // cleared list is redrawn as empty.
                            cataLogHorListAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, and the episode list keeps whatever it showed before.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

        });
    }
}
