/*
 * Robolectric tests that drive the audio screens against the local server and the service's
 * shadowed MediaPlayer. Each test starts screens, waits for their text or playback to reach an
 * expected state, then taps controls and checks the player's data source, the toasts and the
 * intents started. prepare runs before each test to make the tables and set strict player state
 * checks. episodes must register media before a screen plays, because the shadow player opens only
 * registered sources. The helpers are static so other test classes can call them with their own
 * AppTestCase.
 */
package com.renvavel.fzsw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.SeekBar;

import com.renvavel.fzsw.activity.radio.MusicService;
import com.renvavel.fzsw.activity.radio.RadioPlayActivity;
import com.renvavel.fzsw.activity.radio.RadioPlayListActivity;
import com.renvavel.fzsw.activity.radio.SelectVideoToDownloadActivity2;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.activity.radio.XSRadioPlayActivity;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.db.ShenJiDataBase;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.util.CourseDownDataManager;
import com.renvavel.middleware.util.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the audio detail, the player and its play list, a downloaded album, and MusicService's list. */
public class AudioTest extends AppTestCase {

    /**
     * The local tables, as the app makes them at start; players refuse calls in a wrong state, and a screen letting go
     * of the service hears no disconnection, as on Android.
     */
    @Before
    public void tables() {
        // Runs after AppTestCase's own @Before, so musicService has already been built.
        prepare(this);
    }

    static void prepare(AppTestCase t) {
        // A bare activity serves as the context for making the tables.
        ShenJiDataBase.initDataBase(Robolectric.buildActivity(Activity.class).create().get());
        // EMULATE makes wrong-state calls fail as they would on a device instead of passing
        // silently.
        shadowOf(t.musicService.new MyBinder().getPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // With this off, the unbinding in close triggers no onServiceDisconnected callback.
        shadowOf(t.app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Lets MediaPlayer open each episode URL of the book (Robolectric's player knows only these). */
    static void episodes(String bookId, int count, int durationMs) {
        // Sources are numbered with three zero-padded digits, so book 1501 and k 3 give a URL
        // ending in 1501003.mp3. Each gets the given duration and no preparation delay.
        for (int k = 1; k <= count; k++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.format("http://files.example/media/%s%03d.mp3", bookId, k)),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
    }

    static DataSource playing(MusicService service) {
        // The data source last set on the service's player, that is the episode it is on, whether
        // or not it is playing.
        return shadowOf(service.new MyBinder().getPlayer()).getDataSource();
    }

    static DataSource src(String path) {
        return DataSource.toDataSource(path);
    }

    static boolean isPlaying(MusicService service) {
        return service.new MyBinder().getPlayer().isPlaying();
    }

    /** The screen started and in front, before its service connection or any answer has come. */
    static <T extends Activity> ActivityController<T> resumed(Class<T> screen, Intent extras) {
        // Stops at resume without idling the main looper, unlike start, so the bind callback and
        // network answers are still pending when the test acts.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras))
                .create().start().postCreate(null).resume();
    }

    /** The progress timers running in the JVM. */
    static long timers() {
        // Counts threads by the default java.util.Timer name prefix, so any timer in the JVM
        // counts; tests compare the result with a count taken earlier.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Closes the screen, as Android does when the user leaves it. */
    static void close(Activity screen) {
        // Pause, stop and destroy are driven in that order on the instance itself, because start
        // returns no controller to drive them with.
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(screen);
        i.callActivityOnStop(screen);
        i.callActivityOnDestroy(screen);
    }

    /** Starts the player as ReadBookUtil and VideoActivity do, and waits for the first episode. */
    static RadioPlayActivity player(AppTestCase t, String bookId, String title) {
        RadioPlayActivity player = t.start(RadioPlayActivity.class, new Intent().putExtra("parentId", bookId)
                .putExtra("title", title).putExtra("coverUrl", "http://files.example/img/cover/" + bookId + ".png"));
        // The first episode's subtitle is the sign that the album has loaded.
        waitUntil(() -> "第1集".equals(text(player, R.id.tv_radioSubTitle)));
        return player;
    }

    @Test
    public void detailShowsTheAlbumItsEpisodesAndEntries() {
        // Album 1502 should show four episodes, and tapping the second row should open the other
        // player at position 1 with the full list.
        Activity detail = start(XSRadioDetailActivity.class, new Intent().putExtra("parentId", "1502"));
        waitUntil(() -> "青云剑歌（有声版）".equals(text(detail, R.id.tv_bookTitle)));
        assertEquals("主播：墨言", text(detail, R.id.tv_radioAuthor));
        assertEquals("18000人收听", text(detail, R.id.tv_bookReadNum));
        ListView episodes = detail.findViewById(R.id.lv_videoDetail);
        // Both the count and more than one laid-out child are needed, because getChildAt(1) is
        // used below.
        waitUntil(() -> episodes.getAdapter().getCount() == 4 && episodes.getChildCount() > 1);
        assertEquals("第2集", text(episodes.getChildAt(1), R.id.tv_playListName));

        episodes.performItemClick(episodes.getChildAt(1), 1, 1);
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(XSRadioPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals(4, ((ArrayList<?>) play.getSerializableExtra("cataList")).size());

        // Adding the album to the shelf changes the button's text in place.
        detail.findViewById(R.id.tv_addShelf).performClick();
        assertEquals("已添加书架", text(detail, R.id.tv_addShelf));
        detail.findViewById(R.id.tv_radioDownLoad).performClick();
        Intent down = shadowOf(detail).getNextStartedActivity();
        assertEquals(SelectVideoToDownloadActivity2.class.getName(), down.getComponent().getClassName());
        assertEquals("1502", down.getStringExtra("radioId"));
    }

    @Test
    public void anAlbumThatFailsToLoadKeepsItsScreensUp() {
        // For an unknown album, the share tap should give a toast rather than fail.
        Activity detail = start(XSRadioDetailActivity.class, new Intent().putExtra("parentId", "1599")); // one the server doesn't know
        detail.findViewById(R.id.tv_radioShare).performClick();
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());

        RadioPlayActivity player = start(RadioPlayActivity.class, new Intent().putExtra("parentId", "1599"));
        // Waits until no OkHttp call is running, then idles so their callbacks have run, before
        // tapping next on a player that has no episodes.
        waitUntil(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        idle();
        player.findViewById(R.id.btn_multimedia_next).performClick();
        // Next with nothing loaded must not start playback.
        assertFalse(isPlaying(musicService));
    }

    @Test
    public void controlsTappedBeforeTheServiceConnectsWaitForIt() {
        episodes("1502", 4, 30000);
        // Both players are resumed without idling, so the taps and seeks below reach them before
        // the service connects.
        RadioPlayActivity radio = resumed(RadioPlayActivity.class, new Intent().putExtra("parentId", "1502")).get();
        XSRadioPlayActivity xs = resumed(XSRadioPlayActivity.class, new Intent().putExtra("parentId", "1502")).get();
        for (int id : new int[]{R.id.btn_multimedia_prev, R.id.btn_multimedia_play, R.id.btn_multimedia_next}) radio.findViewById(id).performClick();
        for (int id : new int[]{R.id.img_radioPre, R.id.img_radioPlay, R.id.img_radioNext}) xs.findViewById(id).performClick();
        for (Activity screen : new Activity[]{radio, xs}) {
            SeekBar seek = screen.findViewById(R.id.sb_multimedia);
            shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 50, true);
        }
        // Once the pending work runs, playback ends up on the first episode: the early taps
        // neither move it elsewhere nor leave it stopped.
        waitUntil(() -> isPlaying(musicService));
        assertEquals(src("http://files.example/media/1502001.mp3"), playing(musicService));
    }

    @Test
    public void leavingBeforeTheDetailsArrive() {
        // Three screens are closed before any answer comes; the test passes if the late callbacks
        // don't throw.
        ActivityController<XSRadioDetailActivity> detail = resumed(XSRadioDetailActivity.class, new Intent().putExtra("parentId", "1502"));
        ActivityController<RadioPlayActivity> radio = resumed(RadioPlayActivity.class, new Intent().putExtra("parentId", "1501"));
        ActivityController<XSRadioPlayActivity> xs = resumed(XSRadioPlayActivity.class, new Intent().putExtra("parentId", "1501"));
        for (ActivityController<?> screen : new ActivityController<?>[]{detail, radio, xs}) screen.pause().stop().destroy();
        // the answers then come to closed screens, which load no cover
        waitUntil(() -> ShenJiDataManager.getPublicationIsExist(detail.get(), "1502") != 0); // the detail's answer has come
        // The detail's answer alone is not enough; the two players' requests must also finish
        // before the final idle runs their callbacks.
        waitUntil(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        idle();
    }

    @Test
    public void playerPlaysStepsPausesAndSeeks() {
        // Twenty episodes of 30 s each.
        episodes("1501", 20, 30000);
        // Taken before the player starts, so the later check counts only the timers it adds.
        long timersBefore = timers();
        RadioPlayActivity player = player(this, "1501", "午夜电台悬疑故事");
        assertEquals(src("http://files.example/media/1501001.mp3"), playing(musicService));
        // 30000 ms shows as 00:30.
        waitUntil(() -> "00:30".equals(text(player, R.id.tv_multimedia_total_time)));
        // The current time must move off 00:00, which shows that progress updates run.
        waitUntil(() -> !"00:00".equals(text(player, R.id.tv_multimedia_cur_time)) && text(player, R.id.tv_multimedia_cur_time).length() > 0);

        player.findViewById(R.id.btn_multimedia_next).performClick();
        waitUntil(() -> "第2集".equals(text(player, R.id.tv_radioSubTitle)));
        assertEquals(src("http://files.example/media/1501002.mp3"), playing(musicService));
        // From episode 2 the first prev reaches episode 1, and the second finds no earlier one and
        // shows the first-item toast.
        player.findViewById(R.id.btn_multimedia_prev).performClick();
        player.findViewById(R.id.btn_multimedia_prev).performClick();
        waitUntil(() -> "第1集".equals(text(player, R.id.tv_radioSubTitle)));
        assertEquals("已为第一个", ShadowToast.getTextOfLatestToast());
        // After three episode changes there is still only one progress timer more than before.
        waitUntil(() -> timers() == timersBefore + 1); // one progress timer, however often the episode changed

        // a slow stream buffers while the screen goes on
        ShadowMediaPlayer.addMediaInfo(src("http://files.example/media/1501002.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 5000));
        // Episode 2 now has a 5000 ms preparation delay; the tap must return in under 5000 ms of
        // looper time, so preparing does not block the main thread.
        long before = SystemClock.uptimeMillis();
        player.findViewById(R.id.btn_multimedia_next).performClick();
        assertTrue(SystemClock.uptimeMillis() - before < 5000);
        // Advancing the clock 6 s lets the delayed preparation finish, after which the player is
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(isPlaying(musicService));
        // prev goes back to episode 1, whose source has no delay.
        player.findViewById(R.id.btn_multimedia_prev).performClick();
        waitUntil(() -> isPlaying(musicService));

        // The play button toggles: the first tap pauses, the second resumes.
        player.findViewById(R.id.btn_multimedia_play).performClick();
        assertFalse(isPlaying(musicService));
        player.findViewById(R.id.btn_multimedia_play).performClick();
        assertTrue(isPlaying(musicService));

        SeekBar seek = player.findViewById(R.id.sb_multimedia);
        // A user seek to 50 is expected to land within a second of 15000 ms, half of the 30000 ms
        // episode.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 50, true);
        idle();
        assertTrue(Math.abs(musicService.getMusicCurTime() - 15000) < 1000);
    }

    @Test
    public void playListChoiceIsPlayed() {
        episodes("1501", 20, 30000);
        RadioPlayActivity player = player(this, "1501", "午夜电台悬疑故事");
        player.findViewById(R.id.btn_multimedia_play_list).performClick();
        // startNext builds the list screen from the intent the player started.
        RadioPlayListActivity list = (RadioPlayListActivity) startNext(player);
        ListView rows = list.findViewById(R.id.listViewChildSelection);
        waitUntil(() -> rows.getChildCount() > 3);
        // Third row, index 2, which should become episode 3.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertTrue(list.isFinishing());
        // The list's result code and intent are passed to the player by hand, since separately
        // built activities don't deliver results to each other.
        shadowOf(player).receiveResult(new Intent(player, RadioPlayListActivity.class), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitUntil(() -> "第3集".equals(text(player, R.id.tv_radioSubTitle)));
        assertEquals(src("http://files.example/media/1501003.mp3"), playing(musicService));
        assertTrue(isPlaying(musicService));
    }

    /** The loading dialog that the players and the play list show: one asked for again while it shows takes its place. */
    @Test
    public void loadingDialogAskedForTwiceLeavesNoneBehind() {
        // A bare activity is enough to host the dialog.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog.isLoading(screen);
        Dialog first = ShadowDialog.getLatestDialog();
        // Asked for again while the first dialog shows; after finishLoading neither the first nor
        // the latest dialog may still be showing.
        LoadingDialog.isLoading(screen);
        LoadingDialog.finishLoading();
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lastEpisodeGoesOnToTheFirst() {
        // Four episodes of 2 s each.
        episodes("1502", 4, 2000);
        RadioPlayActivity player = player(this, "1502", "青云剑歌（有声版）");
        // Three taps on next go from episode 1 to episode 4.
        for (int i = 0; i < 3; i++) player.findViewById(R.id.btn_multimedia_next).performClick();
        waitUntil(() -> "第4集".equals(text(player, R.id.tv_radioSubTitle)));
        // Next on the last episode shows the last-item toast and wraps to the first, with curPage
        // back at 0.
        player.findViewById(R.id.btn_multimedia_next).performClick();
        assertEquals("已为最后一个", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> "第1集".equals(text(player, R.id.tv_radioSubTitle)));
        assertEquals(0, musicService.curPage);
        assertEquals(src("http://files.example/media/1502001.mp3"), playing(musicService));
    }

    @Test
    public void downloadedAlbumPlaysFromItsLocalFiles() throws Exception {
        ArrayList<CataLogBean> done = new ArrayList<>();
        for (int k = 1; k <= 2; k++) {
            // Each episode gets its own temporary directory holding radio.mp3, registered as 20 s
            // of media so the player can open the local file.
            File dir = Files.createTempDirectory("radio").toFile();
            File mp3 = new File(dir, "radio.mp3");
            Files.write(mp3.toPath(), new byte[]{1, 2, 3});
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
            CataLogBean e = new CataLogBean();
            e.setResourceId("170100" + k); e.setBookId("1701"); e.setResourceName("第" + k + "集"); e.setBookType("17");
            // The video path ends in a slash because the expected source is that path followed by
            // radio.mp3.
            e.setResourceUrl("http://files.example/media/170100" + k + ".mp3"); e.setVideoPath(dir.getPath() + "/"); e.setVideoState(1);
            CourseDownDataManager.createNewCourse(app, e);
        }
        done.addAll(CourseDownDataManager.initCourseListByDone(app, "1701"));
        assertEquals(2, done.size());

        // isLocal with position 1 starts the player on the second downloaded episode, and the next
        // check expects its local file as the source rather than its web link.
        Intent intent = new Intent().putExtra("parentId", "1701").putExtra("position", 1)
                .putExtra("cataList", done).putExtra("isLocal", true);
        XSRadioPlayActivity player = start(XSRadioPlayActivity.class, intent);
        waitUntil(() -> isPlaying(musicService));
        assertEquals(src(CourseDownDataManager.getCourseBean(app, "1701002").getVideoPath() + "radio.mp3"), playing(musicService));
        player.findViewById(R.id.img_radioPre).performClick();
        // prev moves to the first downloaded episode's file.
        waitUntil(() -> src(done.get(0).getVideoPath() + "radio.mp3").equals(playing(musicService)));

        // The count is taken before closing, so a drop of one shows the closed player unbound from
        // the service.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        close(player); // the closed player lets go of the service
        assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
    }
}
