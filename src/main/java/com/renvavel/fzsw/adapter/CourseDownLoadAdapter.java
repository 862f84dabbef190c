/*
 * Shows course items in a list with per-item download controls. Each row's status text, progress
 * bar and start/pause icon follow the item's video state, and an edit mode swaps the controls for
 * a selection check box. getView binds each CataLogBean and keeps per-resourceId references to its
 * widgets. It also wires the taps: delete, pause or resume, start a new download, and select or
 * deselect; each of these updates the database through the data managers and tells the owning
 * screen through the handler. Downloads run as Intents sent to DownloadService, with the bean
 * under "fileInfo".
 */
package com.renvavel.fzsw.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.util.AppUtils;
import com.renvavel.fzsw.util.CourseDownDataManager;
import com.renvavel.fzsw.util.DownloadService;
import com.renvavel.fzsw.util.NetUtils;
import com.renvavel.fzsw.util.PreferencesUtil;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.Utils;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

/***
 * 课程下载
 * ***/
public class CourseDownLoadAdapter extends BaseAdapter {

    /**
     * Used both as the Context for inflating, Glide, database and service calls, and as the
     * Activity that starts DownloadService.
     */
    private Activity mContext;
    /**
     * The caller's list is kept by reference, not copied; deleting a row removes the bean from
     * this same list.
     */
    private List<CataLogBean> datas;
    /**
     * Progress bars of bound rows, keyed by resourceId. The view from the latest bind of that id
     * replaces any earlier one.
     */
    private HashMap<String, ProgressBar> pbList = new HashMap<>();
    /**
     * Start/pause icon views of bound rows, keyed by resourceId the same way as pbList.
     */
    private HashMap<String, ImageView> imgActionList = new HashMap<>();
    /**
     * Percentage text views of bound rows, keyed by resourceId.
     */
    private HashMap<String, TextView> tvProList = new HashMap<>();
    /**
     * Every bound row view keyed by resourceId; unlike the widget maps, it is filled even when the
     * id is empty or null.
     */
    private HashMap<String, View> viewMap = new HashMap<>();
    /**
     * When true, each row shows its check box and hides its download controls; when false, the
     * reverse.
     */
    private boolean isEdit = false;
    /**
     * Receives what 101 when a row is checked, 102 when it is unchecked and 103 after a row is
     * deleted, each with the CataLogBean as obj; it must not be null.
     */
    private Handler mHandler;


    /**
     * Toggles edit mode and rebinds every visible row so the check box and controller visibility
     * switch.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference and rebinds; the new list must not be null, since getCount reads
     * its size.
     */
    public void setData(List<CataLogBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * The handler is required: the delete and check box taps send messages to it without a null
     * check.
     */
    public CourseDownLoadAdapter(Activity context, List<CataLogBean> lists, Handler handler) {
        this.mContext = context;
        this.datas = lists;
        this.mHandler = handler;
    }


    @Override
    public int getCount() {
        // Fails if datas is null.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift after a row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        // A new row view is inflated only when there is none to reuse; otherwise the holder stored
        // in the view's tag is reused.
        if (view == null) {
            holder = new ViewHolder();
            //下载的item
            view = LayoutInflater.from(mContext).inflate(R.layout.item_cache_management_caching1, null);
            holder.rl_check_box = (RelativeLayout) view.findViewById(R.id.rl_check_box);
            holder.img_check = (ImageView) view.findViewById(R.id.img_check);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name1);
            holder.tv_size = (TextView) view.findViewById(R.id.tv_size1);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            holder.pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
            holder.tv_study_progress = (TextView) view.findViewById(R.id.tv_study_progress);
            holder.rl_controller_box = (RelativeLayout) view.findViewById(R.id.rl_controller_box);
            holder.iv_controller = (ImageView) view.findViewById(R.id.iv_controller);
            holder.ll_downLoad = (LinearLayout) view.findViewById(R.id.ll_downLoad);
            holder.img_cover = (ImageView) view.findViewById(R.id.img_cover);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Runs on every bind, so a recycled view always gets the visibility of the current mode.
        if (isEdit) {
            holder.rl_check_box.setVisibility(View.VISIBLE);
            holder.rl_controller_box.setVisibility(View.GONE);
        } else {
            holder.rl_check_box.setVisibility(View.GONE);
            holder.rl_controller_box.setVisibility(View.VISIBLE);
        }

        // Rows are rebound each time the list scrolls or notifyDataSetChanged runs, so everything
        // below must reset widget state from the bean.
        final CataLogBean courseBean = datas.get(position);
        final String resourceId = courseBean.getResourceId();
        double videoDownProgress = courseBean.getVideoDownProgress();
        boolean isSelected = courseBean.isSelected();
        String resourceCover = courseBean.getResourceCover();
        int videoState = courseBean.getVideoState();

        Glide.with(mContext).load(resourceCover).placeholder(R.drawable.bg_def_audio).into(holder.img_cover);
//        0:正在下载 1：下载结束 -1：未下载 -2： 暂停下载
        if (videoState == -2) {
            //暂停下载
            holder.tv_status.setText("暂停");
            // Paused rows show the start icon, so a tap resumes the download.
            holder.iv_controller.setImageResource(R.drawable.cache_start);
            holder.tv_study_progress.setVisibility(View.VISIBLE);
            holder.pb_progress.setVisibility(View.VISIBLE);
        } else if (videoState == CataLogBean.DOWNLOADING) {
            //正在下载
            holder.tv_status.setText("正在下载");
            holder.iv_controller.setImageResource(R.drawable.cache_pause);
            holder.tv_study_progress.setVisibility(View.VISIBLE);
            holder.pb_progress.setVisibility(View.VISIBLE);
            // Each bind of a downloading row calls goDown, which writes the state, sends the
            // progress broadcast and sends ACTION_START to the service again.
            goDown(courseBean);
        } else if (videoState == CataLogBean.DOWNLOAD_SUCCESS) {
            //下载完成了
            holder.tv_status.setText("下载完成");
            holder.pb_progress.setVisibility(View.GONE);
            holder.tv_study_progress.setVisibility(View.GONE);
            // Finished rows hide the controller box. In non-edit mode, the earlier visibility step
            // shows it again on the next bind, so a recycled view does not keep it hidden.
            holder.rl_controller_box.setVisibility(View.GONE);
        } else {
            //显示待下载
            holder.tv_status.setText("未缓存");
            // Any other state, including -1 (not downloaded), is shown as not cached with the
            // start icon.
            holder.iv_controller.setImageResource(R.drawable.cache_start);
            holder.tv_study_progress.setVisibility(View.VISIBLE);
            holder.pb_progress.setVisibility(View.VISIBLE);
        }

        // Widgets are registered and progress filled only for a non-empty id. For example, a
        // progress of 45.7 sets the bar to 45, because the cast truncates, and the text to
        // "45.7%".
        if (!StringUtils.isEmpty(resourceId)) {
            pbList.put(resourceId, holder.pb_progress);
            imgActionList.put(resourceId, holder.iv_controller);
            tvProList.put(resourceId, holder.tv_study_progress);
            holder.pb_progress.setProgress((int) videoDownProgress);
            holder.tv_study_progress.setText(videoDownProgress + "%");
        }
        // An empty name leaves whatever text a recycled view already had.
        if (!StringUtils.isEmpty(courseBean.getResourceName())) {
            holder.tv_name.setText(courseBean.getResourceName());
        }

        // The listeners below capture this holder. When the view is recycled, the next bind
        // installs new listeners on it.
        final ViewHolder finalHolder = holder;
        holder.rl_controller_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the course from the database, removes it from the shared list and
                // refreshes before telling the handler, so the screen receives 103 after the row
                // is gone.
                CourseDownDataManager.deleteCourse(mContext, courseBean);
                datas.remove(courseBean);
                notifyDataSetChanged();
                Message msg = new Message();
                msg.what = 103;
                msg.obj = courseBean;
                mHandler.sendMessage(msg);
            }
        });

        holder.ll_downLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An existing record whose state is not NO_CACHE is toggled between
                    // downloading and paused. Any other state, such as finished, does nothing on
                    // this path, and everything else starts a fresh download.
                    if (CourseDownDataManager.getExist(mContext, courseBean.getResourceId()) && courseBean.getVideoState() != CataLogBean.NO_CACHE) {
                        if (courseBean.getVideoState() == CataLogBean.DOWNLOADING) {
                            //正在下载，改为暂停
                            courseBean.setVideoState(-2);
                            // The pause goes to the database first, then the service is asked to
                            // stop that bean's download.
                            CourseDownDataManager.upDateVideoState(mContext, courseBean.getResourceId(), -2);
                            finalHolder.iv_controller.setImageResource(R.drawable.cache_start);
                            finalHolder.tv_status.setText("暂停");
                            //停止下载Service
                            Intent intent = new Intent(mContext, DownloadService.class);
                            intent.setAction(DownloadService.ACTION_STOP);
                            intent.putExtra("fileInfo", courseBean);
                            mContext.startService(intent);
                        } else if (courseBean.getVideoState() == -2) {
                            // A download may proceed only on Wi-Fi, or on 4G when the ALLOW_4G
                            // preference is true. For example, no Wi-Fi with 4G and the preference
                            // false shows the toast and leaves the state as paused.
                            boolean isPing = PreferencesUtil.getPrefBoolean(mContext,
                                    AppConfig.ALLOW_4G, false);
                            boolean is4gConnect = NetUtils.is4GConnected(mContext);
                            if (!NetUtils.isWifiConnected(mContext)
                                    && !(is4gConnect && isPing)) {
                                Toast.makeText(mContext, "请检查网络，或允许4G下载", Toast.LENGTH_SHORT).show();
                            } else {
                                //恢复下载，更新数据库下载状态，更新按钮图标，更新文字信息
                                courseBean.setVideoState(CataLogBean.DOWNLOADING);
                                CourseDownDataManager.upDateVideoState(mContext, courseBean.getResourceId(), CataLogBean.DOWNLOADING);
                                finalHolder.iv_controller.setImageResource(R.drawable.cache_pause);
                                finalHolder.tv_status.setText("正在下载");
                                goDown(courseBean);
                            }
                        }
                    } else {
                        // The same network rule applies before a first download.
                        boolean isPing = PreferencesUtil.getPrefBoolean(mContext, AppConfig.ALLOW_4G, false);
                        boolean is4gConnect = NetUtils.is4GConnected(mContext);

                        if (!NetUtils.isWifiConnected(mContext)
                                && !(is4gConnect && isPing)) {
                            Toast.makeText(mContext, "请检查网络，或允许4G下载", Toast.LENGTH_SHORT).show();
                        } else {
                            finalHolder.tv_status.setText("正在下载");
                            finalHolder.iv_controller.setImageResource(R.drawable.cache_pause);
                            // downLoad itself sets the bean's state to downloading and fills in
                            // its video path before storing it.
                            downLoad(courseBean, true);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the lookups or service calls is only printed, and the tap
                    // has no further effect.
                    e.printStackTrace();
                }

            }
        });

        //多选是否选中
        if (isSelected) {
            // Selection is restored from the bean on each bind, because recycled views carry the
            // previous row's selection.
            holder.img_check.setSelected(true);
        } else {
            holder.img_check.setSelected(false);
        }
        holder.rl_check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //多选选中状态改变
                boolean selected = finalHolder.img_check.isSelected();
                // The toggle reads the check view's current state, writes the opposite back to the
                // bean and posts 102 for deselect or 101 for select.
                if (selected) {
                    finalHolder.img_check.setSelected(false);
                    datas.get(position).setSelected(false);
                    Message msg = new Message();
                    msg.what = 102;
                    msg.obj = courseBean;
                    mHandler.sendMessage(msg);
                } else {
                    finalHolder.img_check.setSelected(true);
                    datas.get(position).setSelected(true);
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = courseBean;
                    mHandler.sendMessage(msg);
                }
            }
        });

        // With an empty resourceId this stores the view under that empty or null key.
        viewMap.put(courseBean.getResourceId(), view);
        return view;
    }

    //开始下载Service
    private void goDown(CataLogBean course) {
        // Writes the bean's current state to the database, then notifies listeners and starts the
        // service. The broadcast carries the resourceId under "CourseID".
        CourseDownDataManager.upDateVideoState(mContext, course.getResourceId(), course.getVideoState());
        //发送一个提示
        Intent intentPage = new Intent();
        intentPage.setAction("action_progress");
        intentPage.putExtra("type", 100004);
        intentPage.putExtra("CourseID", course.getResourceId());
        // The broadcast goes only to receivers registered with LocalBroadcastManager inside this
        // app process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentPage);

        //开始下载
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.setAction(DownloadService.ACTION_START);
        intent.putExtra("fileInfo", course);
        mContext.startService(intent);
    }


    /**
     * Prepares and records a new download, then starts it. It fills in the bean's video path, sets
     * its state to downloading and makes sure a parent publication record exists for its bookId.
     * It then stores the course, sends the progress broadcast with the bean under "course", and
     * sends ACTION_START.
     */
    private void downLoad(CataLogBean course, boolean isNewDown) {
        if (course != null) {
            // A missing SD card only shows a toast; the method still goes on and starts the
            // download.
            if (!Utils.IsCanUseSdCard()) {
                AppUtils.showToast(mContext, "没有可用的SDCard");
            }

            // For example, bookId "b1" and resourceId "r2" give PATH_APP_VIDEO + "/b1/r2/video/".
            course.setVideoPath(AppConfig.getInstance().PATH_APP_VIDEO + "/" + course.getBookId() + "/" + course.getResourceId() + "/video/");
            course.setVideoState(CataLogBean.DOWNLOADING);

            //判断主节点数据 是否存在
            int publicationIsExist = ShenJiDataManager.getPublicationIsExist(mContext, course.getBookId());
            //存在
            if (publicationIsExist == 1 || publicationIsExist == 2) {
                //已经将数据保存了
                List<CataLogBean> courseDownList = CourseDownDataManager.getCourseList(mContext);
                if (courseDownList != null && courseDownList.size() > 0) {
                    // The count is set to the number of stored courses plus one, because this
                    // course is not saved until later in the method; for example, 3 stored gives
                    // 4. When the stored list is empty or null, the count is left unchanged.
                    ShenJiDataManager.upDateParentCount(mContext, course.getBookId(), courseDownList.size() + 1);
                }
            } else {
                // The new publication record uses the course's bookId and book type, starts in the
                // DOWNLOAD_UN state and is marked as added to the shelf.
                GoodsBean goodsBean = new GoodsBean();
                //将任务添加到本地数据库
                goodsBean.state = GoodsBean.DOWNLOAD_UN;
                goodsBean.setIsAddShelf("true");
                goodsBean.setId(course.getBookId());
                goodsBean.setBookType(course.getBookType());
                ShenJiDataManager.createNewPublication(mContext, goodsBean);
            }

            CourseDownDataManager.createNewCourse(mContext, course);
            Intent intentPage = new Intent();
            intentPage.putExtra("course", course);
            intentPage.setAction("action_progress");
            intentPage.putExtra("type", 100004);
            intentPage.putExtra("CourseID", course.getResourceId());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentPage);
            // 开始下载
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.setAction(DownloadService.ACTION_START);
            intent.putExtra("fileInfo", course);
            mContext.startService(intent);
        }
    }


    /**
     * Sends one ACTION_START per course. It does not update stored state, change the beans or send
     * the progress broadcast that goDown sends.
     */
    public void startAll(List<CataLogBean> courses) {
        for (CataLogBean course : courses) {
            // 开始下载
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.setAction(DownloadService.ACTION_START);
            intent.putExtra("fileInfo", course);
            mContext.startService(intent);
        }
    }

    /**
     * Sends one ACTION_STOP per course, each carrying that course under "fileInfo"; unlike a
     * single-row pause, it leaves stored states and beans unchanged.
     */
    public void stopAll(List<CataLogBean> courses) {
        // 发送动作到service 用于控制全部暂停
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.setAction(DownloadService.ACTION_STOP);
        for (CataLogBean course : courses) {
            intent.putExtra("fileInfo", course);
            mContext.startService(intent);
        }
    }


    /**
     * Caches each row's child views in the view's tag, so findViewById runs only when a row is
     * first inflated.
     */
    public class ViewHolder {
        public ImageView img_cover;
        public ImageView img_check;
        public TextView tv_name;
        public TextView tv_size;
        public TextView tv_status;
        public ProgressBar pb_progress;
        public TextView tv_study_progress;
        public RelativeLayout rl_controller_box;
        public ImageView iv_controller;
        public RelativeLayout rl_check_box;
        public LinearLayout ll_downLoad;
    }
}
