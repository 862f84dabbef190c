/*
 * Shows the audio player screen for one book and drives a bound MusicService. onCreate reads the
 * book id, title and cover from the intent, registers a receiver for the service's broadcasts,
 * builds the service connection and requests the book details. onStart binds the service; when it
 * connects, the directory list is fetched and the first entry is handed to the service, which
 * starts playback. The service's broadcasts then update the elapsed time, total time, seek bar and
 * subtitle. The buttons call into mService for previous, next, pause and resume. The play-list
 * screen returns a chosen index through onActivityResult.
 */
package com.renvavel.fzsw.activity.radio;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.SystemUtils;
import com.renvavel.middleware.util.LoadingDialog;
import com.bumptech.glide.Glide;
import com.wxx.autollayoutibrary.autolayout.AutoLayoutActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频播放界面
 */
public class RadioPlayActivity extends AutoLayoutActivity implements View.OnClickListener {

    /**
     * Book id from the launching intent; used for the detail, directory and reader requests, and
     * passed to the service and the play-list screen.
     */
    private String parentId;
    private String title;
    private String coverUrl;
    private String userId;

    private ImageView ivMultimediaBlur;
    private ImageView btnMultimediaBack;
    private TextView tvMultimediaTitle;
    private ImageView btnMultimediaShare;
    private ImageView imgRadioCover;
    private TextView tvRadioTitle;
    private TextView tvRadioSubTitle;
    private ImageView btnMultimediaPrev;
    private ImageView btnMultimediaPlay;
    private ImageView btnMultimediaNext;
    private ImageView btnMultimediaPlayList;
    private ImageView btnMultimediaRepeatMode;
    private TextView tvMultimediaCurTime;
    private TextView tvMultimediaTotalTime;
    private SeekBar sbMultimedia;

    /**
     * Set in onServiceConnected and null until binding completes, which the seek and button
     * handlers check.
     */
    public MusicService.MyBinder myBinder;
    public MusicService mService;
    /**
     * Last position and total length in ms, held as doubles so the progress ratio divides without
     * integer truncation.
     */
    public double curTimeInt;
    public double totalTimeInt;
    private MusicReceiver musicReceiver;

    /**
     * Shared playlist: filled by initPlayList, marked by selectVideo and handed by reference to
     * the service.
     */
    private ArrayList<CataLogBean> courseBeanList = new ArrayList<>();

    /**
     * True while paused; it decides both the play button icon and whether the next tap resumes or
     * pauses.
     */
    public boolean isStop = false;

    ServiceConnection conn ;

    private boolean isExist = false;
    private boolean isLocal = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multimedia);

        parentId = getIntent().getStringExtra("parentId");
        title = getIntent().getStringExtra("title");
        coverUrl = getIntent().getStringExtra("coverUrl");
        VipUserCache vipUserCache = new VipUserCache(this);
        userId = vipUserCache.getUserId();
        // The reader count is reported only when both a user id and a book id are present.
        if (!TextUtils.isEmpty(userId)) {
            if (!TextUtils.isEmpty(parentId)) {
                addReadList(userId, parentId);
            }
        }
        // Registered here, before onStart binds the service, so it is already listening when
        // playback broadcasts begin.
        IntentFilter intentFilter = new IntentFilter(MusicService.MFILTER);
        musicReceiver = new MusicReceiver();
        registerReceiver(musicReceiver, intentFilter);

        conn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                myBinder = (MusicService.MyBinder) service;
                // The playlist request waits for the connection because selectVideo calls into
                // mService.
                mService = myBinder.getMusicService(RadioPlayActivity.this, courseBeanList);
                initPlayList(parentId);
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        // Views are looked up before loadVideoData, whose response writes into them.
        initView2();
        loadVideoData();
        initView();
    }

    protected void initView2() {
        ivMultimediaBlur = (ImageView) findViewById(R.id.iv_multimedia_blur);
        btnMultimediaBack = (ImageView) findViewById(R.id.btn_multimedia_back);
        tvMultimediaTitle = (TextView) findViewById(R.id.tv_multimedia_title);
        btnMultimediaShare = (ImageView) findViewById(R.id.btn_multimedia_share);
        imgRadioCover = (ImageView) findViewById(R.id.img_radioCover);
        tvRadioTitle = (TextView) findViewById(R.id.tv_radioTitle);
        tvRadioSubTitle = (TextView) findViewById(R.id.tv_radioSubTitle);
        btnMultimediaPrev = (ImageView) findViewById(R.id.btn_multimedia_prev);
        btnMultimediaPlay = (ImageView) findViewById(R.id.btn_multimedia_play);
        btnMultimediaNext = (ImageView) findViewById(R.id.btn_multimedia_next);
        btnMultimediaPlayList = (ImageView) findViewById(R.id.btn_multimedia_play_list);
        btnMultimediaRepeatMode = (ImageView) findViewById(R.id.btn_multimedia_repeat_mode);
        tvMultimediaCurTime = (TextView) findViewById(R.id.tv_multimedia_cur_time);
        tvMultimediaTotalTime = (TextView) findViewById(R.id.tv_multimedia_total_time);
        sbMultimedia = (SeekBar) findViewById(R.id.sb_multimedia);


        btnMultimediaBack.setOnClickListener(this);
        btnMultimediaShare.setOnClickListener(this);
        btnMultimediaPrev.setOnClickListener(this);
        btnMultimediaPlay.setOnClickListener(this);
        btnMultimediaNext.setOnClickListener(this);
        btnMultimediaPlayList.setOnClickListener(this);
        btnMultimediaRepeatMode.setOnClickListener(this);

        // isStop is still false on creation, so the pause icon shows, matching the automatic start
        // once the list loads.
        if (isStop) {
            btnMultimediaPlay.setImageResource(R.mipmap.btn_multimedia_play);
        } else {
            btnMultimediaPlay.setImageResource(R.mipmap.btn_multimedia_pause);
        }

        btnMultimediaRepeatMode.setImageResource(R.mipmap.btn_multimedia_repeat_def);

        if (!TextUtils.isEmpty(title)) {

            tvMultimediaTitle.setText(title);
            tvRadioTitle.setText(title);
        }

        if (!TextUtils.isEmpty(coverUrl)) {
            // The same cover is loaded into both the cover view and the blurred background view.
            Glide.with(this).load(coverUrl).placeholder(R.mipmap.book_flag_audio).into(imgRadioCover);
            Glide.with(this).load(coverUrl).placeholder(R.mipmap.book_flag_audio).into(ivMultimediaBlur);

        }

        // Progress is a 0–100 percentage: the receiver sets it on that scale, and seekTo reads it
        // on the same scale.
        sbMultimedia.setMax(100);
        setListener();

    }

    private void setListener() {
        sbMultimedia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags seek. The receiver's setProgress also fires this callback, but
                // with fromUser false, so it cannot loop back into a seek.
                if (fromUser && myBinder != null) {
                    myBinder.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this,MusicService.class);
        intent.setAction("com.intent.musicplayer.MusicService");
        // Binding goes through the application context, and onDestroy unbinds with that same
        // context.
        getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the receiver and the binding are undone here, in reverse of their setup.
        unregisterReceiver(musicReceiver);
        getApplicationContext().unbindService(conn);
    }

    /**
     * 自定义BroadcastReceiver
     *
     */
    class MusicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries one extra, so the first non-zero match decides its kind. A
            // value of 0 cannot be told apart from an absent extra and falls through to the next
            // check.
            if (intent.getIntExtra(MusicService.CURTIME, 0) != 0) {   //当前播放进度
                curTimeInt = intent.getIntExtra(MusicService.CURTIME, 0);
                tvMultimediaCurTime.setText(transferMilliToTime((int) curTimeInt));
                // e.g. 30000 of 120000 ms gives 25.0, floored to progress 25.
                double persent = ((double) curTimeInt / (double) totalTimeInt * 100);
                sbMultimedia.setProgress((int) Math.floor(persent));
            } else if (intent.getIntExtra(MusicService.TOTALTIME, 0) != 0) {  //总时长
                totalTimeInt = intent.getIntExtra(MusicService.TOTALTIME, 0);
                tvMultimediaTotalTime.setText(transferMilliToTime((int) totalTimeInt));
            } else if (!TextUtils.isEmpty(intent.getStringExtra(MusicService.NAME))) {

                String name = intent.getStringExtra(MusicService.NAME);
                if (!TextUtils.isEmpty(name)){
                    tvRadioSubTitle.setText(name);
                }
            }
        }
    }

    /**
     * Formats a millisecond count as minutes:seconds by treating it as a UTC instant. For example,
     * 75000 becomes 01:15; hours are not shown, so 3675000 also reads 01:15.
     */
    private String transferMilliToTime(int bs) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        // 按时长格式化,不受本地时区影响
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String totalStr = dateFormat.format(new Date(bs));
        return totalStr;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setStatusBar() {

    }

    /**
     * 获取书籍详情
     */
    private void loadVideoData() {
        // The device IMEI is sent alongside the book id.
        String imei = SystemUtils.getIMEI(mContext);
        String url = String.format("http://api.example/api/listFont/bookDetail?bookId=%s&macId=%s", parentId, imei);

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                Log.i("info", "error=" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // Only a 200 code with a parsable data object updates the title and cover; any
                    // other outcome keeps the values from the intent.
                    if (code == 200) {


                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        GoodsBean goodsBean = dataObj == null ? null : JSON.parseObject(dataObj.toString(), GoodsBean.class);

                        if (goodsBean != null) {
                            title = goodsBean.getName();
                            coverUrl = goodsBean.getCoverImg();
                            if (!TextUtils.isEmpty(title)) {

                                tvMultimediaTitle.setText(title);
                                tvRadioTitle.setText(title);
                            }

                            // isDestroyed keeps Glide from loading into an activity that closed
                            // before the response arrived. Unlike initView2, only the cover view
                            // is refreshed here, not the blurred background.
                            if (!TextUtils.isEmpty(coverUrl) && !isDestroyed()) {
                                Glide.with(RadioPlayActivity.this).load(coverUrl).placeholder(R.mipmap.book_flag_audio).into(imgRadioCover);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取播放列表
     *
     */
    private void initPlayList(String bookId) {
        // Requests the first 20 directory entries, starting at 0, with type 0.
        String url = String.format("http://api.example/api/listFont/bookDirectories?bookId=%s&type=%s&start=0&pageSize=20", bookId, "0");
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The loading dialog is closed again on both the error and the response paths.
                LoadingDialog.isLoading(mContext);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LoadingDialog.finishLoading();
            }

            @Override
            public void onResponse(String result, int id) {
                LoadingDialog.finishLoading();
                if(!StringUtils.isEmpty(result)){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            JSONArray obj = jsonObject.optJSONArray("data");
                            if (obj != null ) {
                                List<CataLogBean> courseArr1 = JSON.parseArray(obj.toString(), CataLogBean.class);
                                //播放列表
                                if (courseArr1 != null && courseArr1.size() > 0) {
                                    // Entries are appended to the shared list, not swapped in for
                                    // it.
                                    courseBeanList.addAll(courseArr1);
                                }
                            }
                            // After a successful load, playback begins automatically with the
                            // first entry.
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

    /**
     * Marks the chosen entry with status 0 and all others with 1, then passes the cover, book id
     * and list to the service; setPlayList restarts playback at position. mService must already be
     * connected.
     */
    private void selectVideo(CataLogBean courseBean, int position) {
        int len = courseBeanList.size();
        for (int i = 0; i < len; i++) {
            if (i == position) {
                courseBeanList.get(position).setCoursePlayStatus("0");
            } else {
                courseBeanList.get(i).setCoursePlayStatus("1");
            }
        }
        // The cover and id are set before setPlayList because its startPlay call broadcasts them
        // right away.
        mService.setIconUrl(coverUrl);
        mService.setRadioId(parentId);
        mService.setPlayList(courseBeanList, position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 121 is handled. The chosen index comes from the courseBeanP extra,
        // defaulting to 0, and must lie within courseBeanList.
        if (resultCode == 121) {
            int courseBeanP = data.getIntExtra("courseBeanP", 0);
            CataLogBean courseBeanTemp = courseBeanList.get(courseBeanP);

            selectVideo(courseBeanTemp, courseBeanP);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_multimedia_back:
                finish();
                break;
            case R.id.btn_multimedia_share:
                break;
            case R.id.btn_multimedia_prev:
                if (mService != null)
                    mService.playPre();
                break;
            case R.id.btn_multimedia_play:
                if (mService == null)
                    break;
                if (isStop) {
                    mService.reStart();
                    btnMultimediaPlay.setImageResource(R.mipmap.btn_multimedia_pause);
                } else {
                    mService.pause();
                    btnMultimediaPlay.setImageResource(R.mipmap.btn_multimedia_play);
                }
                // Flipped after the call so it matches the state just set, and the icon chosen
                // above reflects it.
                isStop = !isStop;
                break;
            case R.id.btn_multimedia_next:
                if (mService != null)
                    mService.playNext();
                break;
            case R.id.btn_multimedia_play_list:
                Intent trailerVideo = new Intent(RadioPlayActivity.this, RadioPlayListActivity.class);
                trailerVideo.putExtra("parentId", parentId);
                trailerVideo.putExtra("title", title);
                // Opened for a result, which onActivityResult turns into a new selection.
                startActivityForResult(trailerVideo, 121);
                break;
            case R.id.btn_multimedia_repeat_mode:
                break;
            default:
                break;
        }
    }

    /**
     * 视频 阅读数
     */
    private static void addReadList(String userId, String courseId) {
        // Fire-and-forget: the response is only logged, and errors are ignored.
        String url = String.format("http://api.example/api/listFont/addBookReader?userId=%s&bookId=%s", userId, courseId);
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
