/*
 * Robolectric tests of search: SearchByCateActivity and SearchActivity query the server page by
 * page and, for the first, by tab, while SearchShelfByCateActivity filters books already on the
 * local shelf. Each test types through type(), submits through the button or keyboardSearch(),
 * waits with CategoryTest.quiet() until loading settles, then reads row names. Paging is checked
 * by item counts of 20 and then 24 and by reading the request log from a saved offset to show that
 * no "selectBook" request follows the last page. Row clicks are checked through the next started
 * intent and its extras.
 */
package com.renvavel.fzsw;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renvavel.fzsw.activity.book.XSBookDetailActivity;
import com.renvavel.fzsw.activity.radio.XSRadioDetailActivity;
import com.renvavel.fzsw.activity.search.SearchActivity;
import com.renvavel.fzsw.activity.search.SearchByCateActivity;
import com.renvavel.fzsw.activity.search.SearchShelfByCateActivity;
import com.renvavel.fzsw.activity.splash.SplashActivity;
import com.renvavel.fzsw.activity.video.XSVideoPlayActivity;
import com.renvavel.fzsw.util.DataUtils;
import com.renvavel.reader.ui.activity.ReadActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.renvavel.fzsw.CategoryTest.quiet;
import static com.renvavel.fzsw.CategoryTest.row;
import static com.renvavel.fzsw.CategoryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 search on the server (SearchByCateActivity, SearchActivity); J8 search of the local shelf. */
public class SearchTest extends AppTestCase {

    @Test
    public void searchByCateFindsBooksPageByPageAndOpensThem() {
        Activity s = start(SearchByCateActivity.class, null);
        RecyclerView list = s.findViewById(R.id.swipe_target);
        // With an empty field the first page of 20 loads at once, the button reads 取消 and the
        // delete button stays hidden.
        waitUntil(() -> quiet() && list.getAdapter().getItemCount() == 20);
        assertEquals("取消", text(s, R.id.btn_search_search));
        assertEquals(View.GONE, s.findViewById(R.id.btn_search_delete).getVisibility());

        type(s, "星河");
        // Any text turns the button into 搜索 and shows the delete button.
        assertEquals("搜索", text(s, R.id.btn_search_search));
        assertEquals(View.VISIBLE, s.findViewById(R.id.btn_search_delete).getVisibility());
        s.findViewById(R.id.btn_search_search).performClick();
        waitUntil(() -> quiet() && names(list).get(0).equals("星河纪元·第1卷"));
        assertEquals(20, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(19);
        // Scrolling to row 19, the last of the first page, loads the next page: 20 plus 4 more,
        // all distinct and all from the same series.
        waitUntil(() -> quiet() && list.getAdapter().getItemCount() == 24);
        assertEquals(24, new HashSet<>(names(list)).size());
        assertTrue(names(list).stream().allMatch(n -> n.startsWith("星河纪元")));
        // The log length is saved so only requests made after this point are searched for
        // "selectBook".
        int from = log().length();
        HomeTest.scrollToEnd(list);
        HomeTest.loadMore();
        assertFalse(log().substring(from).contains("selectBook")); // past the last page nothing is asked

        row(list, 4).findViewById(R.id.rl_search).performClick();
        Intent detail = shadowOf(s).getNextStartedActivity();
        assertEquals(XSBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The intent carries both the id and the type, the two extras the detail screen is opened
        // with elsewhere.
        assertEquals("1314", detail.getStringExtra("bookId"));
        assertEquals("13", detail.getStringExtra("type"));

        // a search by the button after "load more" starts again on the first page
        type(s, "青云");
        s.findViewById(R.id.btn_search_search).performClick();
        // After paging, a button search replaces the list with the first page of the new query
        // instead of adding to the old pages.
        waitUntil(() -> quiet() && names(list).equals(List.of("青云剑歌")));

        // Clearing the field brings back 取消, and the button then closes the screen.
        s.findViewById(R.id.btn_search_delete).performClick();
        assertEquals("", text(s, R.id.et_search_search));
        assertEquals("取消", text(s, R.id.btn_search_search));
        s.findViewById(R.id.btn_search_search).performClick();
        assertTrue(s.isFinishing());
    }

    /** 书籍/音频/视频 send 13/15/14; audio 17 and video open their own screens; the empty text comes and goes. */
    @Test
    public void eachTabSearchesItsBookTypes() {
        Activity s = start(SearchByCateActivity.class, null);
        RecyclerView list = s.findViewById(R.id.swipe_target);
        TabLayout tabs = s.findViewById(R.id.tab_searchCate);
        View empty = s.findViewById(R.id.tv_empty);
        waitUntil(() -> quiet() && list.getAdapter().getItemCount() > 0);
        type(s, "青云");
        keyboardSearch(s);
        waitUntil(() -> quiet() && names(list).equals(List.of("青云剑歌")));
        // Selecting a tab searches again with the text already in the field; the third tab finds
        // nothing for 青云 and shows the empty text.
        tabs.getTabAt(1).select();
        waitUntil(() -> quiet() && names(list).equals(List.of("青云剑歌（有声版）")));
        tabs.getTabAt(2).select();
        waitUntil(() -> quiet() && names(list).isEmpty());
        assertEquals(View.VISIBLE, empty.getVisibility());

        type(s, "摄影");
        keyboardSearch(s);
        waitUntil(() -> quiet() && names(list).equals(List.of("零基础学摄影")));
        // A result after an empty one hides the empty text again.
        assertEquals(View.GONE, empty.getVisibility());
        row(list, 0).findViewById(R.id.rl_search).performClick();
        Intent video = shadowOf(s).getNextStartedActivity();
        assertEquals(XSVideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1402", video.getStringExtra("parentId"));

        // The text is typed but not submitted; selecting the audio tab alone runs the search with
        // it.
        type(s, "夜听");
        tabs.getTabAt(1).select();
        waitUntil(() -> quiet() && names(list).equals(Arrays.asList("午夜电台悬疑故事", "城市夜听")));
        row(list, 1).findViewById(R.id.rl_search).performClick();
        Intent audio = shadowOf(s).getNextStartedActivity();
        assertEquals(XSRadioDetailActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("1701", audio.getStringExtra("parentId"));
    }

    /** SearchActivity reads data.book[] over all types; a result after an empty one hides the empty text. */
    @Test
    public void searchActivityFindsEveryTypeAndClearsTheEmptyText() {
        Activity s = start(SearchActivity.class, null);
        RecyclerView list = s.findViewById(R.id.swipe_target);
        View empty = s.findViewById(R.id.tv_empty);
        type(s, "没有这本书");
        keyboardSearch(s);
        // A query with no match must show the empty text and leave the list empty before the next
        // search is checked.
        waitUntil(() -> quiet() && empty.getVisibility() == View.VISIBLE);
        assertTrue(names(list).isEmpty());

        type(s, "青云");
        s.findViewById(R.id.btn_search_search).performClick();
        waitUntil(() -> quiet() && names(list).equals(Arrays.asList("青云剑歌", "青云剑歌（有声版）")));
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** SearchActivity pages: with the network gone the refresh stops and a failed page comes at the next end;
     * past the last page nothing is asked; the button starts over on the first page. */
    @Test
    public void searchActivityPagesOnlyWhatIsThere() {
        SearchActivity s = start(SearchActivity.class, null);
        RecyclerView list = s.findViewById(R.id.swipe_target);
        SwipeRefreshLayout swipe = s.findViewById(R.id.swipeToLoadLayout);
        type(s, "星河");
        keyboardSearch(s);
        waitUntil(() -> quiet() && list.getAdapter().getItemCount() == 20);
        HomeTest.offline(true);
        try {
            // Refreshing is set as a pull would set it, and onRefresh called directly; with the
            // network off the spinner must still stop, and the load-more at the end fails.
            swipe.setRefreshing(true); // pulled down
            s.onRefresh();
            waitUntil(() -> !swipe.isRefreshing());
            HomeTest.scrollToEnd(list);
            HomeTest.loadMore();
        } finally {
            // The network is restored in finally so a timed-out wait does not leave later tests
            // offline.
            HomeTest.offline(false);
        }
        // Scrolling up and back to the end asks again for the page that failed; 24 distinct names
        // show it came once, neither skipped nor doubled.
        list.scrollBy(0, -500);
        HomeTest.scrollToEnd(list);
        waitUntil(() -> quiet() && list.getAdapter().getItemCount() == 24);
        assertEquals(24, new HashSet<>(names(list)).size());

        int from = log().length();
        HomeTest.scrollToEnd(list);
        HomeTest.loadMore();
        assertFalse(log().substring(from).contains("selectBook"));
        type(s, "青云");
        s.findViewById(R.id.btn_search_search).performClick();
        waitUntil(() -> quiet() && names(list).equals(Arrays.asList("青云剑歌", "青云剑歌（有声版）")));
    }

    @Test
    public void shelfSearchFindsTheBookAddedToTheShelf() {
        // The splash screen creates table_book, which the shelf needs before the book can be added
        // from its detail screen.
        start(SplashActivity.class, null);
        waitUntil(() -> DataUtils.checkTableExists(app, "table_book"));
        Activity detail = start(XSBookDetailActivity.class, new Intent().putExtra("bookId", "1305").putExtra("type", "13"));
        waitUntil(CategoryTest::quiet);
        detail.findViewById(R.id.tv_addShelf).performClick();
        waitUntil(() -> quiet() && "已添加书架".equals(text(detail, R.id.tv_addShelf)));

        Activity s = start(SearchShelfByCateActivity.class, null);
        RecyclerView list = s.findViewById(R.id.swipe_target);
        // Before any query the shelf screen lists every book on the shelf, here the one just
        // added.
        assertEquals(List.of("你是我的小确幸"), rows(list, R.id.tv_item_re_bookTitle));
        type(s, "锦绣");
        keyboardSearch(s);
        // The shelf is searched locally, so counts are checked at once with no wait.
        assertEquals(0, list.getAdapter().getItemCount());
        type(s, "小确幸");
        s.findViewById(R.id.btn_search_search).performClick();
        assertEquals(List.of("你是我的小确幸"), rows(list, R.id.tv_item_re_bookTitle));
        ((TabLayout) s.findViewById(R.id.tab_searchCate)).getTabAt(1).select();
        // The second tab shows nothing, since the only shelf book is type 13; the first tab is
        // selected again to bring the row back before the click.
        assertEquals(0, list.getAdapter().getItemCount());
        ((TabLayout) s.findViewById(R.id.tab_searchCate)).getTabAt(0).select();

        row(list, 0).findViewById(R.id.rl_book).performClick();
        Intent read = shadowOf(s).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
    }

    /**
     * Sets the field without submitting; the caller chooses the button or the keyboard action.
     */
    private static void type(Activity s, String text) {
        ((EditText) s.findViewById(R.id.et_search_search)).setText(text);
    }

    /**
     * Sends the keyboard's search action, the path that submits without the button.
     */
    private static void keyboardSearch(Activity s) {
        ((EditText) s.findViewById(R.id.et_search_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Row names as read from each row's tv_banner_slider_name view.
     */
    private static List<String> names(RecyclerView list) {
        return rows(list, R.id.tv_banner_slider_name);
    }
}
