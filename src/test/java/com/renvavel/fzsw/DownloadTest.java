/*
 * Robolectric tests that drive the whole download path: the episode picker ticks rows, its
 * download button opens the queue screen, and each queue tap starts a DownloadService intent.
 * runInOneService delivers those intents by hand to the one `service` instance, and the checks
 * then read the episode files under PATH_APP_VIDEO and the stored download records. To catch a row
 * between states, a test parks a CountDownLatch task on AsyncTask.SERIAL_EXECUTOR, which holds up
 * any task queued after it until the latch is counted down. appStarted must run first in every
 * test, so that broadcasts, the local tables, the media folder and the network start fresh.
 */
package com.renvavel.fzsw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.renvavel.fzsw.activity.BatchDeleteActivity;
import com.renvavel.fzsw.activity.DownLoadAlbumDetailsActivity;
import com.renvavel.fzsw.activity.DownloadBookActivity;
import com.renvavel.fzsw.activity.ManualSortingActivity;
import com.renvavel.fzsw.activity.radio.MusicService;
import com.renvavel.fzsw.activity.radio.SelectVideoToDownloadActivity2;
import com.renvavel.fzsw.activity.radio.XSRadioPlayActivity;
import com.renvavel.fzsw.activity.splash.SplashActivity;
import com.renvavel.fzsw.activity.video.SelectVideoToDownloadActivity1;
import com.renvavel.fzsw.adapter.CourseDownLoadAdapter;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.fragment.DownLoadChildFragment;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.util.FileUtils;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.util.CourseDownDataManager;
import com.renvavel.fzsw.util.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13 media downloads (episode picker, queue, DownloadService) and J14 my downloads (albums, album
 * details, manual sorting, batch delete, playing a downloaded episode).
 */
public class DownloadTest extends AppTestCase {
    /** Size of each audio episode the server serves. */
    private static final int MP3 = 10008;
    /**
     * Built on the first runInOneService call and then reused, so every intent in one test reaches
     * the same service, as on a device; JUnit makes a new test object for each test, so this
     * starts null each time.
     */
    private DownloadService service;

    /**
     * Runs before every test; the broadcast reset has to come before the splash screen, so that
     * the app registers its receivers on the new manager.
     */
    @Before
    public void appStarted() throws Exception {
        // The support library keeps one LocalBroadcastManager per process, bound to the first test's app.
        java.lang.reflect.Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // Setting the static field to null makes the next getInstance build a manager for this
        // test's application instead of reusing one bound to an application that is gone.
        lbm.setAccessible(true);
        lbm.set(null, null);
        start(SplashActivity.class, null); // makes the local tables
        // Without this, episodes downloaded by an earlier test would already exist, and the file
        // length checks and greyed rows would not start from nothing.
        FileUtils.delFolder(AppConfig.getInstance().PATH_APP_VIDEO); // kept by the app across tests
        // Wi-Fi connected and mobile disconnected, so a tap may start a download without the
        // mobile-data toast.
        network(ConnectivityManager.TYPE_WIFI);
    }

    // ---------------------------------------------------------------- J13

    @Test
    public void tickedEpisodesDownloadIntoFilesAndShowUnderMyDownloads() {
        // Album 1502 has four episodes; only the first three are ticked and sent to the queue.
        SelectVideoToDownloadActivity2 pick = picker("1502");
        assertEquals("共4集", text(pick, R.id.tvSelectionSum));
        assertEquals("第1集", text(row(pick, R.id.swipe_target, 0), R.id.tv_name));
        for (int i = 0; i < 3; i++) {
            row(pick, R.id.swipe_target, i).findViewById(R.id.ll_courseSelectDown).performClick();
        }
        // The ticks land asynchronously; waiting for the third row's check keeps the download
        // button from sending an incomplete selection.
        waitUntil(() -> row(pick, R.id.swipe_target, 2).findViewById(R.id.img_check).isSelected());
        pick.findViewById(R.id.tv_downLoadNow).performClick();

        SelectVideoToDownloadActivity1 queue = (SelectVideoToDownloadActivity1) startNext(pick);
        // Any whole number of gigabytes passes, since the free space depends on the machine
        // running the test.
        assertTrue(text(queue, R.id.tv_phoneSize).matches("可用空间\\d+G"));
        ListView list = queue.findViewById(R.id.lv_downLoading);
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("未缓存", text(list.getChildAt(0), R.id.tv_status));
        list.getChildAt(0).findViewById(R.id.ll_downLoad).performClick();
        // The first tap also stores the album, which is what later lists it under my downloads.
        waitUntil(() -> ShenJiDataManager.getPublicationIsExist(queue, "1502") != 0); // the album is kept
        // Delivers only the first episode's intent; the serial executor is still free, so that
        // download can run.
        runInOneService();
        CountDownLatch hold = new CountDownLatch(1);
        // The blocking task sits in the serial queue, so the second download, queued after it,
        // cannot move past 0.0% until hold is counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> awaitQuietly(hold)); // the second waits its turn
        list.getChildAt(1).findViewById(R.id.ll_downLoad).performClick();
        assertEquals("正在下载", text(list.getChildAt(1), R.id.tv_status));
        assertEquals("0.0%", text(list.getChildAt(1), R.id.tv_study_progress));
        runInOneService();

        // Finished rows leave the list, so three rows become two: episode 2 (held) and episode 3
        // (never tapped).
        waitUntil(() -> list.getChildCount() == 2); // the first finished: the queue shows the two left
        assertEquals("第2集", text(list.getChildAt(0), R.id.tv_name1));
        assertEquals("正在下载", text(list.getChildAt(0), R.id.tv_status));
        assertEquals("第3集", text(list.getChildAt(1), R.id.tv_name1));
        assertEquals("未缓存", text(list.getChildAt(1), R.id.tv_status));
        // Releasing the block lets episode 2 run, and the tap below queues episode 3 behind it.
        hold.countDown();
        list.getChildAt(1).findViewById(R.id.ll_downLoad).performClick();
        runInOneService();
        waitUntil(() -> list.getChildCount() == 0); // finished rows leave the queue
        // Each of the three files must hold the full MP3 size of 10008 bytes, not a partial write.
        for (String episode : new String[] {"1502001", "1502002", "1502003"}) {
            assertEquals(MP3, file("1502", episode).length());
        }

        DownloadBookActivity downloads = start(DownloadBookActivity.class, null);
        waitUntil(() -> ((RecyclerView) downloads.findViewById(R.id.rc_downLoad)).getChildCount() == 1);
        FragmentManager fm = downloads.getSupportFragmentManager();
        Fragment page = fm.getFragments().get(0);
        // Detaching and attaching the page rebuilds its view; the count of 1 shows that rebuilding
        // does not add the album a second time.
        fm.beginTransaction().detach(page).commitNow(); // the pager drops the page's view and makes it again
        fm.beginTransaction().attach(page).commitNow();
        assertEquals(1, ((RecyclerView) downloads.findViewById(R.id.rc_downLoad)).getAdapter().getItemCount());
        // A page built for the 视频 category alone must show none of the audio albums.
        FragmentActivity videos = Robolectric.setupActivity(FragmentActivity.class); // a 视频 page has no audio album
        videos.getSupportFragmentManager().beginTransaction().add(android.R.id.content, DownLoadChildFragment.newInstance("视频")).commitNow();
        assertEquals(0, ((RecyclerView) videos.findViewById(R.id.rc_downLoad)).getAdapter().getItemCount());
        row(downloads, R.id.rc_downLoad, 0).findViewById(R.id.rl_downParent).performClick();
        Activity album = startNext(downloads);
        // The album row opens its details, which count all three finished episodes.
        assertEquals("已下载3集", text(album, R.id.tv_downDNum));
    }

    @Test
    public void pickerPagesOnAndGreysDownloadedEpisodes() {
        // Downloading episode 1 first gives the picker one finished row to grey out.
        download(picker("1501"), 1);
        SelectVideoToDownloadActivity2 pick = picker("1501");
        assertEquals("共25集", text(pick, R.id.tvSelectionSum));
        RecyclerView rv = pick.findViewById(R.id.swipe_target);
        // Row 0 (downloaded) must use text_gray, and row 1 (not downloaded) must not.
        int grey = pick.getResources().getColor(R.color.text_gray);
        assertEquals(grey, ((android.widget.TextView) row(pick, R.id.swipe_target, 0).findViewById(R.id.tv_name)).getCurrentTextColor());
        assertFalse(grey == ((android.widget.TextView) row(pick, R.id.swipe_target, 1).findViewById(R.id.tv_name)).getCurrentTextColor());

        // Row 19 is the last of the first page of 20; reaching it asks for start=20, which brings
        // the last 5 for a total of 25.
        rv.smoothScrollToPosition(19);
        waitUntil(() -> rv.getAdapter().getItemCount() == 25);
        assertTrue(log().contains("bookId=1501&type=0&start=20&pageSize=20"));
        // Scrolling to row 24 asks for start=40; the wait on the running calls and the idle let
        // any answer reach the adapter before the count of 25 is checked.
        rv.smoothScrollToPosition(24); // past the last page: nothing more, nothing lost
        waitUntil(() -> log().contains("bookId=1501&type=0&start=40"));
        waitUntil(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        idle();
        assertEquals(25, rv.getAdapter().getItemCount());

        SwipeRefreshLayout pull = pick.findViewById(R.id.swipeToLoadLayout);
        // The refresh listener does not run from setRefreshing alone, so onRefresh is called by
        // hand; it must end the spinner and bring the list back to one page of 20.
        pull.setRefreshing(true); // pulled down: the first page again
        pick.onRefresh();
        waitUntil(() -> !pull.isRefreshing());
        assertEquals(20, rv.getAdapter().getItemCount());
    }

    /** On a device whose locale writes a decimal comma, as the progress shown is rounded through text. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void pausedDownloadResumesToTheWholeFile() {
        // One episode of album 1701 is queued; the block below keeps it from running before it is
        // paused.
        ListView list = queue(picker("1701"), 1);
        View row = list.getChildAt(0);
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> awaitQuietly(hold)); // the download waits its turn
        row.findViewById(R.id.ll_downLoad).performClick();
        runInOneService();
        // A second tap on a running row pauses it; the stored state becomes -2.
        row.findViewById(R.id.ll_downLoad).performClick(); // pause
        assertEquals("暂停", text(row, R.id.tv_status));
        assertEquals(-2, CourseDownDataManager.getCourseBean(app, "1701001").getVideoState());
        // The pause intent reaches the service while the download task is still held behind the
        // latch.
        runInOneService();
        hold.countDown();
        // Once released, the held task must honour the pause and write nothing: length 0, which is
        // also what an absent file reports.
        drainDownloads();
        assertEquals(0, file("1701", "1701001").length());
        assertEquals(1, list.getAdapter().getCount());
        DownloadBookActivity downloads = start(DownloadBookActivity.class, null);
        // The downloading screen reached from my downloads lists paused rows as well: 1 row here.
        downloads.findViewById(R.id.img_shelfDown).performClick(); // my downloads list the paused one too
        assertEquals(1, ((ListView) startNext(downloads).findViewById(R.id.lv_downLoading)).getAdapter().getCount());

        // A third tap resumes; the row stays until the whole 10008 bytes are written, and the
        // stored state becomes 1.
        row.findViewById(R.id.ll_downLoad).performClick(); // resume
        assertEquals("正在下载", text(row, R.id.tv_status));
        runInOneService();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(MP3, file("1701", "1701001").length());
        assertEquals(1, CourseDownDataManager.getCourseBean(app, "1701001").getVideoState());
    }

    @Test
    public void downloadGoesOnFromWhereItsFileEnds() throws Exception {
        // Three rows are queued but only the third is tapped, so two rows stay behind after it
        // finishes.
        ListView list = queue(picker("1701"), 3);
        list.getChildAt(2).findViewById(R.id.ll_downLoad).performClick();
        // The full file as served, used both to write the partial file and to compare the result
        // byte for byte.
        byte[] whole = fetch("http://files.example/media/1701003.mp3");
        File part = file("1701", "1701003");
        part.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(part)) {
            // 4000 bytes on disk while the stored size is 0: the service has to go by the file's
            // real length.
            out.write(whole, 0, 4000); // left by an earlier run; the stored size says 0
        }
        runStartedServices();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The request must start at byte 4000; the last index is 10008 - 1 = 10007, and the total
        // is 10008.
        assertTrue(log().contains("/media/1701003.mp3 range 4000-10007/10008"));
        // An exact match proves the rest was appended after the 4000 bytes, with nothing written
        // twice and nothing skipped.
        assertTrue(Arrays.equals(whole, java.nio.file.Files.readAllBytes(part.toPath())));
    }

    /** From a server that sends each file whole, chunked and with no length, whatever the range: one new, one begun. */
    @Test
    public void streamedDownloadsAreTheWholeFiles() throws Exception {
        // Episode 1 starts from nothing, while episode 2 gets a 4000-byte partial file below.
        ListView list = queue(picker("1501"), 2);
        list.getChildAt(0).findViewById(R.id.ll_downLoad).performClick();
        list.getChildAt(1).findViewById(R.id.ll_downLoad).performClick();
        byte[] whole = fetch("http://files.example/media/1501002.mp3");
        File part = file("1501", "1501002");
        part.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(whole, 0, 4000);
        }
        runStartedServices();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(MP3, file("1501", "1501001").length());
        // Since this server sends the whole file for any range, appending it to the 4000 bytes
        // would give 14008; the equality check requires the whole file only.
        assertTrue(Arrays.equals(whole, java.nio.file.Files.readAllBytes(part.toPath())));
    }

    @Test
    public void queueRowsDeleteTickAndKeepOffMobileData() {
        ListView list = queue(picker("1502"), 2);
        // On mobile data only, the tap must show the toast and start no service intent, so
        // runInOneService returns false.
        network(ConnectivityManager.TYPE_MOBILE);
        list.getChildAt(0).findViewById(R.id.ll_downLoad).performClick();
        assertEquals("请检查网络，或允许4G下载", ShadowToast.getTextOfLatestToast());
        assertFalse(runInOneService());

        network(ConnectivityManager.TYPE_WIFI);
        CountDownLatch hold = new CountDownLatch(1);
        // The block keeps the download from running, so the delete below hits a row that has
        // started but not finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> awaitQuietly(hold));
        list.getChildAt(0).findViewById(R.id.ll_downLoad).performClick();
        runInOneService();
        assertTrue(CourseDownDataManager.getExist(app, "1502001"));
        // The directory is taken before the delete, as it is checked for removal afterwards.
        File dir = file("1502", "1502001").getParentFile();
        list.getChildAt(0).findViewById(R.id.rl_controller_box).performClick(); // delete
        idle();
        hold.countDown();
        // After the release, the held task must not bring back the deleted record or its folder.
        drainDownloads();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("第2集", ((CataLogBean) list.getAdapter().getItem(0)).getResourceName());
        assertFalse(CourseDownDataManager.getExist(app, "1502001"));
        assertFalse(dir.exists());

        ((CourseDownLoadAdapter) list.getAdapter()).setEdit(true);
        waitUntil(() -> list.getChildAt(0).findViewById(R.id.rl_check_box).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.rl_check_box).performClick(); // untick (it came ticked)
        idle();
        // Two taps untick and tick again; the row count stays 1, so in edit mode a tap never
        // deletes.
        list.getChildAt(0).findViewById(R.id.rl_check_box).performClick(); // tick, not delete
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getChildAt(0).findViewById(R.id.img_check).isSelected());
    }

    // ---------------------------------------------------------------- J14

    @Test
    public void downloadedAlbumListsItsEpisodesAndPlaysOneFromItsFile() {
        // Album 1701 opened from my downloads, with its first two episodes downloaded.
        DownLoadAlbumDetailsActivity album = album("1701", 2);
        assertEquals("已下载2集", text(album, R.id.tv_downDNum));
        assertEquals("第1集", text(row(album, R.id.rc_downDList, 0), R.id.tv_albumName));
        album.findViewById(R.id.tv_paiXu).performClick();
        assertEquals("倒序", text(album, R.id.tv_paiXu));
        // The sort button switches to 倒序, so episode 2 moves to the top.
        waitUntil(() -> "第2集".equals(text(row(album, R.id.rc_downDList, 0), R.id.tv_albumName)));

        String path = file("1701", "1701001").getPath();
        // Registers the local file with the shadow player, with a 60000 ms duration and no
        // preparation delay, so that playing it can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // In reversed order, row 1 is 第1集, whose file is 1701001.
        row(album, R.id.rc_downDList, 1).findViewById(R.id.ll_album).performClick();
        Intent play = shadowOf(album).peekNextStartedActivity();
        assertEquals(XSRadioPlayActivity.class.getName(), play.getComponent().getClassName());
        // The play screen has to be told the episode is local, so it plays the file and does not
        // stream it.
        assertTrue(play.getBooleanExtra("isLocal", false));
        startNext(album);
        // Binding the music service gives the player that the play screen started.
        MusicService.MyBinder binder = (MusicService.MyBinder) musicService.onBind(new Intent());
        waitUntil(() -> binder.getPlayer().isPlaying());
        assertEquals(DataSource.toDataSource(app, Uri.parse(path)), shadowOf(binder.getPlayer()).getDataSource());
    }

    @Test
    public void manualSortingKeepsTheDraggedOrder() {
        // Album 1502 with three episodes, so row 0 can be dragged below row 2.
        DownLoadAlbumDetailsActivity album = album("1502", 3);
        album.findViewById(R.id.tvManualSorting).performClick();
        ManualSortingActivity sort = (ManualSortingActivity) startNext(album);
        RecyclerView rv = sort.findViewById(R.id.rc_sortList);
        View first = rv.getChildAt(0);
        // The touch starts at the middle of the first row, in the list's coordinates.
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The long click stands in for the held press that starts the drag.
        first.performLongClick(); // the press held: the row is picked up
        // Steps of 8 px, one every 16 ms: for a 120 px row, 2 × 120 / 8 + 4 = 34 steps move 272
        // px, past the third row.
        for (int k = 1; k <= 2 * first.getHeight() / 8 + 4; k++) { // dragged below the third row
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * k, MotionEvent.ACTION_MOVE, x, y + 8 * k, 0));
            // Waiting for each layout lets the list swap rows before the next move.
            waitUntil(() -> !rv.isLayoutRequested());
        }
        // The release, 5000 ms after the press, ends the drag two row heights down.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y + 2 * first.getHeight(), 0));
        idle();
        sort.findViewById(R.id.tv_sortComplete).performClick();
        assertTrue(sort.isFinishing());

        // The album reloads on resume, which is what returning from the sort screen causes.
        backTo(album); // back on the album
        List<String> names = new ArrayList<>();
        for (CataLogBean b : CourseDownDataManager.initCourseListByDone(app, "1502")) names.add(b.getResourceName());
        // The stored order must now be 2, 3, 1: the first episode went to the end.
        assertEquals(Arrays.asList("第2集", "第3集", "第1集"), names);
        waitUntil(() -> "第2集".equals(text(row(album, R.id.rc_downDList, 0), R.id.tv_albumName)));
        ((RecyclerView) album.findViewById(R.id.rc_downDList)).scrollToPosition(2);
        assertEquals("第1集", text(row(album, R.id.rc_downDList, 2), R.id.tv_albumName));
    }

    @Test
    public void batchDeleteRemovesTheTickedEpisodesAndTheirFiles() {
        DownLoadAlbumDetailsActivity album = album("1501", 2);
        album.findViewById(R.id.tvBatchDeletion).performClick();
        BatchDeleteActivity del = (BatchDeleteActivity) startNext(album);
        // Deleting with nothing ticked only shows a toast.
        del.findViewById(R.id.tv_delete).performClick();
        assertEquals("请先选择分集", ShadowToast.getTextOfLatestToast());

        row(del, R.id.rc_deleteList, 0).findViewById(R.id.rl_deleteCheck).performClick();
        assertEquals("已选1首声音", text(del, R.id.tv_selectSize));
        del.findViewById(R.id.tv_delete).performClick();
        // The list shrinks to one row once the delete is done.
        waitUntil(() -> ((RecyclerView) del.findViewById(R.id.rc_deleteList)).getChildCount() == 1);
        assertEquals("第2集", text(row(del, R.id.rc_deleteList, 0), R.id.tv_deleteName));
        // Only the ticked episode's file is removed; episode 2 keeps all 10008 bytes.
        assertFalse(file("1501", "1501001").exists());
        assertEquals(MP3, file("1501", "1501002").length());

        backTo(album);
        // Back on the album, the count has to drop from 2 to 1.
        assertEquals("已下载1集", text(album, R.id.tv_downDNum));

        // Episode 1 is ticked again in the picker, so it is no longer greyed as downloaded.
        ListView list = queue(picker("1501"), 1); // the deleted episode, downloaded again with one tap
        list.getChildAt(0).findViewById(R.id.ll_downLoad).performClick();
        runInOneService();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(MP3, file("1501", "1501001").length());
    }

    // ---------------------------------------------------------------- helpers

    private void network(int type) {
        // Sets both the Wi-Fi and the mobile info; only the given type is connected, and any other
        // type leaves both disconnected.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState on = NetworkInfo.DetailedState.CONNECTED, off = NetworkInfo.DetailedState.DISCONNECTED;
        // The arguments are the state, the network type, subtype 0, available, and connected only
        // when the type matches.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                type == ConnectivityManager.TYPE_WIFI ? on : off, ConnectivityManager.TYPE_WIFI, 0, true, type == ConnectivityManager.TYPE_WIFI));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                type == ConnectivityManager.TYPE_MOBILE ? on : off, ConnectivityManager.TYPE_MOBILE, 0, true, type == ConnectivityManager.TYPE_MOBILE));
    }

    /** The episode picker, as the radio detail and album screens open it. */
    private SelectVideoToDownloadActivity2 picker(String radioId) {
        // The same extras the detail and album screens pass: the radio id and the type "radio".
        Bundle b = new Bundle();
        b.putString("radioId", radioId);
        b.putString("type", "radio");
        SelectVideoToDownloadActivity2 pick = start(SelectVideoToDownloadActivity2.class, new Intent().putExtras(b));
        RecyclerView rv = pick.findViewById(R.id.swipe_target);
        // Returns only once the first page has drawn rows, so callers can tap rows at once.
        waitUntil(() -> rv.getChildCount() > 0);
        return pick;
    }

    /** The album's detail screen, then its download button: the episode picker. */
    private SelectVideoToDownloadActivity2 fromDetail(String radioId) {
        XSRadioDetailActivity detail = start(XSRadioDetailActivity.class, new Intent().putExtra("parentId", radioId));
        // The detail screen's album record has to exist before its download button is tapped.
        waitUntil(() -> ShenJiDataManager.getPublicationIsExist(detail, radioId) != 0);
        detail.findViewById(R.id.tv_radioDownLoad).performClick();
        SelectVideoToDownloadActivity2 pick = (SelectVideoToDownloadActivity2) startNext(detail);
        RecyclerView rv = pick.findViewById(R.id.swipe_target);
        waitUntil(() -> rv.getChildCount() > 0);
        return pick;
    }

    /** The queue with the first n episodes of the album ticked and sent to it. */
    private ListView queue(SelectVideoToDownloadActivity2 pick, int n) {
        for (int i = 0; i < n; i++) {
            // Each tick is processed before the next, so no selection is lost.
            row(pick, R.id.swipe_target, i).findViewById(R.id.ll_courseSelectDown).performClick();
            idle();
        }
        pick.findViewById(R.id.tv_downLoadNow).performClick();
        Activity queue = startNext(pick);
        ListView list = queue.findViewById(R.id.lv_downLoading);
        // Waits for exactly n rows, one for each episode sent.
        waitUntil(() -> list.getChildCount() == n);
        return list;
    }

    /** Downloads the first n episodes of the album through the picker and the queue. */
    private void download(SelectVideoToDownloadActivity2 pick, int n) {
        ListView list = queue(pick, n);
        for (int i = 0; i < n; i++) {
            // Taps every row, then delivers all their intents together to one service.
            list.getChildAt(i).findViewById(R.id.ll_downLoad).performClick();
        }
        runInOneService();
        // The queue empties only when every download has finished.
        waitUntil(() -> list.getAdapter().getCount() == 0);
    }

    /** My downloads, then the album's row. */
    private DownLoadAlbumDetailsActivity album(String radioId, int n) {
        download(fromDetail(radioId), n);
        // The one album row appears once the download is recorded.
        DownloadBookActivity downloads = start(DownloadBookActivity.class, null);
        waitUntil(() -> ((RecyclerView) downloads.findViewById(R.id.rc_downLoad)).getChildCount() == 1);
        row(downloads, R.id.rc_downLoad, 0).findViewById(R.id.rl_downParent).performClick();
        DownLoadAlbumDetailsActivity album = (DownLoadAlbumDetailsActivity) startNext(downloads);
        // Returns only once the detail list holds all n episodes.
        waitUntil(() -> ((RecyclerView) album.findViewById(R.id.rc_downDList)).getAdapter().getItemCount() == n);
        return album;
    }

    /** Returns to the screen, as when the one above it finishes. */
    private static void backTo(Activity a) {
        // Pause then resume, so the screen reloads in onResume as when the screen above it closes.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        idle();
    }

    private static View row(Activity a, int listId, int i) {
        RecyclerView rv = a.findViewById(listId);
        // Waits until a view holder exists at position i; unlike scrolling, this only works for
        // rows already in view.
        waitUntil(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static File file(String album, String episode) {
        // Each episode is kept at <album>/<episode>/video/radio.mp3 under the app's media folder.
        return new File(AppConfig.getInstance().PATH_APP_VIDEO + "/" + album + "/" + episode + "/video/radio.mp3");
    }

    /** Hands each intent started for the DownloadService to one instance, as Android does while it runs. */
    private boolean runInOneService() {
        // The service is built and created once; later calls reuse it so that its state carries
        // over between deliveries.
        if (service == null) service = Robolectric.buildService(DownloadService.class).create().get();
        boolean any = false;
        Intent intent;
        // Drains every started-service intent; those for other services are taken off the queue
        // but not run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(DownloadService.class.getName())) {
                // The start id is always 1, and flags are 0.
                service.onStartCommand(intent, 0, 1);
                any = true;
            }
        }
        // True only if at least one intent was for DownloadService.
        return any;
    }

    /** Waits until the downloads queued so far have run and their reports are shown. */
    private static void drainDownloads() {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this marker task runs only after every
        // download queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitUntil(() -> done.getCount() == 0);
        // The idle lets the main thread show the reports those downloads posted.
        idle();
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared when it threw.
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response into memory; episodes here are only 10008 bytes.
            return in.readAllBytes();
        }
    }
}
