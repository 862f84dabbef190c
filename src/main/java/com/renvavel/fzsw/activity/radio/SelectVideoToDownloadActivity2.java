/*
 * Lets the user pick radio catalog entries for batch download. initData loads entries in pages
 * bounded by pageStart and pageEnd. Pull-to-refresh resets that window and reloads, while stopping
 * a scroll on the last row moves the window forward by twenty after a one-second delay and appends
 * the next page. Taps in CourseSelectAdapter flip each entry's selected flag and add it to or
 * remove it from selectedList. The download button passes that list and radioId to the download
 * screen. Entries already fully downloaded are shown in grey.
 */
package com.renvavel.fzsw.activity.radio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.activity.video.SelectVideoToDownloadActivity1;
import com.renvavel.fzsw.adapter.VideoListDownAdapter1;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.recycleview.MyItemDecoration;
import com.renvavel.fzsw.recycleview.OnRefreshListener;
import com.renvavel.fzsw.recycleview.SwipeToLoadLayout;
import com.renvavel.fzsw.util.CourseDownDataManager;
import com.renvavel.fzsw.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电台目录的批量下载选择页面
 */
public class SelectVideoToDownloadActivity2 extends BaseActivity implements VideoListDownAdapter1.DownClickListener, OnRefreshListener, View.OnClickListener {

    private RecyclerView rvBatchDownload;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView swipeTarget;
    private Activity mActivity;
    private Context mContext;
    private CourseSelectAdapter courseSelectAdapter;
    private String type;
    /**
     * Adapter position of the last visible row; it is updated on every scroll and read when
     * scrolling stops to detect the bottom of the list.
     */
    private int lastVisibleItem;

    /**
     * Shared by reference with CourseSelectAdapter; initData clears or appends to it in place.
     */
    private List<CataLogBean> dataList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private TextView tvSelectionSum;
    private TextView tvDownLoadNow;
    private TextView tvSelectAll;
    /**
     * pageStart and pageEnd bound the window; start is pageStart and pageSize is the window's
     * length. After the first load at the bottom they become 20 and 40, so the request is
     * start=20&pageSize=20.
     */
    private int pageStart = 0;
    /**
     * Every assignment keeps pageEnd exactly 20 above pageStart: both start at 0 and 20, onRefresh
     * resets them to 0 and 20, and each advance adds 20 to both.
     */
    private int pageEnd = 20;
    /**
     * Serves both as the bookId in each page request and as an extra forwarded to the download
     * screen.
     */
    private String radioId ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_select);
        type = getIntent().getStringExtra("type");
        radioId = getIntent().getStringExtra("radioId");
        // initView has to come first so that swipeToLoadLayout and courseSelectAdapter exist
        // before the response callback touches them.
        initView();
        initData();
    }


    @Override
    protected void initView() {

        // These are set before the adapter below is built from mContext.
        mContext = this;
        mActivity = this;

        ImageView titleBack = (ImageView) findViewById(R.id.img_titleBack);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        titleBack.setOnClickListener(this);

        tvDownLoadNow = (TextView) findViewById(R.id.tv_downLoadNow);
        tvSelectAll = (TextView) findViewById(R.id.tv_selectAll);
        tvDownLoadNow.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);

        tv_title.setText("批量下载");

        tvSelectionSum = (TextView) findViewById(R.id.tvSelectionSum);

        rvBatchDownload = (RecyclerView) findViewById(R.id.rvBatchDownload);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeTarget = (RecyclerView) findViewById(R.id.swipe_target);

        // 设置RecyclerView的属性
        linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setStackFromEnd(false); //列表是否从底部开始展示，默认false
        linearLayoutManager.setReverseLayout(false); //列表是否翻转
        swipeTarget.setLayoutManager(linearLayoutManager);

        swipeTarget.addItemDecoration(new MyItemDecoration());
        // The adapter holds dataList itself, so later appends only need a notify.
        courseSelectAdapter = new CourseSelectAdapter(mContext, dataList);
        swipeTarget.setAdapter(courseSelectAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        // Posting the call defers it until the layout is attached, so the indicator starts hidden;
        // the first load comes from onCreate, not from the refresh listener.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(false);
            }
        });

        // 滑到底部并停止后，延时加载下一页
        swipeTarget.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Bottom test: with 20 rows, a last visible position of 19 gives 19 + 1 == 20, so
                // the next page is scheduled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == courseSelectAdapter.getItemCount()) {

                    // Each qualifying stop schedules its own runnable, and the window moves when
                    // the runnable runs, one second later, not when it is scheduled.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // For example, the window 0..20 becomes 20..40, and the request then
                            // asks for start=20.
                            pageStart = pageEnd;
                            pageEnd = pageStart + 20;

                            initData();
                        }
                    }, 1000);

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

    }

    @Override
    public void onRefresh() {

        // Starting again at zero makes the response handler clear dataList before adding rows and
        // rewrite the total-count label.
        pageStart = 0;
        pageEnd = 20;

        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_titleBack:
                finish();
                break;
            case R.id.tv_downLoadNow:
                // Nothing happens while no entry is selected; unlike the playlist screen's
                // download row, this screen stays open after launching the download screen.
                if (selectedList != null && selectedList.size() > 0) {
                    Intent intent = new Intent(SelectVideoToDownloadActivity2.this, SelectVideoToDownloadActivity1.class);
                    intent.putExtra("data", selectedList);
                    intent.putExtra("radioId", radioId);
                    intent.putExtra("type", "radio");
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Required by VideoListDownAdapter1.DownClickListener; it does nothing here.
     */
    @Override
    public void addDownNum(int position) {}

    /********************************** 已选中的条目 ********************************/
    private ArrayList<CataLogBean> selectedList = new ArrayList<>();

    public class CourseSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<CataLogBean> datas;
        private Context mContext;

        public CourseSelectAdapter(Context mContext, List<CataLogBean> datas) {
            this.mContext = mContext;
            this.datas = datas;
        }

        /**
         * After this call the adapter reads the given list instead of dataList, so initData's
         * later changes to dataList no longer reach it.
         */
        public void setData(List<CataLogBean> datas) {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_name;
            public TextView tv_size;
            public TextView tv_orderNum;
            private ImageView img_check;
            private LinearLayout ll_courseSelectDown;

            public ViewHolder(View view) {
                super(view);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_size = (TextView) view.findViewById(R.id.tv_size);
                tv_orderNum = (TextView) view.findViewById(R.id.tv_orderNum);
                img_check = (ImageView) view.findViewById(R.id.img_check);
                ll_courseSelectDown = (LinearLayout) view.findViewById(R.id.ll_courseSelectDown);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_select_layout, parent, false);
            ViewHolder holder = new ViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            final CataLogBean courseBean = datas.get(position);

            int courseOrderNumber = courseBean.getOrderNumber();
            String resourceId = courseBean.getResourceId();

            if (!StringUtils.isEmpty(courseBean.getResourceName())) {
                holder.tv_name.setText(courseBean.getResourceName());
            }

            holder.tv_orderNum.setText(String.valueOf(courseOrderNumber));
            // The check image follows the bean's own flag, so a recycled holder shows the right
            // state for its current row.
            holder.img_check.setSelected(courseBean.isSelected());
            holder.ll_courseSelectDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image is flipped from the old flag, then the flag is flipped, all rows
                    // are rebound, and finally selectedList is updated from the new flag value.
                    holder.img_check.setSelected(!courseBean.isSelected());

                    courseBean.setSelected(!courseBean.isSelected());
                    notifyDataSetChanged();

                    if (courseBean.isSelected()) {
                        selectedList.add(courseBean);
                    } else {
                        selectedList.remove(courseBean);
                    }
                }
            });

            // For fully downloaded entries the check image is made non-clickable and the name and
            // number turn grey.
            if (isDownLoad(resourceId)) {
                holder.img_check.setClickable(false);
                holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                holder.tv_orderNum.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            }

        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * 是否已经下载
         */
        private boolean isDownLoad(String courseId) {

            // Asks CourseDownDataManager whether a complete download exists for this resource id.
            return CourseDownDataManager.getExistComplete(mContext, courseId);
        }

    }


    /*-------------------------------------------------Http Function------------------------------------------------*/

    /**
     * 获取电台目录列表
     */
    private void initData() {
        // The type value is fixed at "0", start is pageStart, and pageSize is the width of the
        // window.
        String url = String.format("http://catalog.example/api/listFont/bookDirectories?bookId=%s&type=%s&start=%s&pageSize=%s",radioId,"0",""+pageStart,""+(pageEnd - pageStart));
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only stops the indicator; a window that has already
                        // moved forward stays there.
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("info","RadioDirect_URL="+response);
                        swipeToLoadLayout.setRefreshing(false);

                        try {
                            JSONObject obj = new JSONObject(response);
                            int code = obj.optInt("code");
                            if (code == 200) {
                                // Total entry count from the server; it is shown only when the
                                // first window loads.
                                int count = obj.optInt("count");
                                // The first window replaces the list; later windows are appended.
                                if (pageStart == 0)
                                    dataList.clear();
                                // With pageStart above zero, the rows are appended after those
                                // already loaded.
                                JSONArray jsonArray = obj.optJSONArray("data");
                                if (jsonArray != null) {
                                    List<CataLogBean> catalogs = JSON.parseArray(jsonArray.toString(), CataLogBean.class);
                                    if (catalogs != null && catalogs.size() > 0) {
                                        dataList.addAll(catalogs);
                                    }
                                }
                                // The adapter is notified on every 200 reply, even when no rows
                                // were added.
                                courseSelectAdapter.notifyDataSetChanged();
                                if (pageStart == 0)
                                    tvSelectionSum.setText("共" + count + "集");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_progress");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
