/*
 * Base screen that puts a floating mini player bar at the bottom of every subclass screen and
 * links it to MusicService. onCreate inflates the bar hidden, registers MusicReceiver for the
 * "broadcast.intent.action.text" action and prepares the service connection. onStart binds the
 * service, and onPostCreate attaches the bar once the subclass has set its content. Broadcasts
 * then fill in the bar's time, title, cover and parentId, or hide it, while taps on the bar pause
 * or resume through mService or open RadioPlayActivity. The class also turns off transition
 * animations and keeps one shared loading dialog.
 */
package com.renvavel.fzsw.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.radio.MusicService;
import com.renvavel.fzsw.activity.radio.RadioPlayActivity;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.utils.UIUtils;
import com.renvavel.middleware.util.AppManager;
import com.renvavel.middleware.util.LoadingDialog;
import com.bumptech.glide.Glide;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.wxx.autollayoutibrary.autolayout.AutoLayoutActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * activity基类
 */
public abstract class BaseActivity extends AutoLayoutActivity {

    private GestureDetector mGesture;
    LoadingDialog mLoadingDialog;

    /**
     * Frame that holds the subclass's content view; the player bar is added to it so the bar sits
     * over the page.
     */
    private FrameLayout mContentContainer;

    private WindowManager windowManager;
    private View mFloatView;    //悬浮控制
    private RelativeLayout groupMultimediaCtl;       //多媒体控件组
    private ImageView btnMultimediaCtlPlay;      //多媒体开关
    private SwipeMenuLayout swipeMultimediaCtl;  //多媒体控件
    private RelativeLayout swipeMultimediaCtlSurface;  //多媒体控件
    private ImageView ivMultimediaCtlCover;      //多媒体封面
    private TextView tvMultimediaCtlTitle;       //多媒体标题
    private TextView tvMultimediaCtlTime;       //多媒体时长
    private TextView tvMultimediaCtlTime2;      //多媒体时长3:45
    private TextView tvMultimediaCtlAuthor;      //作者
    private ImageView btnMultimediaCtlClose;     //关闭多媒体

    ServiceConnection conn;
    public MusicService mService;
    public MusicService.MyBinder myBinder;
    /**
     * Starts empty and is handed to the service on connect, then replaced by the list the service
     * returns.
     */
    private List<CataLogBean> courseBeanList = new ArrayList<>();

    /**
     * Last total and current positions in milliseconds, as received from broadcasts.
     */
    public double totalTimeInt;
    public double curTimeInt;

    private MusicReceiver musicReceiver;
    /**
     * True while the player is paused; each tap on the play button flips it and picks the icon to
     * show.
     */
    public boolean isStop = false;
    /**
     * Set only by a "parentId" broadcast; while it is empty, tapping the bar does nothing.
     */
    private String parentId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This relies on the second child of the decor view's first child being a FrameLayout, so
        // another window layout would make the cast fail.
        ViewGroup contentParent = (ViewGroup) ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
        mContentContainer = (FrameLayout) contentParent.getChildAt(1);

        // Inflated with no parent, so the root's layout params are not applied; onPostCreate gives
        // it full width, wrap height and bottom gravity.
        mFloatView = LayoutInflater.from(getBaseContext()).inflate(R.layout.fragment_multimedia_ctl, null);
        mFloatView.setVisibility(View.GONE);

        // Registered for the whole life of the activity; only onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("broadcast.intent.action.text");
        musicReceiver = new MusicReceiver();
        registerReceiver(musicReceiver, filter);

        conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Once this is null, onDestroy skips unregisterReceiver.
                musicReceiver = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                myBinder = (MusicService.MyBinder) service;
                // The service keeps its own play list, and this screen takes it.
                mService = myBinder.getMusicService(BaseActivity.this, courseBeanList);
                courseBeanList = mService.getPlayList();
            }
        };

        groupMultimediaCtl = (RelativeLayout) mFloatView.findViewById(R.id.group_multimedia_ctl);
        btnMultimediaCtlPlay = (ImageView) mFloatView.findViewById(R.id.btn_multimedia_ctl_play);
        swipeMultimediaCtl = (SwipeMenuLayout) mFloatView.findViewById(R.id.swipe_multimedia_ctl);
        swipeMultimediaCtlSurface = (RelativeLayout) mFloatView.findViewById(R.id.swipe_multimedia_ctl_surface);
        ivMultimediaCtlCover = (ImageView) mFloatView.findViewById(R.id.iv_multimedia_ctl_cover);
        tvMultimediaCtlTitle = (TextView) mFloatView.findViewById(R.id.tv_multimedia_ctl_title);
        tvMultimediaCtlTime = (TextView) mFloatView.findViewById(R.id.tv_multimedia_ctl_time);
        tvMultimediaCtlTime2 = (TextView) mFloatView.findViewById(R.id.tv_multimedia_ctl_time_2);
        tvMultimediaCtlAuthor = (TextView) mFloatView.findViewById(R.id.tv_multimedia_ctl_author);
        btnMultimediaCtlClose = (ImageView) mFloatView.findViewById(R.id.btn_multimedia_ctl_close);
        // The bar can be swiped, with left swipe turned off.
        swipeMultimediaCtl.setIos(false).setLeftSwipe(false).setSwipeEnable(true);
        btnMultimediaCtlPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on mService having been set by onServiceConnected.
                if (isStop) {
                    mService.reStart();
                    btnMultimediaCtlPlay.setImageResource(R.mipmap.btn_multimedia_pause);
                } else {
                    mService.pause2();
                    btnMultimediaCtlPlay.setImageResource(R.mipmap.btn_multimedia_play);
                }
                isStop = !isStop;
            }
        });
        btnMultimediaCtlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses through pause() and hides the bar, but leaves isStop and the play icon
                // unchanged.
                mService.pause();
                mFloatView.setVisibility(View.GONE);
            }
        });

        swipeMultimediaCtlSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full player for the album last reported by broadcast.
                if (!TextUtils.isEmpty(parentId)) {
                    Intent intent = new Intent(BaseActivity.this, RadioPlayActivity.class);
                    intent.putExtra("parentId", parentId);
                    startActivity(intent);
                }
            }
        });

        // isStop starts as false, so a new screen first shows the pause icon.
        if (isStop) {
            btnMultimediaCtlPlay.setImageResource(R.mipmap.btn_multimedia_play);
        } else {
            btnMultimediaCtlPlay.setImageResource(R.mipmap.btn_multimedia_pause);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;

        // Done here rather than in onCreate because a subclass calls setContentView after
        // super.onCreate. Adding the bar last puts it above that content in drawing order.
        mContentContainer.addView(mFloatView, params);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The activity is added to AppManager on every resume and removed from it in onDestroy.
        AppManager.getActivityManager().addActivity(mActivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getActivityManager().finishActivity(mActivity);
        if (musicReceiver != null) {
            unregisterReceiver(musicReceiver);
        }
        // Also runs when the service never connected, because conn was built in onCreate.
        getApplicationContext().unbindService(conn);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The binding is made through the application context, so it is owned by the application
        // rather than by this activity instance; onDestroy releases it. While other screens stay
        // bound, the service and its playback go on.
        Intent intent = new Intent(BaseActivity.this, MusicService.class);
        intent.setAction("com.intent.musicplayer.MusicService");
        getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void setStatusBar() {
    }

    /**
     * 跳转另一个acitvity
     */
    @Override
    public void startActivity(Intent intent) {
        // setFlags replaces every flag the caller had set on the intent with
        // FLAG_ACTIVITY_NO_ANIMATION alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        super.startActivity(intent);
    }

    /**
     * 返回
     */
    @Override
    public void finish() {
        super.finish();
        // Must run right after finish so that the close animation is replaced by none.
        overridePendingTransition(0, 0);
    }

    /**
     * 将毫秒数换算成x分x秒的格式
     *
     * @param milliSecond 毫秒数
     * @return 多少分：多少秒
     */
    private String transferMilliToTime(int milliSecond) {
        // The milliseconds are formatted as a clock time in the default time zone. With a
        // whole-hour offset, 225000 gives "03:45", and 3700000 gives "01:40" because the hours are
        // dropped.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        return format.format(new Date(milliSecond));
    }

    public void showDialog() {
        // Creates the dialog once and reuses it for later calls.
        if (mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog();
        mLoadingDialog.isLoading(this);
    }

    public void dismissDialog() {
        // If showDialog was never called, the dialog is null, and the exception this throws is
        // caught and printed.
        try {
            mLoadingDialog.finishLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toast(String toastInfo) {
        UIUtils.toast(this, toastInfo);
    }

    /**
     * Each broadcast updates one field of the bar, and the first matching extra in a fixed order
     * wins. An intent carrying both "curtime" and "totaltime" therefore only updates the current
     * time.
     */
    class MusicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int totalTimes = intent.getIntExtra("totaltime", 0);
            int curTime = intent.getIntExtra("curtime", 0);
            // A current time of exactly 0 is not shown; it falls through to the later branches.
            if (curTime != 0) {
                curTimeInt = intent.getIntExtra("curtime", 0);

                tvMultimediaCtlTime.setText(transferMilliToTime((int) curTimeInt));

            } else if (totalTimes != 0) {
                // A new total is stored here and shown as the duration.
                totalTimeInt = intent.getIntExtra("totaltime", 0);
                tvMultimediaCtlTime2.setText(transferMilliToTime((int) totalTimeInt));

            } else if (!TextUtils.isEmpty(intent.getStringExtra("name"))) {
                // A title marks new playback, so the bar is shown and isStop is reset, but the
                // play icon is not changed here.
                String title = intent.getStringExtra("name");
                if (!TextUtils.isEmpty(title)) {
                    isStop = false;
                    mFloatView.setVisibility(View.VISIBLE);
                    tvMultimediaCtlTitle.setText(title);
                }
            } else if (!TextUtils.isEmpty(intent.getStringExtra("iconUrl"))) {
                // Reached only when there is no "name" extra, so the name in this log is always
                // empty.
                Log.i("info", "iconUrl==" + intent.getStringExtra("iconUrl") + ",name=" + intent.getStringExtra("name"));
                String coverUrl = intent.getStringExtra("iconUrl");
                Glide.with(BaseActivity.this).load(coverUrl)
                        .placeholder(R.drawable.bg_def_audio)
                        .into(ivMultimediaCtlCover);
            } else if (!TextUtils.isEmpty(intent.getStringExtra("parentId"))) {
                // Kept for the bar's tap handler, which passes it on to RadioPlayActivity.
                parentId = intent.getStringExtra("parentId");
            } else if (!TextUtils.isEmpty(intent.getStringExtra("stop"))) {
                // Hides the bar but leaves isStop and the icon as they are.
                mFloatView.setVisibility(View.GONE);
            }
        }
    }
}
