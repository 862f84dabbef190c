/*
 * Lists course videos waiting to download, with free storage and a count of active downloads.
 * initData merges the intent's "data" entries with the courses from
 * CourseDownDataManager.initCourseListByDownLoad, then drops any whose resource already has a
 * stored course. The same dataList is handed to the list adapter and to a progress receiver
 * registered for local action_progress broadcasts. The adapter reports back through handler:
 * message 103 removes an entry and hands the list to the receiver again.
 */
package com.renvavel.fzsw.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.adapter.CourseDownLoadAdapter;
import com.renvavel.fzsw.adapter.VideoListDownAdapter1;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.util.BookDownloadProgressReceiver;
import com.renvavel.fzsw.util.CourseDownDataManager;
import com.renvavel.fzsw.util.DownFileUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectVideoToDownloadActivity1 extends BaseActivity implements VideoListDownAdapter1.DownClickListener {
    private Context mContext;
    private Activity mActivity;
    private List<CataLogBean> dataList = new ArrayList<>();
    private ListView listView;
    private CourseDownLoadAdapter downLoadAdapter;
    private TextView idCachingFileSum;
    private String type;
    private BookDownloadProgressReceiver receiverDownLoad;
    private TextView tvPhoneSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_down);
        type = getIntent().getStringExtra("type");
        initView();
        initData();
    }

    @Override
    protected void initView() {
        // mContext and mActivity are set here because the adapter and receiver created below need
        // them, so initView must run before initData.
        mContext = this;
        mActivity = this;
        ImageView imgBack = findViewById(R.id.img_titleBack);
        TextView tvTitle = findViewById(R.id.tv_title);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle.setText("下载中");

        receiverDownLoad = new BookDownloadProgressReceiver(mContext);
        listView = findViewById(R.id.lv_downLoading);
        // handler is a field initialiser, so it already exists when onCreate calls initView and
        // can be passed to the adapter.
        downLoadAdapter = new CourseDownLoadAdapter(mActivity, dataList, handler);
        listView.setAdapter(downLoadAdapter);
        receiverDownLoad.setAdapter(listView, dataList);
        idCachingFileSum = findViewById(R.id.id_caching_file_sum);
        tvPhoneSize = findViewById(R.id.tv_phoneSize);
    }

    private void initData() {
        long systemAvailable = DownFileUtils.getSystemAvailable();
        // Example: if getSystemAvailable returns 12, the label reads 可用空间12G (available space
        // 12G). The letter G is appended as is.
        tvPhoneSize.setText("可用空间" + systemAvailable + "G");
        List<CataLogBean> cataLogBeans = (List<CataLogBean>) getIntent().getSerializableExtra("data");
        List<CataLogBean> beans = CourseDownDataManager.initCourseListByDownLoad(mContext);

        // Intent entries come first and stored entries after them. Null or empty sources are
        // skipped.
        if (cataLogBeans != null && cataLogBeans.size() > 0) {
            dataList.addAll(cataLogBeans);
        }

        if (beans != null && beans.size() > 0) {
            dataList.addAll(beans);
        }

        // Drop entries that are already stored as downloaded courses. This runs on the main thread,
        // where the list view reads the same list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int size = dataList.size();
                // Called from onCreate on the main thread, so runOnUiThread runs this at once.
                // Walking from the end means a removal only shifts entries already checked.
                // Example: with three entries, removing index 2 leaves indexes 0 and 1 in place.
                // An entry is dropped when getCourseBean for its resourceId returns a bean with a
                // non-empty id.
                for (int i = size - 1; i >= 0; i--) {
                    CataLogBean cataLogBean = dataList.get(i);
                    CataLogBean dataCataLog = CourseDownDataManager.getCourseBean(mActivity, cataLogBean.getResourceId());
                    String id = dataCataLog.getId();
                    if (!TextUtils.isEmpty(id)) {
                        dataList.remove(cataLogBean);
                    }
                }
                downLoadAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_progress");
        // Registered on each resume, so the receiver gets progress broadcasts for the list and
        // view it was given in initView.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiverDownLoad, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverDownLoad != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiverDownLoad);
            // Set to null after unregistering, so later 103 messages skip re-binding the receiver.
            receiverDownLoad = null;
        }
    }

    @Override
    public void addDownNum(int num) {
        // Callback from VideoListDownAdapter1.DownClickListener. For example, num 3 shows 正在缓冲(3).
        idCachingFileSum.setText("正在缓冲(" + num + ")");
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 103:
                    Log.i("info", "hhhhhhhhhhhhh");
                    // msg.obj carries a CataLogBean, which is removed from dataList by equality.
                    // The list is then passed to the receiver again, and returning false leaves
                    // the message to default handling.
                    CataLogBean cataLogBean = (CataLogBean) msg.obj;
                    dataList.remove(cataLogBean);
                    if (receiverDownLoad != null)
                        receiverDownLoad.setAdapter(listView, dataList);
                    break;
            }
            return false;
        }
    });
}
