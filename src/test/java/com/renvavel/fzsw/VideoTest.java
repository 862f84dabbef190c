package com.renvavel.fzsw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.PlayCourseActivity;
import com.renvavel.fzsw.activity.video.VideoActivity;
import com.renvavel.fzsw.activity.video.XSVideoPlayActivity;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.util.CourseDownDataManager;
import com.renvavel.fzsw.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.renvavel.fzsw.AudioTest.src;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: the video player with its tabs, the course player, the video detail, and the Wi-Fi / 4G rule. */
public class VideoTest extends AppTestCase {
    /** Every MediaPlayer the video players made, the last one playing. */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void media() {
        AudioTest.prepare(this);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        for (int k = 1; k <= 20; k++) {
            for (String id : new String[]{"1401", "1402"}) {
                ShadowMediaPlayer.addMediaInfo(src(String.format("http://files.example/media/%s%03d.mp4", id, k)), new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
        }
    }

    private DataSource playing() {
        if (players.isEmpty()) return null; // no player made yet
        MediaPlayer p = players.get(players.size() - 1);
        return p.isPlaying() ? shadowOf(p).getDataSource() : null;
    }

    private void wifi(boolean on) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    /** Episode 3 of 1402 lies downloaded in a folder of its own, as the download task leaves it. */
    private String downloaded() throws Exception {
        File dir = Files.createTempDirectory("video").toFile();
        File mp4 = new File(dir, "video.mp4");
        Files.write(mp4.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(src(mp4.getPath()), new ShadowMediaPlayer.MediaInfo(40000, 0));
        CataLogBean e = new CataLogBean();
        e.setResourceId("1402003"); e.setBookId("1402"); e.setResourceName("第3集"); e.setBookType("14");
        e.setResourceUrl("http://files.example/media/1402003.mp4"); e.setVideoPath(dir.getPath() + "/"); e.setVideoState(1);
        CourseDownDataManager.createNewCourse(app, e);
        return mp4.getPath();
    }

    private static void tapRow(ListView list, int row) {
        waitUntil(() -> list.getChildCount() > row);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    @Test
    public void videoPlayerShowsTheCourseAndPlaysTheChosenEpisode() {
        wifi(true);
        XSVideoPlayActivity video = start(XSVideoPlayActivity.class, new Intent().putExtra("parentId", "1401"));
        waitUntil(() -> "01:00".equals(text(video, R.id.play_end_time)));
        assertEquals(src("http://files.example/media/1401001.mp4"), playing());
        waitUntil(() -> "Excel 高效办公 25 讲".equals(text(video, R.id.tv_relativeRec)));
        assertEquals("从表格基础到函数透视，二十五节课提升办公效率。", text(video, R.id.tv_videoDes));
        waitUntil(() -> ((RecyclerView) video.findViewById(R.id.rc_xuanji)).getAdapter().getItemCount() == 20); // its own request
        SeekBar seek = video.findViewById(R.id.seekBar);
        waitUntil(() -> seek.getProgress() > 0 && !text(video, R.id.play_current_time).equals("00:00"));

        seek.setProgress(seek.getMax() / 2);
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle();
        assertTrue(Math.abs(players.get(players.size() - 1).getCurrentPosition() - 30000) < 1000);
        video.findViewById(R.id.play).performClick();
        assertNull(playing());
        video.findViewById(R.id.play).performClick();
        idle();
        assertEquals(src("http://files.example/media/1401001.mp4"), playing());

        video.findViewById(R.id.set_speed_tv).performClick();
        assertEquals("语速×1.2", text(video, R.id.set_speed_tv));
        for (int i = 0; i < 3; i++) video.findViewById(R.id.set_speed_tv).performClick();
        assertEquals("语速×1.0", text(video, R.id.set_speed_tv));
        video.findViewById(R.id.screen_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        video.findViewById(R.id.ver_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        assertFalse(video.isFinishing());

        RecyclerView related = video.findViewById(R.id.rc_videoRelative);
        waitUntil(() -> related.getChildCount() == 1);
        related.getChildAt(0).performClick();
        Intent next = shadowOf(video).getNextStartedActivity();
        assertEquals(XSVideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1402", next.getStringExtra("parentId"));

        ((TabLayout) video.findViewById(R.id.tab_video)).getTabAt(1).select();
        tapRow(video.findViewById(R.id.lv_videoDetail), 1);
        waitUntil(() -> src("http://files.example/media/1401002.mp4").equals(playing()));
    }

    @Test
    public void aVideoPlayedToItsEndPlaysAgainOnTap() {
        wifi(true);
        XSVideoPlayActivity video = start(XSVideoPlayActivity.class, new Intent().putExtra("parentId", "1401"));
        waitUntil(() -> src("http://files.example/media/1401001.mp4").equals(playing()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // played to its end
        video.findViewById(R.id.play).performClick();
        idle();
        assertEquals(src("http://files.example/media/1401001.mp4"), playing());
    }

    @Test
    public void portraitLeavesFullScreen() {
        wifi(true);
        ActivityController<XSVideoPlayActivity> c = Robolectric.buildActivity(XSVideoPlayActivity.class,
                new Intent(app, XSVideoPlayActivity.class).putExtra("parentId", "1401")).setup();
        XSVideoPlayActivity video = c.get();
        video.findViewById(R.id.screen_btn).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertTrue((video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        video.findViewById(R.id.screen_btn).performClick();
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertEquals(0, video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void onMobileDataThePlayerAsksFor4GUnlessAllowed() {
        wifi(false);
        XSVideoPlayActivity video = start(XSVideoPlayActivity.class, new Intent().putExtra("parentId", "1401"));
        waitUntil(() -> "请检查网络，或允许4G下载".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(players.isEmpty());

        PreferencesUtil.setPrefBoolean(app, AppConfig.ALLOW_4G, true);
        ((TabLayout) video.findViewById(R.id.tab_video)).getTabAt(1).select();
        tapRow(video.findViewById(R.id.lv_videoDetail), 1);
        waitUntil(() -> src("http://files.example/media/1401002.mp4").equals(playing()));
    }

    @Test
    public void coursePlayerPlaysFromItsCatalogueAndPrefersTheDownload() throws Exception {
        wifi(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only tablet
        String local = downloaded();
        PlayCourseActivity course = start(PlayCourseActivity.class, new Intent().putExtra("parentId", "1402"));
        waitUntil(() -> src("http://files.example/media/1402001.mp4").equals(playing()));
        assertEquals("第1集", text(course, R.id.tv_courseName));
        ListView catalogue = course.findViewById(R.id.listViewChildSelection);
        tapRow(catalogue, 1);
        waitUntil(() -> src("http://files.example/media/1402002.mp4").equals(playing()));
        assertEquals("第2集", text(course, R.id.tv_courseName));
        tapRow(catalogue, 2);
        waitUntil(() -> src(local).equals(playing()));
        wifi(false); // the tablet offline: the player opens with nothing to fetch
        PlayCourseActivity offline = start(PlayCourseActivity.class, new Intent().putExtra("parentId", "1402"));
        assertEquals(0, ((ListView) offline.findViewById(R.id.listViewChildSelection)).getAdapter().getCount());
    }

    @Test
    public void courseEpisodePlaysAgainAfterItsEnd() {
        wifi(true);
        PlayCourseActivity course = start(PlayCourseActivity.class, new Intent().putExtra("parentId", "1402"));
        DataSource first = src("http://files.example/media/1402001.mp4");
        waitUntil(() -> first.equals(playing()));
        int made = players.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // played to its end
        course.findViewById(R.id.play).performClick();
        waitUntil(() -> players.size() > made && first.equals(playing()));
        int again = players.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        tapRow(course.findViewById(R.id.listViewChildSelection), 0);
        waitUntil(() -> players.size() > again && first.equals(playing()));
    }

    @Test
    public void downloadedEpisodePlaysOnMobileDataWithout4G() throws Exception {
        wifi(false);
        String local = downloaded();
        PlayCourseActivity course = start(PlayCourseActivity.class, new Intent().putExtra("parentId", "1402"));
        waitUntil(() -> "请检查网络，或允许4G下载".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(players.isEmpty());
        tapRow(course.findViewById(R.id.listViewChildSelection), 2);
        waitUntil(() -> src(local).equals(playing()));

        int made = players.size(); // and so does the video player
        XSVideoPlayActivity video = start(XSVideoPlayActivity.class, new Intent().putExtra("parentId", "1402"));
        ((TabLayout) video.findViewById(R.id.tab_video)).getTabAt(1).select();
        tapRow(video.findViewById(R.id.lv_videoDetail), 2);
        waitUntil(() -> players.size() > made && src(local).equals(playing()));
    }

    @Test
    public void videoDetailAsksForLoginBeforePlaying() {
        VideoActivity detail = start(VideoActivity.class, new Intent().putExtra("videoId", "1402").putExtra("type", "14"));
        waitUntil(() -> "零基础学摄影".equals(text(detail, R.id.tv_goods_detail_book_name)));
        assertEquals("陈光", text(detail, R.id.tv_goods_detail_book_author));
        assertEquals("免费", text(detail, R.id.tv_goods_detail_book_cur_price));
        detail.findViewById(R.id.btn_goods_detail_book_action_left).performClick();
        assertEquals(LoginSecondActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.btn_goods_detail_book_action_add_shelf).performClick();
        assertEquals("已添加书架", text(detail, R.id.btn_goods_detail_book_action_add_shelf));

        login("13800000001", "654321");
        Activity again = start(VideoActivity.class, new Intent().putExtra("videoId", "1402").putExtra("type", "14"));
        waitUntil(() -> "零基础学摄影".equals(text(again, R.id.tv_goods_detail_book_name)));
        again.findViewById(R.id.btn_goods_detail_book_action_left).performClick();
        Intent play = shadowOf(again).getNextStartedActivity();
        assertEquals(PlayCourseActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1402", play.getStringExtra("parentId"));
    }
}
