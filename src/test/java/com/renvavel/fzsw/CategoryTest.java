/*
 * Robolectric tests of category browsing: the main screen's category tab, the filter screen with
 * its sort and filter pop-ups, and second-level categories with their paged tab lists. Every wait
 * pairs a view condition with quiet(), which requires the OkHttp dispatcher to be empty and the
 * main looper idle, so assertions only run once answers are bound. row and rows build each item
 * through the adapter instead of reading on-screen children, so items that are not laid out can be
 * checked too. chooseFilter and list build on popup() and on the fragment manager to reach views
 * that are created late.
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvavel.fzsw.activity.book.XSBookDetailActivity;
import com.renvavel.fzsw.activity.category.CategoryDetailListActivity;
import com.renvavel.fzsw.activity.category.CategoryFilterActivity;
import com.renvavel.fzsw.activity.category.SecondCategoryActivity;
import com.renvavel.fzsw.activity.main.MainActivity;
import com.renvavel.fzsw.app.App;
import com.renvavel.fzsw.bean.CateBean;
import com.renvavel.fzsw.fragment.CateListFragment;
import com.renvavel.fzsw.fragment.CateNovelFirstFragment;
import com.renvavel.fzsw.http.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 the 分类 tab and the filter screen; J6 second-level categories and their paged tabs. */
public class CategoryTest extends AppTestCase {

    @Test
    public void cateTabOpensFilteredBookListOfASubcategory() {
        // Index 2 opens the main screen directly on the category tab.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("index", 2));
        AdapterView<?> left = main.findViewById(R.id.lv_cateList), grid = main.findViewById(R.id.mGV_cateList);
        waitUntil(() -> quiet() && grid.getCount() > 0);
        // The five top-level categories come from the server, so this also checks that the tab
        // loaded them.
        assertEquals(Arrays.asList("男生", "女生", "出版", "听书", "课程"), rows(left, R.id.tv_cateName));
        assertEquals("分类", text(main, R.id.tv_title));

        // Row 2 is 出版; its subcategories replace the grid, which the next wait checks by their
        // names.
        click(left, 2);
        waitUntil(() -> quiet() && rows(grid, R.id.tv_cateName).equals(Arrays.asList("文学", "历史")));
        // Only the selected row shows its bar; the row before it is checked as invisible, not
        // gone.
        assertEquals(View.VISIBLE, left.getAdapter().getView(2, null, left).findViewById(R.id.view_bar).getVisibility());
        assertEquals(View.INVISIBLE, left.getAdapter().getView(1, null, left).findViewById(R.id.view_bar).getVisibility());
        assertEquals("共4册，本周新增1册", text(main, R.id.tv_cateNum));
        assertEquals(Arrays.asList("2册", "2册"), rows(grid, R.id.tv_cateSecondName));

        // The first subcategory opens the filter screen, which startNext returns so the test can
        // keep driving it.
        click(grid, 0);
        Activity filter = startNext(main);
        RecyclerView books = filter.findViewById(R.id.swipe_target);
        waitUntil(() -> quiet() && rows(books, R.id.tv_item_re_bookTitle).size() == 2);
        assertEquals("文学", text(filter, R.id.tv_title));
        // The default sort is shown before any choice is made.
        assertEquals("最热", text(filter, R.id.tv_cateOrder));
        assertEquals(Arrays.asList("古城旧事", "山月集"), rows(books, R.id.tv_item_re_bookTitle));

        filter.findViewById(R.id.rl_cateOrder).performClick();
        AdapterView<?> orders = popup().findViewById(R.id.lv_cateOrderList);
        assertEquals(Arrays.asList("最热", "最新", "好评"), rows(orders, R.id.tv_cateOrderName));
        // Option 1 (最新) reverses the order of the two books, which shows that the list was
        // requested again.
        click(orders, 1);
        waitUntil(() -> quiet() && rows(books, R.id.tv_item_re_bookTitle).equals(Arrays.asList("山月集", "古城旧事")));
        assertEquals("最新", text(filter, R.id.tv_cateOrder));

        chooseFilter(filter, "图书更新时间", "一周内");
        waitUntil(() -> quiet() && rows(books, R.id.tv_item_re_bookTitle).equals(List.of("山月集")));

        // The tap target is the row's inner layout; the detail screen gets that book's id and type
        // "12".
        row(books, 0).findViewById(R.id.rl_book).performClick();
        Intent detail = shadowOf(filter).getNextStartedActivity();
        assertEquals(XSBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1201", detail.getStringExtra("bookId"));
        assertEquals("12", detail.getStringExtra("type"));
    }

    /** Each filter group sends its own field; a second tap on a chosen option clears it. */
    @Test
    public void filterGroupsNarrowTheListAndClearAgain() {
        CateBean scifi = new CateBean();
        scifi.setResourceId("13");
        scifi.setResourceName("科幻");
        // The category is passed as a Serializable extra under "secondCate", as the screens
        // expect.
        Activity filter = start(CategoryFilterActivity.class, extras("secondCate", scifi));
        RecyclerView books = filter.findViewById(R.id.swipe_target);
        // All 25 books of id 13 are shown at once on this screen.
        waitUntil(() -> quiet() && books.getAdapter().getItemCount() == 25);
        // another sort, and the list scrolled before it comes
        filter.findViewById(R.id.rl_cateOrder).performClick();
        ((AdapterView<?>) popup().findViewById(R.id.lv_cateOrderList)).performItemClick(null, 2, 2);
        // Scrolling while the new sort is loading must not change the outcome: the list is
        // refilled to 25, not appended to.
        books.scrollBy(0, 3000);
        waitUntil(() -> quiet() && books.getAdapter().getItemCount() == 25);

        chooseFilter(filter, "标签", "悬疑");
        waitUntil(() -> quiet() && rows(books, R.id.tv_item_re_bookTitle).equals(List.of("星海归途")));
        // Choosing the same option a second time clears it, so the full 25 books come back.
        chooseFilter(filter, "标签", "悬疑");
        waitUntil(() -> quiet() && books.getAdapter().getItemCount() == 25);
        chooseFilter(filter, "出版形式", "连载");
        waitUntil(() -> quiet() && books.getAdapter().getItemCount() == 0);
        // Two choices are made before waiting; only their combined result, an empty list, is
        // checked.
        chooseFilter(filter, "出版形式", "完结");
        chooseFilter(filter, "图书字数", "100万字以上");
        waitUntil(() -> quiet() && books.getAdapter().getItemCount() == 0);
        chooseFilter(filter, "图书字数", "30万字以上");
        chooseFilter(filter, "图书更新时间", "一月内");
        waitUntil(() -> quiet() && books.getAdapter().getItemCount() == 22);
        // Adding the only classification of 科幻 keeps the same 22 books.
        chooseFilter(filter, "分类", "星际文明");
        waitUntil(() -> quiet() && books.getAdapter().getItemCount() == 22);
    }

    /** HomeCateListAdapter's 女生 entry (catPosition 0, then setSelected2) shows the tab with that category. */
    @Test
    public void setSelected2ShowsTheCategoryNamed() {
        MainActivity main = start(MainActivity.class, null);
        // find only matches views that are shown, so the label on the home screen is found rather
        // than a hidden copy.
        waitUntil(() -> quiet() && find(main.getWindow().getDecorView(), "女生") != null);
        ((View) find(main.getWindow().getDecorView(), "女生").getParent()).performClick();
        AdapterView<?> left = main.findViewById(R.id.lv_cateList), grid = main.findViewById(R.id.mGV_cateList);
        waitUntil(() -> quiet() && grid.getCount() > 0);
        assertTrue(main.findViewById(R.id.tv_tab_cate).isSelected());
        assertEquals(Arrays.asList("古代言情", "现代言情"), rows(grid, R.id.tv_cateName));
        assertEquals(View.VISIBLE, left.getAdapter().getView(1, null, left).findViewById(R.id.view_bar).getVisibility());

        // catPosition is set to 0 before setSelected2, as the home list does before calling it.
        App.getInstance().catPosition = 0;
        // setSelected2 with tab 2 and a name selects that category: 听书 is row 3, so its bar shows
        // and row 0's does not.
        MainActivity.setSelected2(2, "听书");
        waitUntil(() -> quiet() && rows(grid, R.id.tv_cateName).equals(Arrays.asList("有声小说", "相声评书")));
        assertEquals(View.VISIBLE, left.getAdapter().getView(3, null, left).findViewById(R.id.view_bar).getVisibility());
        assertEquals(View.INVISIBLE, left.getAdapter().getView(0, null, left).findViewById(R.id.view_bar).getVisibility());
        MainActivity.setSelected2(2, "女生");
        waitUntil(() -> quiet() && rows(grid, R.id.tv_cateName).equals(Arrays.asList("古代言情", "现代言情")));
    }

    /** J5: a name that no category has, given before the categories come: the list still shows them all. */
    @Test
    public void unknownNameStillListsTheCategories() throws Exception {
        // The field is static, so get(null) returns the list shared by every instance.
        java.lang.reflect.Field kept = CateNovelFirstFragment.class.getDeclaredField("cateBeanList");
        kept.setAccessible(true);
        ((List<?>) kept.get(null)).clear(); // the static list outlives each test's app
        MainActivity main;
        // Holding this object's lock holds back every server answer, so setSelected2 runs between
        // create and start while no categories are loaded.
        synchronized (server()) { // the categories come once the tab is drawn
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("index", 2)).create();
            MainActivity.setSelected2(2, "漫画");
            main = c.start().resume().visible().get();
        }
        AdapterView<?> left = main.findViewById(R.id.lv_cateList), grid = main.findViewById(R.id.mGV_cateList);
        // The unknown name must not empty or filter the list: all five categories still show.
        waitUntil(() -> quiet() && left.getCount() == 5);
        assertEquals(Arrays.asList("男生", "女生", "出版", "听书", "课程"), rows(left, R.id.tv_cateName));
        MainActivity.setSelected2(2, "女生");
        waitUntil(() -> quiet() && rows(grid, R.id.tv_cateName).equals(Arrays.asList("古代言情", "现代言情")));
    }

    /** J6: the list scrolls while a pull is under way; a pull or a next page that fails stops the indicator and skips no page. */
    @Test
    public void failedPullOrPageSkipsNoPage() {
        CateBean scifi = new CateBean();
        scifi.setResourceId("13");
        scifi.setResourceName("科幻");
        Activity detail = start(CategoryDetailListActivity.class, extras("secondCate", scifi));
        waitUntil(() -> quiet() && list(detail, "13") != null && list(detail, "13").getChildCount() > 0);
        RecyclerView list = list(detail, "13");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        // The first fragment of the pager is the tab whose refresh is driven by hand below.
        CateListFragment tab = (CateListFragment) ((FragmentActivity) detail).getSupportFragmentManager().getFragments().get(0);
        // The finally block restores the network even if the wait fails, so later tests are not
        // left offline.
        HomeTest.offline(true);
        try {
            pull.setRefreshing(true); // the user pulls, the request fails
            tab.onRefresh();
            list.scrollBy(0, 300); // and the list is scrolled before the failure is told
            waitUntil(() -> quiet() && !pull.isRefreshing());
        } finally {
            HomeTest.offline(false);
        }

        // A refresh while online resets the list to its first page of 10; the list is laid out
        // again before scrolling.
        tab.onRefresh();
        waitUntil(() -> quiet() && list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0); // laid out anew
        HomeTest.offline(true);
        try {
            // Scrolling to the last row offline makes the next-page request fail.
            list.smoothScrollToPosition(9);
            HomeTest.loadMore();
        } finally {
            HomeTest.offline(false);
        }
        // Scrolling away and back to the end asks for the next page again, now online.
        list.smoothScrollToPosition(0);
        waitUntil(CategoryTest::quiet);
        list.smoothScrollToPosition(9);
        waitUntil(() -> quiet() && list.getAdapter().getItemCount() == 20);
        // Row 10 holding the 11th book shows the failed attempt did not advance the page; had page
        // 2 been skipped, row 10 would hold the 21st book.
        assertEquals("星河纪元·第11卷", text(row(list, 10), R.id.tv_item_re_bookTitle));
    }

    @Test
    public void secondCategoryOpensPagedTabsOfItsClassifications() {
        CateBean men = new CateBean();
        men.setResourceId("1");
        men.setResourceName("男生");
        men.setResourceType("500");
        // 男生 is passed as a Serializable extra under "cateBean", with its id, name and resource
        // type set.
        Activity second = start(SecondCategoryActivity.class, extras("cateBean", men));
        RecyclerView cates = second.findViewById(R.id.rc_secondCateList);
        waitUntil(() -> quiet() && cates.getAdapter().getItemCount() > 0);
        assertEquals("男生", text(second, R.id.tv_title));
        assertEquals(Arrays.asList("玄幻", "都市", "科幻"), rows(cates, R.id.tv_secondCateName));

        // Tapping 科幻's name opens the detail screen with one tab for all its books plus one per
        // classification, starting on 全部.
        row(cates, 2).findViewById(R.id.tv_secondCateName).performClick();
        Activity detail = startNext(second);
        TabLayout tabs = detail.findViewById(R.id.tab_weiCate);
        assertEquals("科幻", text(detail, R.id.tv_title));
        assertEquals(2, tabs.getTabCount());
        assertEquals("全部", tabs.getTabAt(0).getText().toString());
        assertEquals("星际文明", tabs.getTabAt(1).getText().toString());
        assertEquals(0, ((ViewPager) detail.findViewById(R.id.vp_weiList)).getCurrentItem());

        // 科幻 holds 25 books: pages of 10, each "load more" appends the next page and nothing twice
        List<String> all = new ArrayList<>();
        // The expected list is 24 numbered volumes followed by 星海归途, 25 books in all.
        for (int k = 1; k <= 24; k++) all.add("星河纪元·第" + k + "卷");
        all.add("星海归途");
        waitUntil(() -> quiet() && list(detail, "13") != null && list(detail, "13").getAdapter().getItemCount() == 10);
        RecyclerView list = list(detail, "13");
        assertEquals(all.subList(0, 10), rows(list, R.id.tv_item_re_bookTitle));
        // Scrolling to the last loaded row fetches the next page: 10 becomes 20, then 25 with a
        // last page of 5.
        list.smoothScrollToPosition(9);
        waitUntil(() -> quiet() && list.getAdapter().getItemCount() == 20);
        list.smoothScrollToPosition(19);
        waitUntil(() -> quiet() && list.getAdapter().getItemCount() == 25);
        // Comparing the whole list checks both the order and that no book appears twice.
        assertEquals(all, rows(list, R.id.tv_item_re_bookTitle));

        // a child in the grid opens the same screen on that child's tab
        View child = row(cates, 2).findViewById(R.id.myGVSecondCate);
        click((AdapterView<?>) child, 0);
        Activity onChild = startNext(second);
        assertEquals(1, ((ViewPager) onChild.findViewById(R.id.vp_weiList)).getCurrentItem());
        waitUntil(() -> quiet() && list(onChild, "131") != null && list(onChild, "131").getAdapter().getItemCount() == 10);
    }

    // ------------------------------------------------------------------ helpers (also used by SearchTest)

    /** No request running or waiting, and no main-thread work due. */
    static boolean quiet() {
        Dispatcher d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Both the running and the queued calls are counted, so a request waiting for a free
        // thread also keeps this false.
        return d.runningCallsCount() + d.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The server stand-in's data, whose lock it holds while it answers: holding it keeps every answer back. */
    static Object server() throws ReflectiveOperationException {
        // The class is looked up by name through the system class loader without being
        // initialised, and its static field is read with get(null).
        java.lang.reflect.Field api = Class.forName("server.StubServer", false, ClassLoader.getSystemClassLoader()).getDeclaredField("api");
        api.setAccessible(true);
        return api.get(null);
    }

    static Intent extras(String key, java.io.Serializable value) {
        return new Intent().putExtra(key, value);
    }

    /** Row i of the list, bound as the list binds it. */
    static View row(RecyclerView rv, int i) {
        // A new holder is created and bound on every call, so any position can be read, laid out
        // or not, without touching the views on screen.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    static List<String> rows(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        // Every adapter item is read, not just the visible ones; an empty adapter gives an empty
        // list.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(text(row(rv, i), id));
        return out;
    }

    static List<String> rows(AdapterView<?> v, int id) {
        List<String> out = new ArrayList<>();
        // Passing null as the reused view makes the adapter build a fresh view for each position.
        for (int i = 0; i < v.getAdapter().getCount(); i++) out.add(text(v.getAdapter().getView(i, null, v), id));
        return out;
    }

    static void click(AdapterView<?> v, int i) {
        // The item's view, position and id are passed as a real tap would pass them, and idle()
        // then runs the main-thread work the tap posted.
        v.performItemClick(v.getAdapter().getView(i, null, v), i, v.getAdapter().getItemId(i));
        idle();
    }

    static TextView find(View v, String text) {
        // The search goes depth-first and returns the first shown TextView whose text matches
        // exactly, or null when none does.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    private View popup() {
        // The pop-up read is whichever one the app showed last, so it must be read right after the
        // tap that opens it.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Opens the filter pop-up, taps the option in the group, confirms. */
    private void chooseFilter(Activity filter, String group, String option) {
        filter.findViewById(R.id.rl_cateFilter).performClick();
        View pop = popup();
        RecyclerView groups = pop.findViewById(R.id.rc_cateFilterList);
        waitUntil(() -> quiet() && groups.getAdapter().getItemCount() > 0);
        // The group row is found by its label, so the label must exist in the list.
        int g = rows(groups, R.id.tv_cateFilterName).indexOf(group);
        AdapterView<?> options = row(groups, g).findViewById(R.id.mgv_cateFilterList);
        // Options are matched by the text in tv_wd_money; tapping an option that is already chosen
        // clears it.
        click(options, rows(options, R.id.tv_wd_money).indexOf(option));
        // Confirming sends the new request; callers wait on the list for the result.
        pop.findViewById(R.id.tv_sureFilter).performClick();
    }

    /** The book list of the tab for that classification, once the pager has made it. */
    private static RecyclerView list(Activity detail, String classificationId) {
        // The pager creates a tab's fragment and view only when needed, so this returns null until
        // the tab whose "type" argument matches has a view; callers wait on that.
        for (Fragment f : ((FragmentActivity) detail).getSupportFragmentManager().getFragments()) {
            if (f instanceof CateListFragment && classificationId.equals(f.getArguments().getString("type")) && f.getView() != null)
                return f.getView().findViewById(R.id.swipe_target);
        }
        return null;
    }
}
