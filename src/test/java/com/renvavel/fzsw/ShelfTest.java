/*
 * Drives the main screen's 书架 tab end to end under Robolectric against the test servers. Each test
 * seeds a shelf for its own device id in one of three ways: through the detail screens, through
 * direct HTTP add requests, or through local rows written with ShenJiDataManager. It then opens
 * MainActivity on index 0 and acts on the grid's cells. Between steps, settle polls the OkHttp
 * dispatcher until no call is running or queued and then idles the main looper, so that response
 * callbacks have run before anything is asserted. Local results are read back through
 * getPublicationIsExist, whose values 0, 1 and -2 are what these tests compare.
 */
package com.renvavel.fzsw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.book.XSBookDetailActivity;
import com.renvavel.fzsw.activity.main.MainActivity;
import com.renvavel.fzsw.activity.mine.TaskCenterActivity;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.activity.search.SearchShelfByCateActivity;
import com.renvavel.fzsw.activity.splash.SplashActivity;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.fragment.BookShelvesFragment;
import com.renvavel.fzsw.fragment.xiaoshuo.XSShelfListFragment;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.utils.SystemUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15: the 书架 tab (server shelf of this device, banner, week reading, search, 签到, open, delete,
 * read and download progress).
 */
public class ShelfTest extends AppTestCase {
    /**
     * Every direct shelf request and server listing check is keyed on this id, so those requests
     * hit the same shelf that the app reads.
     */
    private String device;
    /**
     * Used as the Context for ShenJiDataManager writes that happen before any main screen exists.
     */
    private Activity splash;

    @Before
    public void appStarted() {
        splash = start(SplashActivity.class, null); // makes the local tables
        ShenJiDataManager.getBookList().clear(); // the in-memory shelf outlives each test's app
        device = SystemUtils.getIMEI(app); // a new device for each test
        // The connectivity shadow is set to report a connected Wi-Fi network, so the screens'
        // network-state checks find an active connection.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /**
     * Covers four things in turn. A novel is added by its detail button, and an audio album by
     * only opening its detail screen. The grid order, the banner and its dots are checked. A long
     * press reveals delete without opening anything, and the delete reaches both the server and
     * the local store. Finally a progress broadcast updates the album's label and its stored
     * progress.
     */
    @Test
    public void shelfShowsWhatWasAddedAndTheBannerAndDeletesByLongPress() throws Exception {
        XSBookDetailActivity book = start(XSBookDetailActivity.class, new Intent().putExtra("bookId", "1303").putExtra("type", "13"));
        // The detail request must have answered before the add button is tapped.
        settle();
        book.findViewById(R.id.tv_addShelf).performClick();
        waitUntil(() -> ShenJiDataManager.getPublicationIsExist(book, "1303") != 0);
        // No button is tapped here: opening the album's detail screen is expected to store it by
        // itself.
        XSRadioDetailActivity album = start(XSRadioDetailActivity.class, new Intent().putExtra("parentId", "1502"));
        waitUntil(() -> ShenJiDataManager.getPublicationIsExist(album, "1502") != 0);

        MainActivity main = shelf();
        RecyclerView grid = main.findViewById(R.id.swipe_target);
        waitUntil(() -> grid.getChildCount() == 2);
        // The album, added second, is expected at position 0 and is marked by its type flag.
        assertEquals("青云剑歌（有声版）", text(cell(grid, 0), R.id.tv_bs_book_name));
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.iv_book_type_flag).getVisibility());
        assertEquals("锦绣嫡女", text(cell(grid, 1), R.id.tv_bs_book_name));

        ViewPager banner = main.findViewById(R.id.vp_shelve);
        // The banner fills asynchronously, so the test waits for its adapter to report three pages
        // before counting the dots.
        waitUntil(() -> banner.getAdapter().getCount() == 3);
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.ll_bannerDot)).getChildCount());
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick(); // the first banner: 1301
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(XSBookDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1301", opened.getStringExtra("bookId"));

        View held = cell(grid, 1).findViewById(R.id.rl_bs_book); // held as a finger does, then let go
        // Clearing the started-activity queue lets the later null check prove that releasing the
        // finger opened no screen.
        shadowOf(main).clearNextStartedActivities();
        long t = SystemClock.uptimeMillis();
        held.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The main looper is advanced past the platform long-press timeout, plus a 100 ms margin,
        // so the pending long-press callback fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // This UP event reuses the DOWN's down time, so the view treats both events as one gesture
        // rather than a new tap.
        held.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        waitUntil(() -> cell(grid, 1).findViewById(R.id.btn_bs_delete).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(main).getNextStartedActivity());
        cell(grid, 1).findViewById(R.id.btn_bs_delete).performClick();
        // A delete must show up in three places: the adapter shrinking to one item, the server
        // listing no longer containing the id, and the local lookup returning 0.
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        assertFalse(get("http://books.example/bookcase/bookList?macId=" + device).contains("1303"));
        assertEquals(0, ShenJiDataManager.getPublicationIsExist(main, "1303"));

        main.sendBroadcast(new Intent("BOOKPROGRESS").putExtra("bookId", "1502").putExtra("PROGRESS", "第2集"));
        // The screen prefixes the broadcast PROGRESS value, so 第2集 is shown as 已读：第2集.
        waitUntil(() -> "已读：第2集".equals(text(cell(grid, 0), R.id.tv_bs_book_price)));
        assertEquals("第2集", ShenJiDataManager.getGoodBean(main, "1502").getProgress());
        cell(grid, 0).findViewById(R.id.rl_bs_book).performClick(); // the album opens its detail
        Intent radio = shadowOf(main).getNextStartedActivity();
        assertEquals(XSRadioDetailActivity.class.getName(), radio.getComponent().getClassName());
        assertEquals("1502", radio.getStringExtra("parentId"));
    }

    /**
     * The first delete's HTTP call finishes before the second delete button is tapped. Sleeping
     * the test thread does not idle the main looper, so the first delete's callback is still
     * pending when the second tap lands. Each tap must still remove its own book, leaving only the
     * third.
     */
    @Test
    public void twoDeletesTappedBeforeTheFirstAnswerRemoveTheirOwnBooks() throws Exception {
        // The books are added straight over HTTP, so the app never sees them being added.
        for (String id : new String[]{"1301", "1302", "1303"}) {
            get("http://shelf-api.example/bookcase/bookAdd?macId=" + device + "&bookId=" + id);
        }
        MainActivity main = shelf();
        RecyclerView grid = main.findViewById(R.id.swipe_target);
        waitUntil(() -> grid.getChildCount() == 3);
        // The third book's name is captured first, because removals shift adapter positions.
        String third = text(cell(grid, 2), R.id.tv_bs_book_name);
        cell(grid, 0).findViewById(R.id.rl_bs_book).performLongClick();
        // The test waits on cell 1's button, so the long press on cell 0 is expected to put the
        // other cells into delete mode as well.
        waitUntil(() -> cell(grid, 1).findViewById(R.id.btn_bs_delete).getVisibility() == View.VISIBLE);
        // Both button views are taken before any click, so the second one is the view that sat at
        // position 1 before the first removal.
        View first = cell(grid, 0).findViewById(R.id.btn_bs_delete), second = cell(grid, 1).findViewById(R.id.btn_bs_delete);
        first.performClick();
        while (OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0) {
            Thread.sleep(20); // answered, its callback not yet run
        }
        second.performClick();
        settle();
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(third, text(cell(grid, 0), R.id.tv_bs_book_name));
    }

    /**
     * The book that moves into the deleted book's slot must show its own, empty, progress label.
     * It must not keep the label that was bound for the removed book.
     */
    @Test
    public void theBookTakingADeletedBooksPlaceShowsItsOwnProgress() throws Exception {
        for (String id : new String[]{"1301", "1303"}) {
            get("http://shelf-api.example/bookcase/bookAdd?macId=" + device + "&bookId=" + id);
            GoodsBean novel = new GoodsBean();
            novel.setId(id);
            novel.setBookType("13");
            novel.state = 2; // kept as the shelf keeps an online novel it opened
            ShenJiDataManager.createNewPublication(splash, novel);
        }
        MainActivity main = shelf();
        RecyclerView grid = main.findViewById(R.id.swipe_target);
        waitUntil(() -> grid.getChildCount() == 2);
        String first = text(cell(grid, 0), R.id.tv_bs_book_name), second = text(cell(grid, 1), R.id.tv_bs_book_name);
        // The order of the two cells is not fixed, so the broadcast targets whichever id the
        // cell-0 name belongs to: 1301 when the name is 青云剑歌, otherwise 1303.
        main.sendBroadcast(new Intent("BOOKPROGRESS").putExtra("bookId", "青云剑歌".equals(first) ? "1301" : "1303").putExtra("PROGRESS", "第5章"));
        waitUntil(() -> "已读：第5章".equals(text(cell(grid, 0), R.id.tv_bs_book_price)));
        cell(grid, 0).findViewById(R.id.rl_bs_book).performLongClick();
        waitUntil(() -> cell(grid, 0).findViewById(R.id.btn_bs_delete).getVisibility() == View.VISIBLE);
        cell(grid, 0).findViewById(R.id.btn_bs_delete).performClick();
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(second, text(cell(grid, 0), R.id.tv_bs_book_name));
        // An empty price label shows that the moved book's row carries no progress over from the
        // deleted one.
        assertEquals("", text(cell(grid, 0), R.id.tv_bs_book_price));
    }

    /**
     * While logged out, search opens its screen and 签到 sends the user to login. After logging in,
     * the week-reading figure and 签到 behave for the user.
     */
    @Test
    public void searchAndSignInGoThroughTheLoginGate() throws Exception {
        MainActivity main = shelf();
        main.findViewById(R.id.img_shelfSearch).performClick();
        assertEquals(SearchShelfByCateActivity.class.getName(), next(main));
        main.findViewById(R.id.tv_shelve_sign).performClick();
        assertEquals(LoginSecondActivity.class.getName(), next(main));

        login("13800000000", "123456");
        // A fresh main screen is opened so that the shelf requests are made for the now logged-in
        // user.
        MainActivity again = shelf();
        // The server's userRead is divided as an integer by 60000 to give whole minutes,
        // truncated: 150000 gives 2.
        int minutes = new JSONObject(get("http://books.example/bookcase/bookCaseBan?userId=10001")).getJSONObject("data").getInt("userRead") / 60000;
        waitUntil(() -> String.valueOf(minutes).equals(text(again, R.id.tv_week_Read)));
        again.findViewById(R.id.tv_shelve_sign).performClick();
        assertEquals(TaskCenterActivity.class.getName(), next(again));
    }

    /**
     * Tapping a shelf book that has no local row starts its download. The test waits for the local
     * status to become 1 and for the progress bar to hide. A second tap with nobody logged in must
     * go to login instead of opening the book.
     */
    @Test
    public void shelfBookDownloadsWithItsBarThenOpensOnlyForAReader() throws Exception {
        get("http://shelf-api.example/bookcase/bookAdd?macId=" + device + "&bookId=1102"); // kept from an earlier install
        MainActivity main = shelf();
        RecyclerView grid = main.findViewById(R.id.swipe_target);
        waitUntil(() -> grid.getChildCount() == 1);
        cell(grid, 0).findViewById(R.id.rl_bs_book).performClick();
        waitUntil(() -> stateOf(main, "1102") == 1);
        waitUntil(() -> cell(grid, 0).findViewById(R.id.bs_pb).getVisibility() == View.GONE);

        cell(grid, 0).findViewById(R.id.rl_bs_book).performClick(); // downloaded, but nobody is logged in
        assertEquals(LoginSecondActivity.class.getName(), next(main));
    }

    /**
     * The local status and the bar are driven only by progress broadcasts. A complete report of
     * the first type leaves the status at 0, the third type sets it to -2 and records the
     * percentage, and only the second type sets it to 1.
     */
    @Test
    public void downloadProgressBroadcastsMoveTheBarAndTheState() throws Exception {
        GoodsBean pdf = new GoodsBean();
        pdf.setId("1101");
        pdf.setBookType("11");
        pdf.state = 0; // kept as the shelf keeps a book it starts to download
        ShenJiDataManager.createNewPublication(splash, pdf);
        waitUntil(() -> ShenJiDataManager.getGoodBean(splash, "1101") != null);
        MainActivity main = shelf();
        RecyclerView grid = main.findViewById(R.id.swipe_target);
        waitUntil(() -> grid.getChildCount() == 1);

        // A rate of 0.45 shows the bar at 45.
        progress(100001, 0.45);
        waitUntil(() -> cell(grid, 0).findViewById(R.id.bs_pb).getVisibility() == View.VISIBLE);
        assertEquals(45, ((ProgressBar) cell(grid, 0).findViewById(R.id.bs_pb)).getProgress());
        progress(100001, 1.0); // downloaded, not yet unpacked
        // Here nothing is waited for, so idling is enough to let the broadcast's receiver run
        // before the status check.
        idle();
        assertEquals(0, stateOf(main, "1101"));
        progress(100003, 1.0); // the zip did not unpack
        waitUntil(() -> "100%".equals(ShenJiDataManager.getGoodBean(main, "1101").getmDownloadProgress()));
        assertEquals(-2, stateOf(main, "1101"));
        progress(100003, 0.5); // stopped half way
        waitUntil(() -> "50%".equals(ShenJiDataManager.getGoodBean(main, "1101").getmDownloadProgress()));
        assertEquals(-2, stateOf(main, "1101"));
        // This broadcast carries a GoodsBean under "book" instead of a rate and book type.
        main.sendBroadcast(new Intent("action_progress").putExtra("book", new GoodsBean()).putExtra("type", 100002).putExtra("bookID", "1101"));
        idle();
        assertEquals(-2, stateOf(main, "1101")); // the "book" form is not a report
        progress(100002, 1.0);
        waitUntil(() -> stateOf(main, "1101") == 1);
        waitUntil(() -> cell(grid, 0).findViewById(R.id.bs_pb).getVisibility() == View.GONE);
    }

    /** The older shelf screen (no screen hosts it) shows the chosen tab's items again when the user comes back. */
    @Test
    public void olderShelfKeepsTheChosenTabOnReturn() {
        // The two kept books differ in book type, 13 and 15, so each category tab has exactly one
        // of them to filter.
        keep("1303", "13", "锦绣嫡女");
        keep("1502", "15", "青云剑歌（有声版）");
        // The fragment is hosted in a bare FragmentActivity, because no screen of the app hosts
        // it.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BookShelvesFragment()).commitNow();
        AdapterView<?> grid = host.get().findViewById(R.id.mgv_bookShelf);
        ((TabLayout) host.get().findViewById(R.id.tab_shelfCate)).getTabAt(1).select(); // 听书
        assertEquals(List.of("青云剑歌（有声版）"), CategoryTest.rows(grid, R.id.tv_bs_book_name));
        // Running the activity through pause, stop, restart, start and resume imitates leaving for
        // another screen and returning.
        host.pause().stop().restart().start().resume(); // another screen, then back
        assertEquals(List.of("青云剑歌（有声版）"), CategoryTest.rows(grid, R.id.tv_bs_book_name));
    }

    /** A shelf tab page whose view the pager makes anew listens for reading progress once, and not after it is gone. */
    @Test
    public void shelfTabPageListensOnce() {
        // Detaching and then attaching the page destroys and recreates its view. A receiver
        // registered once per view creation would therefore give a count of 2, not 1.
        FragmentManager fm = Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager();
        Fragment page = XSShelfListFragment.newInstance("听书");
        fm.beginTransaction().add(android.R.id.content, page).commitNow();
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("BOOKPROGRESS")).size());
        // Removing the page must unregister its receiver, bringing the count to 0.
        fm.beginTransaction().remove(page).commitNow();
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("BOOKPROGRESS")).size());
    }

    // ---------------------------------------------------------------- helpers

    /** Puts the book on this device's shelf, as its detail screen's button does. */
    private void keep(String id, String bookType, String name) {
        GoodsBean b = new GoodsBean();
        b.setId(id);
        b.setBookType(bookType);
        b.setName(name);
        ShenJiDataManager.createNewPublication(splash, b);
        // The helper waits until the row can be read back, so callers can open screens right after
        // it returns.
        waitUntil(() -> ShenJiDataManager.getGoodBean(splash, id) != null);
    }

    /** The main screen on its 书架 tab. */
    private MainActivity shelf() {
        // The index extra 0 selects the shelf tab. settle then lets the shelf's requests answer.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("index", 0));
        settle();
        return main;
    }

    /**
     * Each call sends one download report for book 1101 of type 11. Only the report type and the
     * rate vary between calls.
     */
    private void progress(int type, double rate) {
        app.sendBroadcast(new Intent("action_progress").putExtra("type", type).putExtra("bookID", "1101")
                .putExtra("currentRate", rate).putExtra("bookType", "11"));
    }

    /**
     * This is the raw getPublicationIsExist result, which the delete test expects to be 0 once a
     * book is gone.
     */
    private static int stateOf(Activity a, String id) {
        return ShenJiDataManager.getPublicationIsExist(a, id);
    }

    private static View cell(RecyclerView grid, int i) {
        // Lookup is by adapter position, and the test waits because the view holder exists only
        // after layout has bound that position.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(i) != null);
        return grid.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String next(Activity a) {
        // This consumes the next started intent and fails with a message when no screen was
        // started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue("no screen was started", i != null);
        return i.getComponent().getClassName();
    }

    /** Lets the requests under way answer and their callbacks run. */
    private static void settle() {
        // Both counts must reach zero: queued calls have not started yet, so waiting on running
        // calls alone could return too early.
        waitUntil(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().queuedCallsCount() == 0);
        // Idling runs the response callbacks that were posted to the main looper.
        idle();
    }

    private static String get(String url) throws Exception {
        // The request is made directly on the test thread, outside the app's client, and is closed
        // by try-with-resources. The body is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
