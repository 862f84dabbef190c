/*
 * Plays a book's video chapters with Vitamio, with overlay controls, a seek bar, speed cycling and
 * a portrait/landscape switch. onCreate reads the book id and an optional downloaded chapter from
 * the intent, then either fetches the chapter list over HTTP or plays the downloaded chapter
 * offline. Both routes reach selectVideo, which picks a local file or the remote URL and hands it
 * to play. From then on the Vitamio callbacks, the one-second seek-bar loop and the delayed hide
 * messages drive the UI. They share isPlay, isFinish and the position fields with the lifecycle
 * methods, which pause, resume and release the player.
 */
package com.renvavel.fzsw.activity.video;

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
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.adapter.ViewPagerFragmentAdapter;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.fragment.VideoDetailFragment;
import com.renvavel.fzsw.fragment.xiaoshuo.XSVideoContentFragment;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.CourseDownDataManager;
import com.renvavel.fzsw.util.NetUtils;
import com.renvavel.fzsw.util.PreferencesUtil;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.views.CustomViewPager;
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
 * 描述：视频播放页
 */

public class XSVideoPlayActivity extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener,
        VideoView.ErrorCallback {

    private final int MAX_VIDEO_SEEK = 1000;
    private VideoView mVideoView;
    private FrameLayout videoTitleFrameLayout;// 标题
    private LinearLayout videoBottomLayout;// 进度条
    private ImageView videoBackImg; // 标题返回
    private ImageView videoPlayImg; // 底部播放
    private ImageView videoScreenImg; // 底部全屏
    private TextView videoEndTimeTv;//视频总时长
    private TextView videoCurrentTimeTv;//视频当前时长
    private SeekBar videoSeekBar;//进度条
    private View videoSBar; // 进度
    private ImageView videoPlayOrPauseImg; // 底层播放
    private LinearLayout reloadLayout;
    private RelativeLayout videoViewLayout;
    private FrameLayout videoFrameLayout;
    private TextView videoSpeedTv;
    private TextView videoBuffTv;
    private TextView setSpeedTv; // 设置语音加速
    private TabLayout tabVideo; // 列表
    private CustomViewPager vpVideoContent;

    private String timeString;
    private String parentId;
    /**
     * Start offset read from preferences under "skipPosition" (default 0); play seeks to it after
     * each setVideoPath when it is above zero.
     */
    private int skipPosition; //总开始位置
    private CataLogBean downCourseBean;
    private ArrayList<CataLogBean> courseBeanList = new ArrayList<>();

    private long pauseSize;
    /**
     * Index of the chapter last handed to play. It starts at -1 so that the first selectVideo
     * call, at index 0, always plays.
     */
    private int oldPosition = -1;
    /**
     * True when the current chapter is a downloaded file; play then skips the network checks, as
     * it does for isLocal.
     */
    private boolean loadLocal = false;
    private boolean isExist = false;
    private boolean isLocal = false;// 本地播放状态
    private boolean mIsLand = false;//是否为横屏
    /**
     * Tracks whether the user expects playback to run. The play button, the seek bar, the
     * buffering events and onResume all read and flip it.
     */
    private boolean isPlay = false; // 播放标记
    /**
     * Set only in onDestroy; upDateSeekBar stops reposting itself once it is true.
     */
    private boolean isFinish; // 退出标记
    private Context mContext;
    private Activity mActivity;
    /**
     * Built on the thread that constructs the activity, so the updates it makes to the time label
     * and seek bar run there. It bails out once onDestroy has nulled mVideoView.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mVideoView == null) return true;
            videoCurrentTimeTv.setText(StringUtils.generateTime(mVideoView.getCurrentPosition()));
            setSeekBar(mVideoView.getCurrentPosition());
            return true;
        }
    });
    private upDateSeekBar update;
    private long curPosition = 0;
    private boolean isChange = false;  //是否点击过全屏切换
    /**
     * Hides the overlay controls when message 1 arrives. The play/pause image stays visible while
     * paused, so the user can still resume.
     */
    private Handler disHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                videoTitleFrameLayout.setVisibility(View.GONE);// 隐藏头部
                videoBottomLayout.setVisibility(View.GONE); // 隐藏底部
                setSpeedTv.setVisibility(View.GONE); // 隐藏语音设置
                if (isPlay) {
                    videoPlayOrPauseImg.setVisibility(View.GONE); // 播放
                }
            }
            return true;
        }
    });
    private String userId;
    private long startTime;
    /**
     * Position saved in onPause and restored by the seek in onResume.
     */
    private long pausePosition = 0;


    /**
     * Passes only "parentId", so a launch from here takes the online branch of onCreate whenever a
     * network is available.
     */
    public static void start(Context context, String id) {
        Intent starter = new Intent(context, XSVideoPlayActivity.class);
        starter.putExtra("parentId", id);
        context.startActivity(starter);
    }

    /*****************************************************************************
     * activity 生命周期
     *********************************************************************************/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: the extras must be read before initView, because initView puts
        // parentId into the fragment arguments.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xs_video_play_layout);

        mContext = this;
        Vitamio.isInitialized(mContext);
        mActivity = this;
        parentId = getIntent().getStringExtra("parentId");

        userId = new VipUserCache(this).getUserId();
        // Registers the reader only when both the user id and the book id are non-empty.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(parentId)) {
            addReadList(userId, parentId);
        }

        downCourseBean = (CataLogBean) getIntent().getSerializableExtra("courseBean");
        // Any "type" extra, whatever its value, marks the session as local playback.
        if (getIntent().hasExtra("type")) {
            isLocal = true;
        }


        initView();

        getonCreate();
        boolean hasNet = NetUtils.isHttpConnected(this);
        // The online route needs both a book id and a connection. Otherwise the downloaded
        // chapter, if one was passed, becomes a one-item list and plays at the saved offset. With
        // neither, nothing plays.
        if (!com.renvavel.fzsw.util.StringUtils.isEmpty(parentId) && hasNet) {
            /*有网络请求播放*/
            initPlayer();
        } else if (downCourseBean != null) {
            /*没网络，请求本地*/
            isLocal = true;
            courseBeanList.clear();
            courseBeanList.add(downCourseBean);
            // 重进处理
            skipPosition = PreferencesUtil.getSkipPosition(mContext, "skipPosition", 0);
            if (courseBeanList.size() > 0 && courseBeanList.get(0) != null) {
                selectVideo(courseBeanList.get(0), 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded on each resume; nothing else in this class reads it.
        startTime = System.currentTimeMillis();
        if (!isChange) {
            isChange = false;
        }
        videoSBar.setVisibility(View.VISIBLE);
        // Seeks back to the position saved in onPause, and resumes only if playback was running
        // before.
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

        // Saving the position after pausing lets onResume restore it.
        if (null != mVideoView) {
            mVideoView.pause();
            pausePosition = mVideoView.getCurrentPosition();
        }

    }

    @Override
    public void onBackPressed() {
        // While in landscape, back only returns the screen to portrait; a second back leaves the
        // activity.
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
        // Stopping and nulling the view, and setting isFinish, together end the one-second
        // seek-bar loop and make mHandler ignore any message still queued.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }

        isPlay = false;
        isFinish = true;
        System.gc();
    }

    /*****************************************************************************
     * 初始化
     *********************************************************************************/
    private void initPlayer() {

        // Reloads the saved start offset, then asks for the first page of 20 directory entries of
        // the book.
        skipPosition = PreferencesUtil.getSkipPosition(mContext, "skipPosition", 0);
        String url = String.format("http://books.example/api/listFont/bookDirectories?bookId=%s&type=%s&start=0&pageSize=20",
                parentId, "0");
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The loading dialog opens before the request and closes on both error and
                // response.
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
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        // Only code 200 replaces the chapter list. Any other code, or an empty
                        // body, leaves the list as it was and plays nothing.
                        if (code == 200) {
                            courseBeanList.clear();
                            JSONArray array = jsonObject.optJSONArray("data");

                            if (array != null) {
                                // fastjson maps each element of "data" onto a CataLogBean; an
                                // empty array leaves the list empty, so nothing plays.
                                List<CataLogBean> beans = JSON.parseArray(array.toString(), CataLogBean.class);
                                if (beans != null && beans.size() > 0) {
                                    courseBeanList.addAll(beans);
                                }
                            }

                            // The first chapter starts automatically once the list has loaded.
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

        ((TextView) findViewById(R.id.tv_setPhoneNet)).setOnClickListener(this);
        // Gives the player box the screen width and a height scaled from the design size 460.
        // onConfigurationChanged restores the same box when the screen returns to portrait.
        videoViewLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The video area spans the full width, and its height comes from the design size 460.
        int width = dm.widthPixels;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoViewLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = ScreenUtils.getDesignHeightSize(460);
        videoViewLayout.setLayoutParams(layoutParams);
        // The activity registers itself for every player callback it handles below.
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        mVideoView.setErrorCallback(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnPreparedListener(this);
        videoFrameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        videoTitleFrameLayout = (FrameLayout) findViewById(R.id.title_fl);
        // The title and bottom bars start hidden; touching the screen shows them.
        videoTitleFrameLayout.setVisibility(View.GONE);
        videoBackImg = (ImageView) findViewById(R.id.ver_back);
        videoBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsLand = false;
                } else {
                    finish();
                }
            }
        });
        videoBottomLayout = (LinearLayout) findViewById(R.id.buttom_lin);
        videoBottomLayout.setVisibility(View.GONE);
        videoPlayImg = (ImageView) findViewById(R.id.play);
        videoPlayImg.setOnClickListener(this);
        videoPlayOrPauseImg = (ImageView) findViewById(R.id.play_or_pause_img); // 播放
        videoPlayOrPauseImg.setOnClickListener(this);
        videoScreenImg = (ImageView) findViewById(R.id.screen_btn);
        videoScreenImg.setOnClickListener(new View.OnClickListener() { // 全屏切换屏幕
            @Override
            public void onClick(View view) {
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
        videoEndTimeTv = (TextView) findViewById(R.id.play_end_time);
        videoCurrentTimeTv = (TextView) findViewById(R.id.play_current_time);
        Timestamp nousedate = new Timestamp(System.currentTimeMillis());
        // Characters 11 to 16 of Timestamp.toString() are the hour and minute, "hh:mm". They fill
        // the current-time label until the first seek-bar update overwrites it.
        timeString = nousedate.toString().substring(11, 16);
        videoCurrentTimeTv.setText(timeString);

        videoSeekBar = (SeekBar) findViewById(R.id.seekBar);
        videoSBar = findViewById(R.id.pb);
        // The buffer-percentage label sits inside the progress view, so hiding videoSBar hides it
        // too.
        videoBuffTv = (TextView) videoSBar.findViewById(R.id.buff);
        videoSpeedTv = (TextView) findViewById(R.id.sudu2);

        // 设置语音加速
        setSpeedTv = (TextView) findViewById(R.id.set_speed_tv);
        setSpeedTv.setOnClickListener(this);

        reloadLayout = (LinearLayout) findViewById(R.id.reload_layout);
        reloadLayout.setOnClickListener(this);


        tabVideo = (TabLayout) findViewById(R.id.tab_video);
        vpVideoContent = (CustomViewPager) findViewById(R.id.vp_videoContent);

        List<String> title = new ArrayList<>();
        XSVideoContentFragment videoContentFragment = new XSVideoContentFragment();
        // Both fragments share this one bundle, holding the book id and the type "14".
        Bundle bundle = new Bundle();
        bundle.putString("bookId", parentId);
        bundle.putString("type", "14");
        videoContentFragment.setArguments(bundle);


        VideoDetailFragment videoDetailFragment = new VideoDetailFragment(); //详情

        videoDetailFragment.setArguments(bundle);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(videoContentFragment);
        fragments.add(videoDetailFragment);

        // 标题
        title.add("视频");
        title.add("列表");
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments, title);
        vpVideoContent.setAdapter(adapter);
        tabVideo.setupWithViewPager(vpVideoContent);


        setListener();

        // The first run happens on a new thread; from then on the runnable reposts itself through
        // mHandler every 1000 ms until isFinish is set.
        update = new upDateSeekBar();
        new Thread(update).start();
    }

    /*****************************************************************************
     * 播放视频
     *********************************************************************************/

    public void selectVideo(CataLogBean courseBean, int position) {
        // Marks the chosen chapter with status "0" and every other one with "1". For example, with
        // three chapters and position 1 the statuses become "1", "0", "1".
        int length = courseBeanList.size();
        for (int i = 0; i < length; i++) {
            if (i == position) {
                courseBeanList.get(position).setCoursePlayStatus("0");
            } else {
                courseBeanList.get(i).setCoursePlayStatus("1");
            }
        }

        // Choosing the index that is already playing changes only the statuses and does not
        // restart playback.
        if (position != oldPosition) {
            String subUrl;
            try {
                // A downloaded chapter plays from its stored folder plus "video.mp4"; otherwise
                // the resource URL is streamed.
                isExist = CourseDownDataManager.getExist(mActivity, courseBean.getResourceId()); // 判断是否已下载
                if (isExist) { // 下载地址
                    CataLogBean bean = CourseDownDataManager.getCourseBean(mActivity, courseBean.getResourceId());
                    String title = bean.getVideoPath();
                    subUrl = title + "video.mp4";
                    loadLocal = true;
                } else {
                    subUrl = courseBean.getResourceUrl();
                    loadLocal = false;
                }
                play(subUrl);
                // oldPosition moves only after play returns. If the lookup throws first, the same
                // index can be tried again.
                oldPosition = position;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*****************************************************************************
     * *各种事件监听
     ***************************************************************************/
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play:
            case R.id.play_or_pause_img: // 播放点击

                // Toggles pause and play. The seek bar is disabled while paused, and on resume the
                // centre play image is hidden.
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
            case R.id.reload_layout:
                reloadVideo();
                break;
            case R.id.set_speed_tv: // 播放倍速
                // Moves through the four labels 1.0 → 1.2 → 1.5 → 2.0 → 1.0, and each step sets
                // the matching rate. Any other label text leaves the speed unchanged.
                String trim = setSpeedTv.getText().toString();

                // 语速×1.0 语速×1.2 语速×1.5 语速×2.0
                if ("语速×1.0".equals(trim)) {
                    setSpeedTv.setText("语速×1.2");
                    setSpeed(1.2f);
                } else if ("语速×1.2".equals(trim)) {
                    setSpeedTv.setText("语速×1.5");
                    setSpeed(1.5f);
                } else if ("语速×1.5".equals(trim)) {
                    setSpeedTv.setText("语速×2.0");
                    setSpeed(2.0f);
                } else if ("语速×2.0".equals(trim)) {
                    setSpeedTv.setText("语速×1.0");
                    setSpeed(1.0f);
                }
                break;
        }
    }

    private void setSpeed(float Speed) {

        // The speed applies only once the view has a MediaPlayer; before that the label changes
        // but the rate does not.
        MediaPlayer player = mVideoView.getMediaPlayer();
        if (null != player) {
            player.setPlaybackSpeed(Speed);
        }

    }


    /**
     * Shows the loading indicator and retries through start1. If start1 returns false, the reload
     * panel comes back.
     */
    private void reloadVideo() {
        reloadLayout.setVisibility(View.GONE);
        videoSBar.setVisibility(View.VISIBLE);
        boolean isStarted = mVideoView.start1();
        if (!isStarted) {
            videoSBar.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
        }
    }

    /*****************************************************************************
     *  vitamio 各种回调事件
     ***************************************************************************/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touching down shows every control. Lifting the finger schedules the hide through
        // endGesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                videoTitleFrameLayout.setVisibility(View.VISIBLE);// 显示头部
                videoBottomLayout.setVisibility(View.VISIBLE); // 显示底部
                setSpeedTv.setVisibility(View.VISIBLE); // 显示语音设置

                videoPlayOrPauseImg.setVisibility(View.VISIBLE); // 播放显示
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                endGesture();
                break;
        }
        return super.onTouchEvent(event);
    }

    // 抬起手指3秒后隐藏控制栏
    private void endGesture() {
        // Clearing the pending messages before queuing new ones restarts the timer on each lift.
        // disHandler acts only on message 1, which hides the bars 3000 ms later.
        disHandler.removeMessages(0);
        disHandler.sendEmptyMessageDelayed(0, 1000);
        disHandler.removeMessages(1);
        disHandler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void error(MediaPlayer arg0, int what, int extra) {
        // Only logs the error codes from the view's error callback.
        Log.i("info", "getVideoPath====" + what + ">>>>>>>" + extra);
    }

    @Override
    public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        videoSBar.setVisibility(View.GONE);
        // 最大缓存
        mVideoView.setBufferSize(512 * 1024);
        videoEndTimeTv.setText(StringUtils.generateTime(mVideoView.getDuration()));
        videoSBar.setVisibility(View.GONE);
        // A pending seek is applied now that the player is prepared, and both position fields are
        // then reset to 0.
        if (pauseSize > 0) {
            mVideoView.seekTo(pauseSize);
            curPosition = pauseSize;
        }
        pauseSize = 0;
        curPosition = pauseSize;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        curPosition = 0;
        // At the end of a video, playback is stopped and the position is reset to 0; the next tap
        // on play starts it again.
        mVideoView.stopPlayback();
        isPlay = false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The text comes from the view's own buffer percentage, not from the percent argument.
        videoBuffTv.setTextColor(Color.CYAN);
        videoBuffTv.setText(mVideoView.getBufferPercentage() + "%");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        switch (what) {
            // Buffering pauses a running video and shows the indicator. When buffering ends, a
            // stopped video starts again and the label goes back to "0%". Rate changes show extra
            // as kb/s. Returning true marks every info event as handled.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (isPlay) {
                    videoSBar.setVisibility(View.VISIBLE);
                    mVideoView.pause();
                    isPlay = false;
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (!isPlay) {
                    videoSBar.setVisibility(View.GONE);
                    mVideoView.start();
                    isPlay = true;
                    videoBuffTv.setText("0%");
                }
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                videoSpeedTv.setText(extra + "kb/s");
                break;
        }
        return true;
    }

    /*****************************************************************************
     * 旋转屏幕布局
     *********************************************************************************/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Landscape sets the full-screen flag and sizes the container, the video view and the
            // frame to the full display. Portrait clears the flag and restores the full-width ×
            // design-460 box used in initView; the box holds the video view and the frame to its size.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoViewLayout.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                videoViewLayout.setLayoutParams(layoutParams);

                layoutParams = (LinearLayout.LayoutParams) videoViewLayout.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
                layoutParams1.width = width;
                layoutParams1.height = height;
                mVideoView.setLayoutParams(layoutParams1);
                // These global-layout listeners only unregister themselves at the first layout
                // pass after the resize.
                mVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) videoFrameLayout.getLayoutParams();
                layoutParams2.width = width;
                layoutParams2.height = height;
                videoFrameLayout.setLayoutParams(layoutParams2);
                videoFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        videoFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

            } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoViewLayout.getLayoutParams();

                layoutParams.width = width;
                layoutParams.height = ScreenUtils.getDesignHeightSize(460);
                videoViewLayout.setLayoutParams(layoutParams);

                mVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });


                videoFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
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


    /*****************************************************************************
     * 播放
     *********************************************************************************/
    private void play(String path) {
        // isPlay is set before the path is chosen, so the toast branch below still leaves it true.
        isPlay = true;
        try {
            videoSBar.setVisibility(View.VISIBLE);
            if (isLocal || loadLocal) {
                mVideoView.setVideoPath(path);
            } else {
                boolean open4g = PreferencesUtil.getPrefBoolean(this, AppConfig.ALLOW_4G, false);
                boolean _4GConnected = NetUtils.is4GConnected(this);
                boolean wifiConnected = NetUtils.isWifiConnected(this);

                // && binds tighter than ||, so the test is Wi-Fi, or 4G with the ALLOW_4G
                // preference on (default false). On a connection that passes neither, no path is
                // set and only a toast appears.
                if (wifiConnected || _4GConnected && open4g) {
                    mVideoView.setVideoPath(path);
                } else {
                    Toast.makeText(this, "请检查网络，或允许4G下载", Toast.LENGTH_SHORT).show();
                }
            }

            // The saved offset is applied on every play call, whether the source is local or
            // remote.
            if (skipPosition > 0) {
                mVideoView.seekTo(skipPosition);
            }
            reloadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("info", "PlayActivity " + e.toString());
        }
    }

    private void setSeekBar(long position) {
        // Maps the player position onto the bar's range, and only while the video plays. For
        // example, 30000 ms of 120000 ms with a max of 1000 gives progress 250.
        if (mVideoView.isPlaying()) {
            final long duration = mVideoView.getDuration();
            final int seekMax = videoSeekBar.getMax();
            videoSeekBar.setProgress((int) (position * seekMax / duration));
        }
    }

    /*****************************************************************************
     * 进度条线程
     *********************************************************************************/
    private class upDateSeekBar implements Runnable {
        //实现接口的方法
        @Override
        public void run() {
            // Each run sends one update message, then queues itself again 1000 ms later on
            // mHandler.
            if (isFinish == false) {
                mHandler.sendMessage(Message.obtain());
                mHandler.postDelayed(update, 1000);
            }
        }
    }

    public void getonCreate() {
        // In portrait it adds the same self-removing layout listeners that onConfigurationChanged
        // adds.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            videoFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    videoFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

    }


    private void setListener() {
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // The reverse of setSeekBar: progress 250 of 1000 on a 120000 ms video seeks to
                // 30000 ms. The multiplication is done on the long duration before the division
                // and the int cast.
                int time = (int) (arg0.getProgress() * mVideoView.getDuration() / arg0.getMax());
                mVideoView.seekTo(time);
                mVideoView.start();
                isPlay = true;
                videoPlayOrPauseImg.setVisibility(View.GONE); // 播放
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Dragging pauses the video; releasing the thumb seeks and resumes playback.
                isPlay = false;
                mVideoView.pause();
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
            }
        });
    }

    /**
     * Reports the user as a reader of the book. The response is only logged and errors are
     * ignored, so playback does not depend on it.
     */
    private static void addReadList(String userId, String parentId) {
        String addReadURL = String.format("http://books.example/api/listFont/addBookReader?userId=%s&bookId=%s", userId, parentId);

        OkHttpUtils.get().url(addReadURL).build().execute(new StringCallback() {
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
