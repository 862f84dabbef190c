/*
 * Robolectric tests of the home store tab and the screens its feed opens: columns, rankings,
 * "more" lists, news and the web page. The screens are driven through their visible text: find
 * walks the view tree depth-first, click climbs to the nearest clickable parent or list item, and
 * opened takes the next started intent and checks its class. Paging is tested by scrolling with
 * scrollToEnd, letting a delayed request fire with loadMore, and waiting until answered reports no
 * running OkHttp calls. offline cuts the network by pointing new connections at a dead proxy;
 * tests always restore it in a finally block, since the system properties outlive the test.
 */
package com.renvavel.fzsw;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.activity.DownloadBookActivity;
import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.WebViewActivity;
import com.renvavel.fzsw.activity.book.XSBookDetailActivity;
import com.renvavel.fzsw.activity.home.FindParentActivity;
import com.renvavel.fzsw.activity.home.RankListActivity;
import com.renvavel.fzsw.activity.main.ChannelListActivity;
import com.renvavel.fzsw.activity.main.HomeMoreListActivity;
import com.renvavel.fzsw.activity.main.MainActivity;
import com.renvavel.fzsw.activity.mine.TaskCenterActivity;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.activity.search.SearchByCateActivity;
import com.renvavel.fzsw.activity.video.XSVideoPlayActivity;
import com.renvavel.fzsw.adapter.RcHomeListAdapter;
import com.renvavel.fzsw.bean.AppCommentBean;
import com.renvavel.fzsw.fragment.xiaoshuo.HomeChildFragment;
import com.renvavel.fzsw.fragment.NewsFragment;
import com.renvavel.fzsw.fragment.xiaoshuo.HomeNewFragment;
import com.renvavel.fzsw.http.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 (the 书城 tab and its feed) and J4 (the columns and lists it opens). */
public class HomeTest extends AppTestCase {

    /** J3: each tab shows its feed; book, video and audio items, themes and "more" open their screens. */
    @Test
    public void storeTabShowsEachFeedAndOpensItsItems() {
        // Page 0 is the 精选 tab's feed.
        MainActivity main = start(MainActivity.class, null);
        View feed = page(main, 0);
        waitUntil(() -> find(feed, "大家都在追") != null);
        // The order of the visible texts fixes both which sections show and their order.
        assertTrue(texts(feed).startsWith("发现|新书|任务|排行|女生|热门连载|大家都在追|出版精选|好书不厌百回读|有声专区|"));
        assertEquals(3, ((ViewPager) feed.findViewById(R.id.vp_bannerImg)).getAdapter().getCount());

        click(feed, "有声专区");
        assertEquals("104", opened(main, ChannelListActivity.class).getStringExtra("id"));
        // Row 3 is the 热门连载 section; its book and its "更多" each open a screen with that section's
        // ids.
        View bookRow = row(feed, 3);
        click(bookRow, "青云剑歌");
        Intent book = opened(main, XSBookDetailActivity.class);
        assertEquals("1301", book.getStringExtra("bookId"));
        assertEquals("13", book.getStringExtra("type"));
        click(bookRow, "更多");
        Intent more = opened(main, HomeMoreListActivity.class);
        assertEquals("热门连载", more.getStringExtra("title"));
        assertEquals("101", more.getStringExtra("listId"));
        // Rows 6 and 7 hold the video and audio sections, which open the video player and the
        // radio detail.
        click(row(feed, 6), "Excel 高效办公 25 讲");
        assertEquals("1401", opened(main, XSVideoPlayActivity.class).getStringExtra("parentId"));
        click(row(feed, 7), "午夜电台悬疑故事");
        assertEquals("1501", opened(main, XSRadioDetailActivity.class).getStringExtra("parentId"));

        TabLayout tabs = main.findViewById(R.id.tab_home);
        // Selecting a tab builds its page; the male page must not show the female section, and the
        // reverse.
        tabs.getTabAt(1).select();
        View male = page(main, 1);
        waitUntil(() -> find(male, "热血不止") != null);
        assertNull(find(male, "女频精选"));
        click(male, "更多");
        Intent channel = opened(main, ChannelListActivity.class);
        assertEquals("107", channel.getStringExtra("id"));
        assertEquals("热血不止", channel.getStringExtra("subTitle"));
        tabs.getTabAt(2).select();
        View female = page(main, 2);
        waitUntil(() -> find(female, "甜到心里") != null);
        assertNull(find(female, "男频精选"));
    }

    /** J3: closing the feed's screen ends the banner's page-turning thread. */
    @Test
    public void closingTheFeedEndsItsBannerTimer() {
        // Threads alive before the fragment; any new ones are taken to be the fragment's.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, HomeChildFragment.newInstance("精选")).commitNow();
        waitUntil(() -> find(decor(screen.get()), "大家都在追") != null);
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        // Keeps only new threads with ScheduledThreadPoolExecutor in their stack; exactly one must
        // come from the banner.
        timers.removeIf(t -> !Arrays.toString(t.getStackTrace()).contains("ScheduledThreadPoolExecutor"));
        assertEquals(1, timers.size());
        // Destroying the screen must stop that thread, not just pause it.
        screen.pause().stop().destroy();
        waitUntil(() -> !timers.get(0).isAlive());
    }

    /** J3: the header's search bar, downloads icon and message icon (behind the login gate). */
    @Test
    public void headerOpensSearchDownloadsAndTasksBehindLogin() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.ll_search).performClick();
        opened(main, SearchByCateActivity.class);
        main.findViewById(R.id.img_scanER).performClick();
        opened(main, DownloadBookActivity.class);
        main.findViewById(R.id.img_message).performClick();
        // Messages need a login: before it the login screen opens, and after it the task center
        // opens.
        opened(main, LoginSecondActivity.class);

        login("13800000002", "abc123");
        main.findViewById(R.id.img_message).performClick();
        opened(main, TaskCenterActivity.class);
    }

    /** J3: rows follow the section codes (010 only off the 精选 tab); unknown codes and empty sections show nothing. */
    @Test
    public void feedRowsFollowTheSectionCodes() {
        Activity host = Robolectric.setupActivity(FragmentActivity.class);
        // Six items: four books of type 13, one video (14) and one audio (15).
        String items = "[{resourceId:'1302',resourceName:'都市神医归来',bookType:'13'},{resourceId:'1303',resourceName:'锦绣嫡女',bookType:'13'},"
                + "{resourceId:'1304',resourceName:'星海归途',bookType:'13'},{resourceId:'1305',resourceName:'你是我的小确幸',bookType:'13'},"
                + "{resourceId:'1401',resourceName:'Excel 高效办公 25 讲',bookType:'14'},{resourceId:'1501',resourceName:'午夜电台悬疑故事',bookType:'15'}]";
        // Five sections: a banner (001) with no items, 男频精选 (010), an unknown code (099), an empty
        // 今日推荐 (004), and 猜你喜欢 (014) with the six items.
        List<AppCommentBean> sections = JSON.parseArray("[{id:1,commentType:'001',advocateTitle:'轮播',appCommentList:[]},"
                + "{id:107,commentType:'010',advocateTitle:'男频精选',bannerShow:'0',appCommentList:[{resourceId:'1301',resourceName:'青云剑歌',bookType:'13'}]},"
                + "{id:9,commentType:'099',advocateTitle:'未知'},{id:105,commentType:'004',advocateTitle:'今日推荐',appCommentList:[]},"
                + "{id:106,commentType:'014',advocateTitle:'猜你喜欢',contentShow:0,appCommentList:" + items + "}]", AppCommentBean.class);
        View pick = render(host, new RcHomeListAdapter(host, sections, "精选"));
        // On 精选, 010 and 099 add nothing, and of the six items only the four book names appear.
        assertEquals("今日推荐|更多|猜你喜欢|更多|都市神医归来|锦绣嫡女|星海归途|你是我的小确幸|", texts(pick));
        // The banner section still has a pager, with 0 pages.
        assertEquals(0, ((ViewPager) pick.findViewById(R.id.vp_bannerImg)).getAdapter().getCount());
        // The empty 004 section shows its title but hides its body.
        assertEquals(View.GONE, pick.findViewById(R.id.layout_todayH).getVisibility());
        View male = render(host, new RcHomeListAdapter(host, sections, "男频"));
        // Off the 精选 tab, the 010 section comes first with its book.
        assertTrue(texts(male).startsWith("男频精选|更多|青云剑歌|今日推荐|"));
        click(male, "青云剑歌");
        assertEquals("1301", opened(host, XSBookDetailActivity.class).getStringExtra("bookId"));
    }

    /** J4: the feed's category icons: 发现 (columns, a column's list, its items), 新书 (column tabs over their feeds),
     * 排行 (ranking tabs, their items), 任务 (behind the login gate) and 女生 (the 分类 tab). */
    @Test
    public void categoryIconsOpenTheirScreens() {
        MainActivity main = start(MainActivity.class, null);
        View feed = page(main, 0);
        waitUntil(() -> find(feed, "发现") != null);
        click(feed, "发现");
        // The 发现 icon opens the columns screen.
        Activity columns = startNext(main);
        RecyclerView columnList = columns.findViewById(R.id.swipe_target);
        waitUntil(() -> columnList.getAdapter().getItemCount() == 3 && find(decor(columns), "玄幻世界") != null);
        ((FindParentActivity) columns).onRefresh();
        columnList.scrollBy(0, 3000); // before the columns come again
        waitUntil(() -> columnList.getAdapter().getItemCount() == 3 && find(decor(columns), "玄幻世界") != null);
        assertEquals("发现", text(columns, R.id.tv_title));
        click(decor(columns), "玄幻世界");
        Activity channel = startNext(columns);
        RecyclerView channelList = channel.findViewById(R.id.rv_banner_slider);
        // The column's list holds 7 items.
        waitUntil(() -> channelList.getAdapter().getItemCount() == 7);
        assertEquals("玄幻世界", text(channel, R.id.tv_title));
        click(decor(channel), "青云剑歌");
        assertEquals("1301", opened(channel, XSBookDetailActivity.class).getStringExtra("bookId"));

        click(feed, "新书");
        Activity newBooks = startNext(main);
        waitUntil(() -> find(decor(newBooks), "今日推荐") != null);
        TabLayout columnTabs = newBooks.findViewById(R.id.tab_column);
        assertEquals("新书速递", columnTabs.getTabAt(0).getText());
        assertEquals("出版新书", columnTabs.getTabAt(1).getText());

        click(feed, "排行");
        RankListActivity ranks = (RankListActivity) startNext(main);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // waits for the first ranking page.
        waitUntil(() -> ranks.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_ranking + ":0") != null);
        View bestsellers = ranks.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_ranking + ":0").getView();
        assertEquals("新书榜", ((TabLayout) ranks.findViewById(R.id.tab_ranking)).getTabAt(1).getText());
        // Row 3 of that page is the audio album 1501.
        click(row(bestsellers, 3), "午夜电台悬疑故事");
        assertEquals("1501", opened(ranks, XSRadioDetailActivity.class).getStringExtra("parentId"));

        click(feed, "任务");
        opened(main, LoginSecondActivity.class);
        click(feed, "女生");
        // 女生 switches the main screen to its 分类 tab and opens no screen.
        assertTrue(main.findViewById(R.id.tv_tab_cate).isSelected());
    }

    /** J4: the "more" list shows 20 a page and appends the next at its end; past the last page nothing is added; a refresh starts over. */
    @Test
    public void moreListAppendsTheNextPageAtTheEnd() {
        HomeMoreListActivity more = start(HomeMoreListActivity.class, new Intent().putExtra("title", "热门连载").putExtra("listId", "101"));
        RecyclerView list = more.findViewById(R.id.swipe_target);
        // The first page brings 20 items.
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("热门连载", text(more, R.id.tv_title));
        scrollToEnd(list);
        // The second page brings 9 more: 20 + 9 = 29.
        waitUntil(() -> list.getAdapter().getItemCount() == 29);
        scrollToEnd(list);
        // The start=40 request is logged and answered, yet must add nothing, so the count stays
        // 29.
        waitUntil(() -> log().contains("appCommentLists?listId=101&start=40&pageSize=20 ->") && answered());
        assertEquals(29, list.getAdapter().getItemCount());
        more.onRefresh();
        // Scrolling up before the answer: the refresh must still replace the list with 20, not add
        // to it.
        list.scrollBy(0, -3000); // before the first page comes again
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
    }

    /** J4: with the network gone, a pull to refresh stops spinning, and a page that failed comes at the next end. */
    @Test
    public void moreListOutlivesFailedRequests() {
        HomeMoreListActivity more = start(HomeMoreListActivity.class, new Intent().putExtra("title", "热门连载").putExtra("listId", "101"));
        RecyclerView list = more.findViewById(R.id.swipe_target);
        SwipeRefreshLayout swipe = more.findViewById(R.id.swipeToLoadLayout);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        // With no network the refresh fails, and the spinner must stop anyway.
        offline(true);
        try {
            swipe.setRefreshing(true); // pulled down
            more.onRefresh();
            waitUntil(() -> !swipe.isRefreshing());
        } finally {
            offline(false);
        }
        more.onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        offline(true);
        try {
            scrollToEnd(list);
            // The load at the end fails while offline.
            loadMore();
        } finally {
            offline(false);
        }
        // Leaving the end and reaching it again must ask again for the failed page, giving 29.
        list.scrollBy(0, -500);
        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 29);
    }

    /** J4: a column, ranking or list the server does not know leaves its screen empty. */
    @Test
    public void refusedListsLeaveTheScreensEmpty() {
        // Three unknown ids: 99 for the columns, 98 for the rankings and 999 for the list.
        FindParentActivity columns = start(FindParentActivity.class, new Intent().putExtra("resId", "99"));
        RankListActivity ranks = start(RankListActivity.class, new Intent().putExtra("resId", "98"));
        ChannelListActivity channel = start(ChannelListActivity.class, new Intent().putExtra("id", "999").putExtra("name", "无"));
        // Waits until all three requests are logged and answered before reading the empty screens.
        waitUntil(() -> log().contains("parentId=99&") && log().contains("parentId=98&") && log().contains("listId=999 ->") && answered());
        assertEquals(0, ((RecyclerView) columns.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
        assertEquals(0, ((TabLayout) ranks.findViewById(R.id.tab_ranking)).getTabCount());
        assertEquals(0, ((RecyclerView) channel.findViewById(R.id.rv_banner_slider)).getAdapter().getItemCount());
    }

    /** The news list (no screen hosts it): a pull or a next page that fails stops the indicator and skips no page. */
    @Test
    public void newsListSkipsNoPageAfterAFailure() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        NewsFragment news = new NewsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
        RecyclerView list = host.findViewById(R.id.swipe_target);
        SwipeRefreshLayout pull = host.findViewById(R.id.swipeToLoadLayout);
        // The news fragment is hosted bare; its first page is 10 items.
        waitUntil(() -> CategoryTest.quiet() && list.getAdapter().getItemCount() == 10);
        offline(true);
        try {
            pull.setRefreshing(true); // the user pulls
            news.onRefresh();
            // The failed pull must stop the indicator.
            waitUntil(() -> CategoryTest.quiet() && !pull.isRefreshing());
            list.smoothScrollToPosition(9);
            loadMore();
        } finally {
            offline(false);
        }
        list.smoothScrollToPosition(0);
        waitUntil(CategoryTest::quiet);
        list.smoothScrollToPosition(9);
        // After the failed page and the recovery, the next end must bring the page that was
        // missed, for 12 items.
        waitUntil(() -> CategoryTest.quiet() && list.getAdapter().getItemCount() == 12);
    }

    /** J4: a task's page opens in the web screen under the task's title. */
    @Test
    public void webScreenShowsTheTaskPage() {
        String url = "http://files.example/page/activity-summer.html";
        WebViewActivity web = start(WebViewActivity.class, new Intent().putExtra("newsUrl", url).putExtra("title", "夏日活动"));
        assertEquals("夏日活动", text(web, R.id.tv_title));
        // The web view loads the given URL, under the given title.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.findViewById(R.id.img_titleBack).performClick();
        assertTrue(web.isFinishing());
    }

    /**
     * Cuts the network off, or gives it back: new connections then go through a proxy on a port
     * where nothing listens.
     */
    static void offline(boolean off) {
        if (off) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "9");
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // Evicting the pool closes the kept-alive connections, which would otherwise ignore the
        // change.
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
    }

    /** The page that a stop at the list's end asks for, a second later, once answered. */
    static void loadMore() {
        // Moves the main looper's clock ahead one second, so the delayed load fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(HomeTest::answered);
    }

    /** No request is under way and the main thread has taken the answers. */
    private static boolean answered() {
        // The count is read before the idle, so answers that land during the idle still count as
        // done.
        boolean done = OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
        idle();
        return done;
    }

    /** Flings the list to its last row, as a user would, and lets it settle. */
    static void scrollToEnd(RecyclerView list) {
        // A list with no rows laid out would stop the scroll at once.
        waitUntil(() -> list.getChildCount() > 0); // laid out: a list with no rows drawn yet stops the scroll at once
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Done only once the scroll has stopped and the list can move no further down.
        waitUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !list.canScrollVertically(1));
    }

    private static View render(Activity host, RecyclerView.Adapter<?> adapter) {
        RecyclerView feed = new RecyclerView(host);
        feed.setLayoutManager(new LinearLayoutManager(host));
        feed.setAdapter(adapter);
        host.setContentView(feed);
        // An exact 1080 × 20000 size lets every row lay out at once, so texts sees them all.
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 20000);
        return feed;
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Uses the last HomeNewFragment the activity holds; its pager's tag gives the page at that
     * index.
     */
    private View page(MainActivity main, int index) {
        Fragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeNewFragment) home = f;
        }
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_home + ":" + index).getView();
    }

    /** The row of the list at that position, scrolled into view once the list has it. */
    private static View row(View page, int position) {
        RecyclerView feed = page.findViewById(R.id.swipe_target);
        // Scrolls again on every try, as rows may arrive after the first scroll.
        waitUntil(() -> {
            feed.scrollToPosition(position);
            return feed.findViewHolderForAdapterPosition(position) != null;
        });
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the text as a user would: the tap lands on the nearest view that takes it. */
    private static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no " + text + " in " + texts(root), v);
        // Climbs from the text's view up to the first clickable parent.
        while (!v.isClickable() && v.getParent() instanceof View) {
            // Children of an AdapterView take no click of their own, so the item click goes
            // through the list with the row's position and id.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> grid = (AdapterView<?>) v.getParent();
                int position = grid.getPositionForView(v);
                grid.performItemClick(v, position, grid.getItemIdAtPosition(position));
                idle();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** The screen the activity asked for next, which must be of that class. */
    private static Intent opened(Activity from, Class<? extends Activity> screen) {
        // Takes the intent off the started list, so the next call sees the one after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View find(View v, String text) {
        // Hidden views and everything under them are skipped.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        // Depth-first, returning the first view in tree order whose whole text matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        // Each non-empty text is followed by '|', in depth-first order, so "a|b|" means a came
        // before b.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
