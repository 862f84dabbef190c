/*
 * Plays a course video while a side list shows the course's catalog entries, which it fetches from
 * a book-directory endpoint or builds from a single downloaded entry when offline. onCreate builds
 * the views and then picks the source. selectVideo marks the chosen entry and resolves either a
 * downloaded file or the remote URL. play hands that path to the Vitamio VideoView. A
 * self-reposting Runnable and two Handlers on the main thread refresh the time label and seek bar
 * each second and hide the overlay controls after a touch. The flags isPlay, oldPosition,
 * pausePosition and isFinish are shared across the lifecycle callbacks, player listeners and click
 * handlers, so changes to one path affect the others.
 */
package com.renvavel.fzsw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.video.SelectVideoToDownloadActivity1;
import com.renvavel.fzsw.adapter.CataLogListAdapter;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.AppUtils;
import com.renvavel.fzsw.util.CourseDownDataManager;
import com.renvavel.fzsw.util.NetUtils;
import com.renvavel.fzsw.util.PreferencesUtil;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.middleware.util.LoadingDialog;
import com.wxx.autollayoutibrary.autolayout.utils.ScreenUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.VideoView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b> 课程播放页</b>
 */
public class PlayCourseActivity extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, VideoView.ErrorCallback {


    private VideoView mVideoView;
    private Context mContext;
    private RelativeLayout videoViewLayout;
    private TextView videoEndTimeTv, videoCurrentTimeTv, videoBuffTv, videoSpeedTv, setSpeedTv;
    private ImageView videoPlayImg, videoPlayOrPauseImg, videoBackImg, videoScreenImg;
    private SeekBar videoSeekBar;
    private FrameLayout videoFrameLayout, videoTitleFrameLayout;
    private LinearLayout videoBottomLayout, reloadLayout;
    private View videoSBar;
    /**
     * parentId is the book id taken from the launching Intent; it is sent as bookId both to the
     * catalog request and to the reader registration.
     */
    private String parentId, timeString, userId;
    private final int MAX_VIDEO_SEEK = 1000;
    private ArrayList<CataLogBean> courseBeanList = new ArrayList<>();
    private CataLogListAdapter selectionsAdapter;
    /**
     * skipPosition is an offset read from preferences that play() seeks to before each video
     * starts. oldPosition holds the list index now loaded, and -1 means no entry, so the first
     * selection always loads.
     */
    private int skipPosition, oldPosition = -1;
    /**
     * isLocal means the screen plays a downloaded entry only, set by a "type" extra or by the
     * offline fallback. loadLocal and isExist describe the current selection and are recomputed in
     * selectVideo. isFinish stops the progress loop once set in onDestroy.
     */
    private boolean
            isChange, isFinish,
            loadLocal = false, isExist = false, isLocal = false;
    private upDateSeekBar update;
    private boolean mIsLand = false;
    private boolean isPlay = false;    //停在和播放标志
    private TextView tvCourseName;                //正在播放课程名称
    private Activity mActivity;
    /**
     * The handler is built while the activity is constructed on the main thread, so messages from
     * the progress Runnable run there and may touch views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // mVideoView is nulled in onDestroy, so a tick still queued after destruction returns
            // here without touching the player.
            if (mVideoView == null) {
                return true;
            }
            videoCurrentTimeTv.setText(StringUtils.generateTime(mVideoView.getCurrentPosition()));
            setSeekBar(mVideoView.getCurrentPosition());
            return true;
        }
    });
    /**
     * pauseSize is a resume offset applied once in onPrepared and then reset to 0. curPosition
     * mirrors it.
     */
    private long pauseSize, curPosition = 0;
    private CataLogBean downCourseBean;
    private long startTime;
    /**
     * pausePosition is saved in onPause and sought to in onResume, so returning to the screen
     * restores the spot even if the player was paused.
     */
    private long pausePosition = 0;

    /**
     * The only message acted on is what == 1, which endGesture posts 3000 ms after a finger lifts,
     * to hide the title bar, bottom bar and speed label.
     */
    private Handler disHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                videoTitleFrameLayout.setVisibility(View.GONE);
                videoBottomLayout.setVisibility(View.GONE);
                setSpeedTv.setVisibility(View.GONE);
                // The centre play button stays visible while paused, so the user can always tap it
                // to resume.
                if (isPlay)
                    videoPlayOrPauseImg.setVisibility(View.GONE);
            }

            return true;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_course_layout);
        mContext = PlayCourseActivity.this;
        Vitamio.isInitialized(mContext);
        mActivity = this;
        Intent intent = getIntent();
        parentId = intent.getStringExtra("parentId");

        // Registering the reader needs both ids. An empty user id or book id skips the request,
        // and playback still proceeds.
        userId = new VipUserCache(PlayCourseActivity.this).getUserId();
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(parentId)) {
            addReadList(userId, parentId);
        }
        // courseBean is the downloaded entry passed in by the caller. It is only used when the
        // catalog cannot be fetched.
        downCourseBean = (CataLogBean) getIntent().getSerializableExtra("courseBean");

        // Only the presence of "type" matters, not its value. Setting isLocal before initView
        // means the download row gets no click listener.
        boolean isFromDownLoad = intent.hasExtra("type");

        if (isFromDownLoad) {
            isLocal = true;
        }

        // initView must run before either branch below, because both use selectionsAdapter and the
        // player views that it creates.
        initView();
        getonCreate();

        boolean isHttpConnected = NetUtils.isHttpConnected(this);
        // With no book id or no connection, the list becomes the single downloaded entry and plays
        // at index 0. If no entry was passed, the screen stays empty and nothing plays.
        if (com.renvavel.fzsw.util.StringUtils.isEmpty(parentId) || !isHttpConnected) {
            if (downCourseBean != null) {
                isLocal = true;
                courseBeanList.clear();
                courseBeanList.add(downCourseBean);
                selectionsAdapter.notifyDataSetChanged();
                skipPosition = PreferencesUtil.getSkipPosition(mContext, "skipPosition", 0);
                if (courseBeanList.size() > 0 && courseBeanList.get(0) != null) {
                    selectVideo(courseBeanList.get(0), 0);
                }
            }

        } else {
            // Online with a book id, the catalog is fetched and its first entry starts playing
            // when the reply arrives.
            initPlayer();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // startTime records when the screen became visible. It is reset on every resume.
        startTime = System.currentTimeMillis();
        if (!isChange) {
            isChange = false;
        }
        videoSBar.setVisibility(View.VISIBLE);

        // Seeking before start restores the spot saved by onPause. Playback resumes only if the
        // screen was playing, and a user pause is kept.
        if (pausePosition > 0) {
            mVideoView.seekTo(pausePosition);
        }
        if (isPlay) {
            mVideoView.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isChange) {
            isChange = false;
        }
        // The position is read after pausing so that onResume seeks back to the frame the user
        // last saw.
        if (mVideoView != null) {
            mVideoView.pause();
            pausePosition = mVideoView.getCurrentPosition();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back returns to portrait and stays on the screen. Only in portrait does it
        // leave.
        if (mIsLand) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mIsLand = false;

        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the view after stopping makes the queued progress tick in mHandler return early.
        // Setting isFinish stops the Runnable from posting itself again.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
        isPlay = false;
        isFinish = true;
        System.gc();
    }


    /**
     * Fetches the first page of the catalog, 20 entries starting at 0, for parentId with type 0. A
     * loading dialog stays up from onBefore until onError or onResponse closes it.
     */
    private void initPlayer() {

        skipPosition = PreferencesUtil.getSkipPosition(mContext, "skipPosition", 0);
        String url = String.format(
                "http://books.example/api/listFont/bookDirectories?bookId=%s&type=%s&start=0&pageSize=20",
                parentId, "0");
        // The callbacks arrive later, so the list and adapter are filled after onCreate has
        // already returned.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                LoadingDialog.isLoading(mContext);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LoadingDialog.finishLoading();
            }

            @Override
            public void onResponse(String response, int id) {
                LoadingDialog.finishLoading();
                if (!com.renvavel.fzsw.util.StringUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);

                        // Any code other than 200, an empty body or malformed JSON leaves the list
                        // as it was and starts no video. JSON errors are only printed.
                        int status = object.optInt("code");
                        if (status == 200) {
                            // A 200 reply clears the list before parsing, so a 200 reply without a
                            // data array ends with an empty list.
                            courseBeanList.clear();
                            JSONArray jsonArray = object.optJSONArray("data");
                            if (jsonArray != null) {
                                List<CataLogBean> beanList = JSON.parseArray(jsonArray.toString(), CataLogBean.class);
                                if (beanList != null && beanList.size() > 0) {
                                    courseBeanList.addAll(beanList);
                                }
                                selectionsAdapter.notifyDataSetChanged();
                            }

                            // The first entry starts automatically. For example, a reply with
                            // three entries plays index 0 and marks it "0" while the other two are
                            // marked "1".
                            if (courseBeanList.size() > 0 && courseBeanList.get(0) != null) {
                                selectVideo(courseBeanList.get(0), 0);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_setPhoneNet).setOnClickListener(this);
        tvCourseName = (TextView) findViewById(R.id.tv_courseName);   //课程名称
        // When the screen was opened for a downloaded entry, the download row is left without a
        // listener, so tapping it does nothing.
        if (!isLocal) {
            RelativeLayout rl_courseDownLoad = (RelativeLayout) findViewById(R.id.rl_courseDownLoad);   //课程下载
            rl_courseDownLoad.setOnClickListener(this);
        }

        videoViewLayout = (RelativeLayout) findViewById(R.id.relativeLayout);          //整个播放视图容器
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        LinearLayout.LayoutParams l_params = (LinearLayout.LayoutParams) videoViewLayout.getLayoutParams();
        l_params.width = screenWidth;
        // In portrait the player box spans the full screen width and takes its height from the
        // layout helper's 460 design units. onConfigurationChanged repeats this when returning
        // from landscape.
        int designHeightSize = ScreenUtils.getDesignHeightSize(460);
        l_params.height = designHeightSize;
        videoViewLayout.setLayoutParams(l_params);

        // This activity receives all player events through the listeners registered here.
        // onSeekComplete and onVideoSizeChanged are implemented but not registered on the view.
        mVideoView = (VideoView) findViewById(R.id.surface_view);    //播放器
        mVideoView.setErrorCallback(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnPreparedListener(this);

        videoFrameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        videoTitleFrameLayout = (FrameLayout) findViewById(R.id.title_fl);           //容纳视频标题和全屏切换标题容器
        videoTitleFrameLayout.setVisibility(View.GONE);
        videoBackImg = (ImageView) findViewById(R.id.ver_back);                      //返回
        // In landscape the back arrow only switches to portrait, matching onBackPressed.
        videoBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLand) {
                    finish();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsLand = false;
                }
            }
        });

        videoBottomLayout = (LinearLayout) findViewById(R.id.buttom_lin);         //容纳底部的播放暂停，全屏切换等UI容器
        videoBottomLayout.setVisibility(View.GONE);
        videoPlayImg = (ImageView) findViewById(R.id.play);                       //底部播放暂停按钮
        videoPlayImg.setOnClickListener(this);
        videoPlayOrPauseImg = (ImageView) findViewById(R.id.play_or_pause_img);  //中间的播放暂停按钮
        videoPlayOrPauseImg.setOnClickListener(this);
        videoScreenImg = (ImageView) findViewById(R.id.screen_btn);               //全屏切换按钮
        videoScreenImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIsLand tracks the requested orientation, and the layout itself is resized in
                // onConfigurationChanged.
                isChange = true;
                if (!mIsLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mIsLand = true;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsLand = false;
                }
            }
        });
        videoEndTimeTv = (TextView) findViewById(R.id.play_end_time);              //视频总时长
        videoCurrentTimeTv = (TextView) findViewById(R.id.play_current_time);      //视频初始系统时间
        // Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.f, so characters 11 to 15 are the
        // hh:mm part. This wall-clock time shows until the first progress tick replaces it with
        // the playback position.
        timeString = new Timestamp(System.currentTimeMillis()).toString().substring(11, 16);  //系统当前时间
        videoCurrentTimeTv.setText(timeString);
        videoSeekBar = (SeekBar) findViewById(R.id.seekBar);                    //进度条
        videoSBar = findViewById(R.id.pb);                                //播放缓冲UI容器
        videoBuffTv = (TextView) videoSBar.findViewById(R.id.buff);       //缓冲百分比
        videoSpeedTv = (TextView) findViewById(R.id.sudu2);               //缓冲速度
        setSpeedTv = (TextView) findViewById(R.id.set_speed_tv);          //语速设置
        setSpeedTv.setOnClickListener(this);

        reloadLayout = (LinearLayout) findViewById(R.id.reload_layout);    //重新加载UI容器
        reloadLayout.setOnClickListener(this);

        // The empty view shows in place of the list while courseBeanList has no entries, for
        // example before the catalog reply arrives.
        View emptyView = findViewById(R.id.root_empty_layout);  //集数空布局
        ListView listView = (ListView) findViewById(R.id.listViewChildSelection);  //集数列表
        selectionsAdapter = new CataLogListAdapter(mContext, courseBeanList);
        listView.setAdapter(selectionsAdapter);
        // The list and courseBeanList share indexes through the adapter, so the clicked position
        // picks the same bean.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectVideo(courseBeanList.get(position), position);
            }
        });
        listView.setEmptyView(emptyView);

        setListener();

        // The first run happens on a plain thread. It only sends a message and posts itself to
        // mHandler, so every later run happens on the main thread, about once per second.
        update = new upDateSeekBar();
        new Thread(update).start();
    }


    /**
     * Shows the entry's name, redraws the list with the new play marks, and then loads a video
     * only when position differs from oldPosition. Tapping the entry that is already loaded only
     * refreshes the list.
     */
    private void selectVideo(CataLogBean courseBean, int position) {

        if (!com.renvavel.fzsw.util.StringUtils.isEmpty(courseBean.getResourceName())) {
            tvCourseName.setText(courseBean.getResourceName());
        }

        // "0" marks the selected course, "1" the others
        int size = courseBeanList.size();
        for (int i = 0; i < size; i++) {
            if (i == position) {
                courseBeanList.get(position).setCoursePlayStatus("0");
            } else {
                courseBeanList.get(i).setCoursePlayStatus("1");

            }
        }
        selectionsAdapter.notifyDataSetChanged();

        // oldPosition is updated only after play() returns. If the lookup throws, the exception is
        // printed, oldPosition keeps its old value, and tapping the same entry tries again.
        if (position != oldPosition) {
            try {


                String path;
                // A downloaded copy is preferred over streaming. Its path is the stored folder
                // followed by "video.mp4", so the stored video path must end with a separator.
                isExist = CourseDownDataManager.getExist(mActivity, courseBean.getResourceId());
                if (isExist) {
                    CataLogBean localTaskBean = CourseDownDataManager.getCourseBean(mActivity, courseBean.getResourceId());
                    path = localTaskBean.getVideoPath() + "video.mp4";
                    loadLocal = true;

                } else {
                    path = courseBean.getResourceUrl();
                    loadLocal = false;
                }

                play(path);
                oldPosition = position;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Both play buttons share one toggle driven by isPlay. Pausing also disables the seek bar and
     * starting enables it, so dragging is possible only while playing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.play_or_pause_img:
            case R.id.play:
                if (isPlay) {
                    mVideoView.pause();
                    videoPlayImg.setImageResource(R.drawable.player_play_highlight);
                    videoPlayOrPauseImg.setImageResource(R.drawable.player_play_highlight);
                    isPlay = false;
                    videoSeekBar.setEnabled(false);

                } else {
                    videoPlayImg.setImageResource(R.drawable.player_pause_highlight);
                    videoPlayOrPauseImg.setImageResource(R.drawable.player_pause_highlight);
                    videoPlayOrPauseImg.setVisibility(View.GONE);
                    mVideoView.start();
                    isPlay = true;
                    videoSeekBar.setEnabled(true);
                }
                break;

            // The label text holds the speed state and cycles 1.0 to 1.2, 1.5, 2.0 and back to
            // 1.0. A label that matches none of the four strings is left as it is, with no speed
            // change.
            case R.id.set_speed_tv:
                String str = setSpeedTv.getText().toString();
                if ("语速×1.0".equals(str)) {
                    setSpeedTv.setText("语速×1.2");
                    setSpeed(1.2f);
                } else if ("语速×1.2".equals(str)) {
                    setSpeedTv.setText("语速×1.5");
                    setSpeed(1.5f);
                } else if ("语速×1.5".equals(str)) {
                    setSpeedTv.setText("语速×2.0");
                    setSpeed(2.0f);
                } else if ("语速×2.0".equals(str)) {
                    setSpeedTv.setText("语速×1.0");
                    setSpeed(1.0f);
                }
                break;

            case R.id.reload_layout:
                reloadVideo();
                break;
            // The whole current list goes to the download picker with type "video". An empty list
            // shows an error toast instead.
            case R.id.rl_courseDownLoad:
                /**
                 * 课程下载
                 */
                if (courseBeanList != null && courseBeanList.size() > 0) {
                    Intent intent = new Intent(mActivity, SelectVideoToDownloadActivity1.class);
                    intent.putExtra("data", courseBeanList);
                    intent.putExtra("type", "video");
                    startActivity(intent);
                } else {
                    AppUtils.showToast(mContext, "数据出错");
                }

                break;
        }

    }

    /**
     * The speed is applied only when the view has a media player. Otherwise the label changes but
     * playback speed is untouched.
     */
    private void setSpeed(float speedFloat) {
        MediaPlayer mMedia = mVideoView.getMediaPlayer();
        if (mMedia != null) {
            mMedia.setPlaybackSpeed(speedFloat);
        }
    }

    /**
     * Shows the buffering overlay while retrying. When start1 reports false, the overlay is
     * swapped back for the reload prompt.
     */
    private void reloadVideo() {
        reloadLayout.setVisibility(View.GONE);
        videoSBar.setVisibility(View.VISIBLE);
        if (!mVideoView.start1()) {
            videoSBar.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A press shows every overlay control, and lifting the finger schedules them to hide after
     * three seconds through endGesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                videoTitleFrameLayout.setVisibility(View.VISIBLE);
                videoBottomLayout.setVisibility(View.VISIBLE);
                setSpeedTv.setVisibility(View.VISIBLE);
                videoPlayOrPauseImg.setVisibility(View.VISIBLE);

                break;
            case MotionEvent.ACTION_UP:
                endGesture();
                break;

        }

        return super.onTouchEvent(motionEvent);
    }

    /**
     * Removing pending messages before sending restarts the countdown, so repeated taps keep the
     * controls visible for 3000 ms after the last one.
     */
    private void endGesture() {
        disHandler.removeMessages(0);
        disHandler.sendEmptyMessageDelayed(0, 1000);
        disHandler.removeMessages(1);
        disHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Runs once the path set in play() is ready. It hides the buffering overlay, shows the total
     * duration and applies any pending pauseSize offset.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        videoSBar.setVisibility(View.GONE);
        // 512 * 1024 gives a buffer size of 524288.
        mVideoView.setBufferSize(512 * 1024);           //缓冲大小

        videoEndTimeTv.setText(StringUtils.generateTime(mVideoView.getDuration()));  //时间显示

        videoSBar.setVisibility(View.GONE);

        // pauseSize is reset after use, so a later prepare of another video starts from its own
        // beginning.
        if (pauseSize > 0) {                              //设置播放时间

            mVideoView.seekTo(pauseSize);
            curPosition = pauseSize;
        }

        pauseSize = 0;
        curPosition = pauseSize;


    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {


    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Stopping the player on completion means Play has to start the video again from the
        // beginning, and the finished entry can be chosen again.
        curPosition = 0;
        isPlay = false;
        oldPosition = -1;
        mVideoView.stopPlayback();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // The text shows the view's own buffer percentage rather than the percent argument.
        videoBuffTv.setTextColor(Color.CYAN);
        videoBuffTv.setText(mVideoView.getBufferPercentage() + "%");
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

        return false;
    }

    /**
     * Returning true marks every info event as handled here, including ones not matched below.
     */
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int bProgress) {
        switch (what) {
            // Buffering pauses playback only if it was running and clears isPlay, so the end case
            // below knows to restart it.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:          //缓冲
                if (isPlay) {
                    videoSBar.setVisibility(View.VISIBLE);
                    mVideoView.pause();
                    isPlay = false;
                }
                break;

            // Buffering end restarts playback whenever isPlay is false, hides the overlay and
            // resets the percentage text.
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:              //缓冲完
                if (!isPlay) {
                    videoSBar.setVisibility(View.GONE);
                    mVideoView.start();
                    isPlay = true;
                    videoBuffTv.setText("0%");
                }

                break;

            // For this event the third argument carries the download rate, shown as kb/s.
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:    //显示 下载速度
                videoSpeedTv.setText(bProgress + "kb/s");
                break;
        }

        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    /**
     * Resizes the player for the orientation now in effect. In landscape the window goes
     * fullscreen and the container, video view and frame all take the full screen pixel size. In
     * portrait only the container returns to screen width and the design height. Layout errors are
     * caught and printed.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            LinearLayout.LayoutParams l_params;
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                LinearLayout.LayoutParams l_params0 = (LinearLayout.LayoutParams) videoViewLayout.getLayoutParams();
                l_params0.width = screenWidth;
                l_params0.height = screenHeight;
                videoViewLayout.setLayoutParams(l_params0);

                l_params = (LinearLayout.LayoutParams) videoViewLayout.getLayoutParams();
                RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
                rl_params.width = screenWidth;
                rl_params.height = screenHeight;
                mVideoView.setLayoutParams(rl_params);//视图大小设为屏幕大小
                // Each global-layout listener here removes itself on its first call, so it runs
                // once per orientation change.
                ViewTreeObserver vto = mVideoView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        mVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
                RelativeLayout.LayoutParams relative_params = (RelativeLayout.LayoutParams) videoFrameLayout.getLayoutParams();
                relative_params.width = screenWidth;
                relative_params.height = screenHeight;
                videoFrameLayout.setLayoutParams(relative_params);
                ViewTreeObserver vto1 = videoFrameLayout.getViewTreeObserver();
                vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        videoFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                l_params = (LinearLayout.LayoutParams) videoViewLayout.getLayoutParams();
                l_params.width = screenWidth;
                int designHeightSize = ScreenUtils.getDesignHeightSize(460);
                l_params.height = designHeightSize;
                videoViewLayout.setLayoutParams(l_params);
                ViewTreeObserver vto = mVideoView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        mVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
                ViewTreeObserver vto1 = videoFrameLayout.getViewTreeObserver();
                vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        videoFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets isPlay before the source is set. For a streamed entry the path is handed over only on
     * Wi-Fi, or on 4G when the allow-4G preference is on; otherwise only a toast appears. The
     * skipPosition seek and hiding the reload prompt happen in both cases.
     */
    private void play(String videoPath) {
        isPlay = true;
        try {
            videoSBar.setVisibility(View.VISIBLE);
            if (isLocal || loadLocal) {
                mVideoView.setVideoPath(videoPath);
            } else {
                boolean isAllow = PreferencesUtil.getPrefBoolean(this, AppConfig.ALLOW_4G, false);
                boolean m4G = NetUtils.is4GConnected(this);
                boolean mWifi = NetUtils.isWifiConnected(this);
                if (mWifi || (m4G && isAllow)) {
                    mVideoView.setVideoPath(videoPath);
                } else {
                    Toast.makeText(PlayCourseActivity.this, "请检查网络，或允许4G下载", Toast.LENGTH_SHORT).show();
                }
            }
            // A positive stored skipPosition is sought to for every video, not only the first.
            if (skipPosition > 0) {
                mVideoView.seekTo(skipPosition);
            }
            reloadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("info", "PlayActivity " + e.toString());
        }

    }

    /**
     * The bar moves only while playing, so a paused or buffering video keeps its last progress.
     */
    private void setSeekBar(long position) {
        if (mVideoView.isPlaying()) {
            long duration = mVideoView.getDuration();
            int max = videoSeekBar.getMax();
            // Progress is position * max / duration. For example, 30000 ms into a 120000 ms video
            // with a max of 1000 gives 250.
            videoSeekBar.setProgress((int) (position * max / duration));
        }

    }

    /**
     * VideoView.ErrorCallback hook. It only logs the reported position and total duration.
     */
    @Override
    public void error(MediaPlayer mediaPlayer, int position, int maxDuration) {
        Log.i("info", "getVideoPath====" + position + ">>>>>>>" + maxDuration);

    }


    /**
     * A self-repeating tick. Each run sends one refresh message to mHandler and then posts itself
     * again 1000 ms later.
     */
    private class upDateSeekBar implements Runnable {
        public void run() {

            // Once onDestroy sets isFinish, the next run neither refreshes nor reposts, which ends
            // the loop.
            if (!isFinish) {
                mHandler.sendMessage(Message.obtain());
                mHandler.postDelayed(update, 1000);
            }
        }
    }

    /**
     * In portrait, adds a one-shot global-layout listener to the video view and to its frame. Each
     * listener removes itself on its first layout pass.
     */
    public void getonCreate() {
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewTreeObserver vto = mVideoView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    mVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            ViewTreeObserver vto1 = videoFrameLayout.getViewTreeObserver();
            vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    videoFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    //跳进度
    private void setListener() {
        // Dragging pauses playback. Releasing converts the bar position back to a time, seeks
        // there and resumes.
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            // Clearing isPlay during the drag keeps the progress tick from moving the bar under
            // the user's finger.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isPlay = false;
                mVideoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This is the reverse of setSeekBar: progress * duration / max. For example, 250
                // of 1000 on a 120000 ms video seeks to 30000 ms.
                int newPosition = (int) (seekBar.getProgress() * mVideoView.getDuration() / seekBar.getMax());
                mVideoView.seekTo(newPosition);
                mVideoView.start();
                isPlay = true;
                videoPlayOrPauseImg.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Records that this user opened the book. The request runs in the background, the reply is
     * only logged, and failures are ignored.
     */
    private static void addReadList(String userId, String bookId) {
        String url = String.format("http://books.example/api/listFont/addBookReader?userId=%s&bookId=%s",
                userId, bookId);

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                io.vov.vitamio.utils.Log.i("info", "AddReadListURL=" + response);
            }
        });
    }


}
