/*
 * Shows a rewards screen with a daily sign-in area and task sections fetched from a server for the
 * cached user. initView reads the user id, binds the views and starts one sign-history request.
 * onResume refetches the task list on every resume and forwards onResume to whichever task
 * adapters already exist. Tapping the sign-in frame sends a sign request and then reloads the sign
 * history, which is what switches the label to "已签到". Task responses go to refreshTask, which
 * builds each titled section once inside mLlTaskContainer and later only swaps its data or hides
 * it.
 */
package com.renvavel.fzsw.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.adapter.TaskAdapter;
import com.renvavel.fzsw.adapter.TaskParentListAdapter;
import com.renvavel.fzsw.bean.SignHistoryBean;
import com.renvavel.fzsw.bean.TaskParentBean;
import com.renvavel.fzsw.bean.task.TaskTitleBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.UIUtils;
import com.renvavel.fzsw.views.MyGridView;
import com.renvavel.fzsw.views.SignView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:新任务系统
 */
public class TaskCenterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgTitleBack;
    private TextView tvTitle;
    private NestedScrollView nestScrollView;
    private FrameLayout flSignToday;
    private TextView tvSignDay;
    private MyGridView mgvSignWeek;
    private SignView signView;
    private RecyclerView rcTaskList;

    /**
     * Read once in initView and inserted through %s into all three request URLs, so it must be set
     * before any request is built.
     */
    private String userId;

    private TaskParentListAdapter taskParentListAdapter;
    /**
     * Backing list handed to TaskParentListAdapter when the adapter is created in initView.
     */
    private List<TaskParentBean> taskParentBeanList = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, TaskCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call there depends on
        // it.
        setContentView(R.layout.activity_taskcenter_layout);
        initView();
    }

    @Override
    protected void initView() {
        userId = new VipUserCache(this).getUserId();

        imgTitleBack = (ImageView) findViewById(R.id.img_titleBack);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        imgTitleBack.setOnClickListener(this);
        tvTitle.setText("福利中心");
        nestScrollView = (NestedScrollView) findViewById(R.id.nestScrollView);
        flSignToday = (FrameLayout) findViewById(R.id.fl_signToday);
        tvSignDay = (TextView) findViewById(R.id.tv_sign_day);
        mgvSignWeek = (MyGridView) findViewById(R.id.mgv_signWeek);
        signView = (SignView) findViewById(R.id.sv_sign_view);

        rcTaskList = (RecyclerView) findViewById(R.id.rc_taskList);
        taskParentListAdapter = new TaskParentListAdapter(this, taskParentBeanList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rcTaskList.setLayoutManager(linearLayoutManager);
        rcTaskList.setAdapter(taskParentListAdapter);

        flSignToday.setOnClickListener(this);
        // Assigned before any task request can start: loadTaskList runs from onResume, which
        // follows onCreate, so refreshTask always finds this container set.
        mLlTaskContainer = findViewById(R.id.ll_container);
        // Sign history loads once at creation; afterwards only a sign-in tap reloads it, through
        // signToday.
        loadSignList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume so the sections reflect task state after the user returns from
        // elsewhere; each adapter stays null until its section first has items, hence the null
        // checks.
        loadTaskList();
        if(mNormalTaskAdapter != null){
            mNormalTaskAdapter.onResume();
        }
        if(mAdvanceAdapter != null){
            mAdvanceAdapter.onResume();
        }
        if(mNewTaskAdapter != null){
            mNewTaskAdapter.onResume();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_titleBack:
                finish();
                break;
            case R.id.fl_signToday://签到
                // Signed state is read from the label text, which only loadSignList sets to "已签到";
                // any other text sends a sign request.
                if(!"已签到".equals(tvSignDay.getText().toString())){
                    signToday();
                }else{
                    UIUtils.toast(this,"已签到");
                }
                break;
        }
    }

    private void loadSignList(){
        // Network errors are ignored. On code 200 the record count drives the sign view, and each
        // addtime is compared with today's short date string. For example, three records with one
        // dated today give setCheckedDays(3) and switch the label.
        String signUrl = String.format("http://tasks.example/api/wallet/getSign?userId=%s",userId);
        OkHttpUtils.get().url(signUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info","GetSignListURL="+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if(code == 200){
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        String jsonArray = dataArray.toString();
                        List<SignHistoryBean> signList = JSON.parseArray(jsonArray,SignHistoryBean.class);
                        // A null or empty list leaves the sign view and the label untouched.
                        if(signList != null && signList.size()>0){
                            int count =signList.size();
                            signView.setCheckedDays(count);
                            boolean isSignToday = false;
                            for (int i=0;i<signList.size();i++){
                                String date = signList.get(i).getAddtime();
                                // Parsing and reformatting drops any time of day, so the equality
                                // check compares day-only text with the day-only value from
                                // getStringDateShort.
                                date = UIUtils.DateToString(UIUtils.StringToDate(date),"yyyy-MM-dd");
                                if(UIUtils.getStringDateShort().equals(date)){
                                    isSignToday = true;
                                }
                            }
                            // When no record matches today, the label and clickability keep
                            // whatever state they already had.
                            if(isSignToday){
                                tvSignDay.setText("已签到");
                                // Disabling clicks adds a second guard beside the label check in
                                // onClick.
                                flSignToday.setClickable(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void signToday(){
        // Sends the sign request as type=3. Any response, whatever its code, triggers
        // loadSignList, so the label follows the server's recorded history instead of assuming
        // success. Errors are only logged.
        String url = String.format("http://tasks.example/api/login/customtask?id=%s&type=3",userId);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("info","SignTaskURLError="+e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info","SignTaskURL="+response);
                loadSignList();
            }
        });
    }

    /**
     * Only a code-200 response reaches refreshTask. Other codes and network errors leave the
     * existing sections as they are.
     */
    private void loadTaskList() {
        String url = String.format("http://tasks.example/api/customtask/customtaskList?userId=%s", userId);
        Log.i("info","CustomTaskListURL="+url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info","CustomTaskListURLResponse="+response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        String jsonArray = dataArray.toString();
                        List<TaskTitleBean> taskTitle = JSON.parseArray(jsonArray, TaskTitleBean.class);
                        refreshTask(taskTitle);//刷新任务列表
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Moves the outer NestedScrollView back to its origin, which holds both the sign area and the
     * task sections.
     */
    public void scrollToTop() {
        nestScrollView.scrollTo(0, 0);
    }

    /**
     * Each section is a view and adapter pair. Both stay null until a response first carries items
     * for that title, then are reused for later responses.
     */
    private TaskAdapter mNewTaskAdapter;
    private View mNewTaskView;

    private TaskAdapter mNormalTaskAdapter;
    private View mNormalTaskView;

    private TaskAdapter mAdvanceAdapter;
    private View mAdvanceView;

    private LinearLayout mLlTaskContainer;

    /**
     * Each bean gets addAllSubItem first, then is matched against three fixed titles; beans with
     * any other title are skipped. A section's first non-empty list inflates it and appends it to
     * the container, so sections appear in the order they first arrive. Later non-empty lists only
     * replace data, and empty ones clear and hide an existing section. Example: a first response
     * with two new-user items and zero daily items adds only the new-user section and leaves the
     * daily pair null.
     */
    private void refreshTask(List<TaskTitleBean> taskTitle) {
        if(null != taskTitle){
            for (TaskTitleBean bean: taskTitle){
                bean.addAllSubItem();
                if ("新手任务".equals(bean.getTitle())) {
                    if(null != bean.getList() && bean.getList().size() > 0){
                        if(null == mNewTaskView){
                            // Inflated with attachToRoot false so the container's layout params
                            // apply, while the explicit addView below controls when the view joins
                            // the container.
                            mNewTaskView = LayoutInflater.from(mContext).inflate(R.layout.layout_task_item, mLlTaskContainer, false);
                            ImageView iv_task_icon = mNewTaskView.findViewById(R.id.iv_task_icon);
                            TextView tv_task_desc = mNewTaskView.findViewById(R.id.tv_task_desc);
                            tv_task_desc.setText("新手任务");
                            iv_task_icon.setImageResource(R.drawable.icon_new_task);
                            RecyclerView rv_new = mNewTaskView.findViewById(R.id.rv_new_task);
                            // Turning off vertical scrolling lets the outer NestedScrollView
                            // scroll the whole page instead of this inner list scrolling on its
                            // own.
                            rv_new.setLayoutManager(new LinearLayoutManager(mContext) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            });
                            // Created with no data and filled right away by replaceData, the same
                            // call used on later refreshes.
                            mNewTaskAdapter = new TaskAdapter(mActivity, null);
                            rv_new.setAdapter(mNewTaskAdapter);
                            mNewTaskAdapter.replaceData(bean.getList());
                            mLlTaskContainer.addView(mNewTaskView);
                        }else {
                            mNewTaskAdapter.replaceData(bean.getList());
                        }
                    }else {
                        // A null view means this section was never shown, so there is nothing to
                        // clear or hide.
                        if(null != mNewTaskView){
                            mNewTaskAdapter.replaceData(null);
                            mNewTaskView.setVisibility(View.GONE);
                        }
                    }
                }
                // Same build-once, update-or-hide pattern as above, with the daily-task icon and
                // label.
                if ("日常任务".equals(bean.getTitle())) {
                    if(null != bean.getList() && bean.getList().size() > 0){
                        if(null == mNormalTaskView){
                            mNormalTaskView = LayoutInflater.from(mContext).inflate(R.layout.layout_task_item, mLlTaskContainer, false);
                            ImageView iv_task_icon = mNormalTaskView.findViewById(R.id.iv_task_icon);
                            TextView tv_task_desc = mNormalTaskView.findViewById(R.id.tv_task_desc);
                            tv_task_desc.setText("日常任务");
                            iv_task_icon.setImageResource(R.drawable.icon_normal_task);
                            // Each section finds rv_new_task inside its own inflated copy of
                            // layout_task_item, so the shared id causes no clash between sections.
                            RecyclerView rv_normal = mNormalTaskView.findViewById(R.id.rv_new_task);
                            rv_normal.setLayoutManager(new LinearLayoutManager(mContext) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            });
                            mNormalTaskAdapter = new TaskAdapter(mActivity, null);
                            rv_normal.setAdapter(mNormalTaskAdapter);
                            mNormalTaskAdapter.replaceData(bean.getList());
                            mLlTaskContainer.addView(mNormalTaskView);
                        }else{
                            mNormalTaskAdapter.replaceData(bean.getList());
                        }
                    }else {
                        if(null != mNormalTaskView){
                            mNormalTaskAdapter.replaceData(null);
                            mNormalTaskView.setVisibility(View.GONE);
                        }
                    }
                }
                // Same pattern again for the third title, with its own icon, label and adapter
                // pair.
                if ("高佣任务".equals(bean.getTitle())) {
                    if(null != bean.getList() && bean.getList().size() > 0){
                        if(null == mAdvanceView){
                            mAdvanceView = LayoutInflater.from(mContext).inflate(R.layout.layout_task_item, mLlTaskContainer, false);
                            ImageView iv_task_icon = mAdvanceView.findViewById(R.id.iv_task_icon);
                            TextView tv_task_desc = mAdvanceView.findViewById(R.id.tv_task_desc);
                            tv_task_desc.setText("高佣任务");
                            iv_task_icon.setImageResource(R.drawable.icon_advance_task);
                            RecyclerView rv_advance = mAdvanceView.findViewById(R.id.rv_new_task);
                            rv_advance.setLayoutManager(new LinearLayoutManager(mContext) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            });
                            mAdvanceAdapter = new TaskAdapter(mActivity, null);
                            rv_advance.setAdapter(mAdvanceAdapter);
                            mAdvanceAdapter.replaceData(bean.getList());
                            mLlTaskContainer.addView(mAdvanceView);
                        }else {
                            mAdvanceAdapter.replaceData(bean.getList());
                        }
                    }else {
                        // Hides the section only when it exists; its adapter's data is cleared
                        // first.
                        if(null != mAdvanceView){
                            mAdvanceAdapter.replaceData(null);
                            mAdvanceView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
}
