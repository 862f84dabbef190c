/*
 * Plays a playlist of audio items in a bound Android service and reports progress to the screen
 * through broadcasts. A client binds, gets the service through MyBinder.getMusicService, which
 * also stores the context it later needs, and hands over a list with setPlayList. startPlay picks
 * a local download or a remote URL for the current index, announces the item, and prepares the
 * player asynchronously. Once prepared, it starts playback and sends the total length, then the
 * position every second. Navigation methods and the completion listener move curPage and reset the
 * player before calling startPlay again.
 */
package com.renvavel.fzsw.activity.radio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.util.CourseDownDataManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service {

    /**
     * Index into mList of the item being played; startPlay reads it, and the navigation methods
     * and completion listener move it before calling startPlay.
     */
    public int curPage;   //当前播放到的音乐在数组中的下标
    public static final String MFILTER = "broadcast.intent.action.text"; // 动作
    public static final String TOTALTIME = "totaltime"; // 总时间
    public static final String CURTIME = "curtime";  //当前播放到的时间
    public static final String STOP = "stop";
    public static final String NAME = "name";
    public static final String ICONURL = "iconUrl";
    public static final String ParentId = "parentId";
    private MediaPlayer player;

    /**
     * Replaced as a whole by setPlayList, so the service plays whatever list object the caller
     * passes in.
     */
    private List<CataLogBean> mList = new ArrayList<>();   //播放列表

    private String iconUrl;
    private String mId;
    private Timer timer;   //播放进度的定时广播

    /**
     * Set through MyBinder.getMusicService; startPlay uses it for the download lookup and
     * setDataSource, and the navigation methods use it for toasts, so it must be set before any
     * playback call.
     */
    private Context mContext;

    public class MyBinder extends Binder {
        /**
         * Records the caller's context and returns the service instance itself.
         */
        public MusicService getMusicService(Context context, List<CataLogBean> mList) {
            mContext = context;
            return MusicService.this;
        }

        /**
         * 获取MediaPlayer
         */
        public MediaPlayer getPlayer() {
            return player;
        }


        /**
         * 设置播放位置
         */
        public void seekTo(double percent) {
            if (player != null) {
                int duration = player.getDuration();
                // percent is on a 0–100 scale, matching the activity's seek bar max; e.g. 25 on a
                // 200000 ms track seeks to 50000 ms.
                player.seekTo((int) (percent / 100 * duration));
            }
        }
    }
    /**
     * 获取当前时间
     *
     * @return
     */
    public int getMusicCurTime() {
        if (player != null) {

            return player.getCurrentPosition();

        } else {
            return 0;
        }

    }
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made for each bind, but every binder reaches the same service instance.
        return new MyBinder(); // return my binder object
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        if (mList != null && mList.size() != 0) {
            startPlay();
        }
        // When a track ends, the service advances by itself and restarts playback.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // reset returns the player to the idle state, which setDataSource in startPlay
                // requires.
                mediaPlayer.reset();
                // Wraps to the start after the last item: with 3 items, index 2 becomes (2+1)%3 =
                // 0, while index 1 simply becomes 2.
                curPage = curPage == mList.size() - 1 ? (curPage + 1) % mList.size() : curPage + 1;
                startPlay();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the once-per-second position broadcasts before the player is released, so the task
        // no longer reads it.
        if (timer != null) {
            timer.cancel();
        }
        player.release();
    }

    /**
     * Starts the item at curPage in the new list; with an empty list the index and the current
     * playback stay as they were.
     */
    public void setPlayList(List<CataLogBean> mList, int curPage) {
        this.mList = mList;
        if (this.mList.size() != 0) {
            this.curPage = curPage;
            // Resets first so that setDataSource in startPlay finds the player idle.
            player.reset();
            startPlay();
        }
    }
    public List<CataLogBean> getPlayList(){
        return mList;
    }

    public void setIconUrl( String iconUrl){
        this.iconUrl = iconUrl;
    }
    public void setRadioId(String id){
        mId = id;
    }

    /**
     * 手动播放下一个
     */
    public void playNext() {

        // Unlike the completion listener, manual navigation stops at both ends and shows a short
        // toast instead of wrapping.
        if (curPage != mList.size() - 1) {
            curPage++;
            player.reset();
            startPlay();
        } else {
            Toast.makeText(mContext, "\u5df2\u4e3a\u6700\u540e\u4e00\u4e2a", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 手动播放上一首
     */
    public void playPre() {
        if (curPage != 0) {
            curPage--;
            player.reset();
            startPlay();
        } else {
            Toast.makeText(mContext, "\u5df2\u4e3a\u7b2c\u4e00\u4e2a", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 暂停音乐
     */
    public void pause() {
        player.pause();
        // Unlike pause2, this also broadcasts the STOP extra.
        mSendBroadCast(STOP, STOP);
    }

    /**
     * 暂停音乐2
     */
    public void pause2() {
        player.pause(); // 暂停
    }

    /**
     * 开始音乐
     */
    public void reStart() {
        player.start();   // 开始
    }

    /**
     * 播放音乐
     */
    public void startPlay() {
        // The player must already be reset when this runs, which every caller in this class does
        // beforehand.
        String path = null;

        // 已下载的优先播放本地文件
        try {
            // A downloaded copy is played from its folder as radio.mp3; otherwise the item's
            // remote resource URL is streamed.
            if ( CourseDownDataManager.getExist(mContext,mList.get(curPage).getResourceId())){
                path = CourseDownDataManager.getCourseBean(mContext,mList.get(curPage).getResourceId()).getVideoPath() + "radio.mp3";
            }else {
                path = mList.get(curPage).getResourceUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the lookup throws, nothing is broadcast or played.
            return;
        }

        // Three separate broadcasts, each carrying a single extra: item name, cover URL and the id
        // set by setRadioId.
        mSendBroadCast(NAME, mList.get(curPage).getResourceName());
        mSendBroadCast(ICONURL,iconUrl);
        mSendBroadCast(ParentId,mId);
        try {
            player.setDataSource(mContext, Uri.parse(path));
            // 缓冲在后台进行，准备好后再开始播放
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    player.start();  // 开始播放
                    player.getDuration();
                    mSendBroadCast(TOTALTIME, player.getDuration());
                    // Cancelling the previous timer keeps a single ticker across track changes.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mSendBroadCast(CURTIME, player.getCurrentPosition());
                        }
                    }, 0, 1000);
                }
            });
            // Returns at once; the prepared listener above does the rest.
            player.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发广播
     *
     * @param action 键
     * @param n      值
     */
    private void mSendBroadCast(String action, String n) {
        // Each broadcast carries exactly one extra keyed by the given constant, on the MFILTER
        // action that the activity's receiver filters for.
        Intent intent = new Intent(MFILTER);
        intent.putExtra(action, n);
        sendBroadcast(intent);
    }

    /**
     * 发广播
     *
     * @param action 键
     * @param n      值
     */
    private void mSendBroadCast(String action, int n) {
        // The int overload carries millisecond times, so receivers read them with getIntExtra.
        Intent intent = new Intent(MFILTER);
        intent.putExtra(action, n);
        sendBroadcast(intent);
    }

    /**
     * 遍历目录中的 mp3 和 .acc 文件
     */
    public void fillMusicList(File file) {
        // Walks the directory tree depth-first, recursing into subdirectories.
        File[] files = file.listFiles();
        for (File file1 : files) {
            if (file1.isDirectory()) {
                fillMusicList(file1);
            } else {
                String name = file1.getName();
                if (name.endsWith(".mp3") || name.endsWith(".acc")) {
                }
            }
        }
    }
}
