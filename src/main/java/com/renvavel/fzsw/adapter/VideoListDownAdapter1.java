/*
 * Lists catalog entries for caching, showing each entry's download state and progress as stored by
 * CourseDownDataManager. Tapping a row's download area starts, pauses or resumes the download.
 * Starting or resuming saves the state, sends a local action_progress broadcast and runs a
 * CourseVideoDownLoadTask on its serial executor. When an entry's size text reads 0M, a
 * five-thread pool fetches the real size off the main thread and posts it to mHandler, which
 * stores it on the entry and refreshes that row. The Activity passed to the constructor must
 * implement DownClickListener.
 */
package com.renvavel.fzsw.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.util.AppUtils;
import com.renvavel.fzsw.util.CourseDownDataManager;
import com.renvavel.fzsw.util.CourseVideoDownLoadTask;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.Utils;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 缓存列表 adapter
 */
public class VideoListDownAdapter1 extends
        RecyclerView.Adapter<VideoListDownAdapter1.ViewHolders> {
    private Activity mActivity;
    private List<CataLogBean> datalist;
    private boolean isVideo = true;
    /**
     * Written on every video-mode bind, keyed by the adapter position of the row being bound.
     */
    private HashMap<Integer, TextView> tvProList;
    /**
     * Overwritten with the adapter position of the row currently being bound; it does not track a
     * selection.
     */
    private int position = 0;
    public DownClickListener downClickListener;
    private Executor executor;

    /**
     * Created with the constructing thread's looper, so an adapter built on the main thread
     * handles size updates there. The row is found with indexOf, which uses CataLogBean equality.
     * The update is skipped when the entry is no longer in datalist, e.g. after setDatalist.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                //更新条目的文件大小
                String fileSize = msg.getData().getString("fileSize");
                CataLogBean item = (CataLogBean) msg.obj;
                item.setFileSizeS(fileSize);
                int position = datalist.indexOf(item);
                if (position >= 0) {
                    notifyItemChanged(position);
                }
            }
            super.handleMessage(msg);
        }
    };

    public VideoListDownAdapter1(Activity mActivity,
                                 List<CataLogBean> datalist) {
        tvProList = new HashMap<Integer, TextView>();
        this.mActivity = mActivity;
        this.datalist = datalist;
        setModel(true);
        // Casts the activity, so an Activity that does not implement DownClickListener makes the
        // constructor throw ClassCastException.
        this.downClickListener = (DownClickListener) mActivity;
        // Each adapter instance gets its own pool of five threads for file size lookups.
        executor = Executors.newFixedThreadPool(5);
    }

    public void setModel(boolean isVideo) {
        this.isVideo = isVideo;
    }

    /**
     * Replaces the list reference and redraws all rows; size updates arriving later are looked up
     * in the new list.
     */
    public void setDatalist(List<CataLogBean> datalist) {
        this.datalist = datalist;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(
                R.layout.item_video_list_down1, parent,false);
        return new ViewHolders(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolders viewHolders, int pos) {
        position = viewHolders.getAdapterPosition();
        final CataLogBean dataEntity = datalist.get(position);
        // The stored download record for this resource. An empty resourceId on it is treated as no
        // download yet, so the bar shows 0 and the percentage is blank.
        CataLogBean courseBeen = CourseDownDataManager.getCourseBean(
                mActivity, dataEntity.getResourceId());
        String resourceId = courseBeen.getResourceId();
        final double videoDownProgress = courseBeen.getVideoDownProgress();
        if (!StringUtils.isEmpty(resourceId)) {

            viewHolders.pb_progress.setProgress((int)videoDownProgress);
            // The bar gets the truncated int while the label shows the raw double, e.g. 42.7 sets
            // the bar to 42 and the text to 42.7%.
            viewHolders.tv_study_progress.setText(videoDownProgress+"%");
        } else {
            viewHolders.pb_progress.setProgress(0);
            viewHolders.tv_study_progress.setText("");
        }
        viewHolders.videoSize.setText(dataEntity.getFileSizeS());
        viewHolders.videoName.setText(dataEntity.getResourceName());
        if (isVideo) {
            setVideoAudioSecled(viewHolders.videoName, R.drawable.video_unimg);
            tvProList.put(position, viewHolders.videoSize);
            // 0M marks a size that is not yet known. Each bind of such an entry queues another
            // lookup, and the result reaches the handler after a one-second delay.
            if(dataEntity.getFileSizeS().equals("0M")){
                //异步获取文件大小
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String fileSize = Utils.getFileSize(dataEntity.getResourceUrl());
                            // Only a non-empty size other than 0M is posted, so a lookup that
                            // finds nothing leaves the row showing 0M.
                            if(!StringUtils.isEmpty(fileSize)&&!fileSize.equals("0M")){
                                Message message = new Message();
                                message.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("fileSize",fileSize);
                                message.obj = dataEntity;
                                message.setData(bundle);
                                mHandler.sendMessageDelayed(message,1000);
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        boolean exist = false;
        if (isVideo) {
            // Only video mode checks for a stored download; in the other mode exist stays false
            // and every tap starts a new download.
            exist = CourseDownDataManager.getExist(mActivity, dataEntity.getResourceId());
            dataEntity.setFileSize(courseBeen.getFileSize());
            int videoState = courseBeen.getVideoState();
            //设置下载状态
            if(videoState==-2){
                viewHolders.tvStatus.setText("暂停");
                viewHolders.down_icon.setImageResource(R.drawable.cache_start);
            }else if(videoState==CataLogBean.DOWNLOADING){
                viewHolders.tvStatus.setText("正在下载");
                viewHolders.down_icon.setImageResource(R.drawable.cache_pause);
            }else if(videoState==CataLogBean.DOWNLOAD_SUCCESS){
                viewHolders.tvStatus.setText("下载完成");
            }else{
                viewHolders.tvStatus.setText("");
                viewHolders.down_icon.setImageResource(R.drawable.cache_start);
            }
        }
        // A resource with no stored download gets a listener that only starts it; one that is
        // already recorded toggles between pause and resume.
        if (!exist) {
            //未存在
            viewHolders.down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the row may have moved since it
                    // was bound.
                    int adapterPosition = viewHolders.getAdapterPosition();
                    viewHolders.tvStatus.setText("正在下载");
                    viewHolders.down_icon.setImageResource(R.drawable.cache_pause);
                    downLoad(dataEntity, isVideo);
                    notifyItemChanged(adapterPosition);

                }
            });

        }else{
            //已存在
            viewHolders.down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status text holds the toggle's state: downloading pauses, paused
                    // resumes, and any other text, such as complete or blank, only refreshes the
                    // row.
                    String text = viewHolders.tvStatus.getText().toString();
                    int adapterPosition = viewHolders.getAdapterPosition();
                    if("正在下载".equals(text)){
                        //暂停下载
                        viewHolders.tvStatus.setText("暂停");
                        viewHolders.down_icon.setImageResource(R.drawable.cache_start);
                        pause(dataEntity,isVideo);
                    }else if("暂停".equals(text)){
                        //启动下载
                        viewHolders.tvStatus.setText("正在下载");
                        viewHolders.down_icon.setImageResource(R.drawable.cache_pause);
                        // The stored state is set to DOWNLOADING before the resume, so the rebind
                        // triggered by notifyItemChanged reads it back as downloading.
                        if (isVideo)
                            CourseDownDataManager.upDateVideoState(mActivity,dataEntity.getResourceId(),CataLogBean.DOWNLOADING);
                        goDown(dataEntity,isVideo);
                    }
                    notifyItemChanged(adapterPosition);
                }
            });
        }
    }

    /**
     * Bounds must be set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
     * variant, draws the drawable with its current bounds.
     */
    private void setVideoAudioSecled(TextView textView, int id) {
        Drawable drawable = mActivity.getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    /**
     * 下载逻辑上层
     *
     * @param dataEntity
     */
    private void downLoad(CataLogBean dataEntity, boolean isVideo) {
        if (null != dataEntity) {
            // The missing-card toast does not stop the steps below.
            if (!Utils.IsCanUseSdCard()) {
                AppUtils.showToast(mActivity, "没有可用的SDCard");
            }
            if (isVideo) {
                // Video files go under PATH_APP_VIDEO/<resourceId>/video/.
                dataEntity.setVideoPath(AppConfig.getInstance().PATH_APP_VIDEO + "/" + dataEntity.getResourceId() + "/" + "video" + "/");
                dataEntity.setVideoState(CataLogBean.DOWNLOADING);
            }
            // The record is saved before the broadcast is sent and the download task starts.
            CourseDownDataManager.createNewCourse(mActivity, dataEntity);
            Intent intent = new Intent();
            intent.putExtra("course", dataEntity);
            intent.setAction("action_progress");
            // goDown sends the same action and type on resume but leaves out the course extra.
            intent.putExtra("type", 100004);
            intent.putExtra("CourseID", dataEntity.getResourceId());
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
            // AsyncTask's SERIAL_EXECUTOR runs one task at a time, so several started downloads
            // queue up instead of running together.
            new CourseVideoDownLoadTask().executeOnExecutor(
                    CourseVideoDownLoadTask.SERIAL_EXECUTOR, dataEntity);
        }
    }

    /**
     * 下载逻辑上层
     *
     * @param dataEntity
     */
    private void pause(CataLogBean dataEntity, boolean isVideo) {
        // Pausing only writes -2 to the entry and to the stored record; no task is cancelled here.
        if (null != dataEntity) {
            if (isVideo) {
                dataEntity.setVideoState(-2);
                CourseDownDataManager.upDateVideoState(mActivity,dataEntity.getResourceId(),-2);
            }
        }
    }
    /**
     * 下载逻辑上层
     *
     * @param dataEntity
     */
    private void goDown(CataLogBean dataEntity, boolean isVideo) {
        // Resumes like downLoad but sets no path and creates no record, so it depends on the
        // record saved when the download first started.
        if (null != dataEntity) {

            if (isVideo) {
                dataEntity.setVideoState(CataLogBean.DOWNLOADING);
            }
            Intent intent = new Intent();
            intent.setAction("action_progress");
            intent.putExtra("type", 100004);
            intent.putExtra("CourseID", dataEntity.getResourceId());
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);//发送线程区执行目标课程的任务
            new CourseVideoDownLoadTask().executeOnExecutor(
                    CourseVideoDownLoadTask.SERIAL_EXECUTOR, dataEntity);
        }
    }

    /**
     * down is the whole tappable download area; down_icon and tvStatus show its current state.
     */
    public class ViewHolders extends RecyclerView.ViewHolder {

        private LinearLayout down;
        private TextView tvStatus;
        private TextView videoName;
        private TextView videoSize;
        private ImageView down_icon;
        private TextView tv_study_progress;
        private ProgressBar pb_progress;

        public ViewHolders(View itemView) {
            super(itemView);
            down = (LinearLayout) itemView.findViewById(R.id.id_down);
            tvStatus = (TextView) itemView.findViewById(R.id.id_status);
            videoName = (TextView) itemView.findViewById(R.id.id_video_name);
            videoSize = (TextView) itemView.findViewById(R.id.id_video_size);
            tv_study_progress = (TextView) itemView.findViewById(R.id.tv_study_progress);
            down_icon = (ImageView) itemView.findViewById(R.id.id_down_icon);
            pb_progress = (ProgressBar) itemView.findViewById(R.id.pb_progress);

        }
    }

    public interface DownClickListener {

        void addDownNum(int num);
    }
}
