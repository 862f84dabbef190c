/*
 * Robolectric tests that drive both book detail screens end to end through the AppTestCase helpers
 * (start, waitUntil, text, log, login, smsCode, idle), checking what is shown and the requests
 * made. Each test calls tables() first, so the local database exists before a screen reads or
 * writes the shelf. notOnDevice and network set the device state that the older screen's
 * read/download button depends on. The novel screen test covers the shown fields, the cached
 * chapters, adding to the shelf, sharing and related books. The older screen tests cover the
 * shelf, login, download and offline reading.
 */
package com.renvavel.fzsw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;

import com.renvavel.fzsw.activity.BookDetailActivity;
import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.book.XSBookDetailActivity;
import com.renvavel.fzsw.activity.mine.RegisterActivity;
import com.renvavel.fzsw.bean.AppCommentItemBean;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.db.ShenJiDataBase;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.pdf.PDFReadActivity;
import com.renvavel.fzsw.util.FileUtils;
import com.renvavel.fzsw.utils.SystemUtils;
import com.renvavel.reader.model.bean.BookChapterBean;
import com.renvavel.reader.model.local.BookRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J9: the book detail screens (XSBookDetailActivity and the older BookDetailActivity). */
public class BookDetailTest extends AppTestCase {

    /** The local tables, as the app makes them at start. */
    static void tables() {
        // A throwaway Activity only supplies a Context, so the database is opened as at app start
        // before any screen queries the shelf.
        ShenJiDataBase.initDataBase(Robolectric.buildActivity(Activity.class).create().get());
    }

    /**
     * The book neither downloaded nor in the shelf kept in memory: both outlive a test (the book
     * folder is that of the JVM's first test, see AppConfig), as a new device has neither.
     */
    static void notOnDevice(String id) {
        // Removing the folder drops any PDF an earlier test downloaded, so the older screen has to
        // download again instead of opening the file at once.
        FileUtils.delFolder(AppConfig.getInstance().PATH_APP_BOOK + "/" + id);
        // removeIf edits the list that getBookList returns, in place; every entry with a matching
        // id is dropped, duplicates included.
        ShenJiDataManager.getBookList().removeIf(b -> id.equals(b.getId()));
    }

    /** Wi-Fi (type 1), mobile (type 0) or, with -1, no network at all. */
    static void network(Context app, int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are written on every call, so each call replaces the previous state; e.g.
        // network(app, TYPE_WIFI) then network(app, -1) leaves both disconnected.
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // The arguments are state, type, subtype 0, available true, and connected only for the
            // chosen type.
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, t == type));
        }
        // With -1 there is no active network, which is how the offline half of
        // olderDetailDownloadsAndReadsAPdf is set up; otherwise the active one is the info just
        // set for that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : cm.getNetworkInfo(type));
    }

    /** The detail screen opened as its callers open it, once the server's data is shown. */
    XSBookDetailActivity detail(String id, String type) {
        // The screen is opened with the same two extras its callers put on the Intent: the book id
        // and the resource type.
        XSBookDetailActivity a = start(XSBookDetailActivity.class, new Intent().putExtra("bookId", id).putExtra("type", type));
        // The title is only filled once the detail answer is bound, so after this wait the other
        // fields can be read directly.
        waitUntil(() -> text(a, R.id.tv_bookTitle).length() > 0);
        return a;
    }

    @Test
    public void novelDetailShowsTheBookAndPutsItOnTheShelf() {
        tables();
        XSBookDetailActivity a = detail("1301", "13");
        assertEquals("青云剑歌", text(a, R.id.tv_title));
        assertEquals("东方玄幻", text(a, R.id.tv_cateName));
        assertEquals("字数：125万", text(a, R.id.tv_bookWordsNum));
        assertEquals("墨言（著）", text(a, R.id.tv_bookReadNum));
        assertEquals("连载", text(a, R.id.tv_isDone));
        assertTrue(text(a, R.id.tv_duGuo).matches("共\\d+人读过"));
        assertEquals("［简介］：少年负剑出山门，一路斩妖除魔，问道青云之巅。", text(a, R.id.tv_bookDes));
        assertEquals(5f, ((RatingBar) a.findViewById(R.id.rb_book)).getRating(), 0f); // the score 4.5, in whole stars
        // the first page of chapters is kept on the device for the reader
        waitUntil(() -> BookRepository.getInstance().getBookChapters("1301").size() == 20);
        BookChapterBean first = BookRepository.getInstance().getBookChapters("1301").get(0);
        assertEquals("第1章", first.getTitle());
        assertEquals("http://files.example/chapter/1301/1.txt", first.getLink());

        View add = a.findViewById(R.id.tv_addShelf);
        add.performClick();
        // After the tap the label changes and the view stops taking clicks, so the book cannot be
        // added a second time from this screen.
        assertEquals("已添加书架", text(a, R.id.tv_addShelf));
        assertFalse(add.isClickable());
        // 2 is what the shelf check returns once the book is saved as a shelf entry; the older
        // screen's test expects 1 after a download.
        waitUntil(() -> ShenJiDataManager.getPublicationIsExist(a, "1301") == 2);
        // The logged line pairs the request, with the device id and book id, with the start of its
        // answer, so code 200 shows the server accepted it.
        assertTrue(log().contains("bookAdd?macId=" + SystemUtils.getIMEI(a) + "&bookId=1301 -> {\"code\":200"));

        // share: WeChat friend and moments only, through the sharing SDK
        a.findViewById(R.id.img_titleShare).performClick();
        // The share dialog is whatever dialog was shown last, so the tap on the share icon must
        // open it directly.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Two of the share options are hidden, leaving the two tapped below.
        assertEquals(View.GONE, share.findViewById(R.id.ll_qq_share_icon).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.ll_qrcode_share_icon).getVisibility());
        // The two remaining options are only tapped; the test requires that they do not throw and
        // asserts nothing more.
        share.findViewById(R.id.ll_wechat_friend_share_icon).performClick();
        share.findViewById(R.id.ll_wechat_comment_share_icon).performClick();

        // a related book opens its own detail
        GridView related = a.findViewById(R.id.mgv_relativeBookList);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_relative).getVisibility());
        assertTrue(related.getAdapter().getCount() > 0);
        AppCommentItemBean one = (AppCommentItemBean) related.getAdapter().getItem(0);
        assertEquals(one.getResourceName(), text(related.getAdapter().getView(0, null, related), R.id.tv_item_re_videoTitle));
        // A null view is enough here, because the screen reads the item by position.
        related.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        // The related book opens another instance of the same screen, carrying that item's id and
        // the same type as the current book.
        assertEquals(XSBookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(one.getResourceId(), next.getStringExtra("bookId"));
        assertEquals("13", next.getStringExtra("type"));
    }

    /** Read tapped with no detail (a book the server does not know), and a page left before its detail came. */
    @Test
    public void noDetailYetLeavesTheScreenUp() {
        tables();
        // Opened directly without detail(), because for an unknown id the title never fills and
        // that wait would not end.
        XSBookDetailActivity a = start(XSBookDetailActivity.class, new Intent().putExtra("bookId", "9999").putExtra("type", "13"));
        // Waiting for the logged detail request and for quiet() means the empty answer has already
        // been handled before Read is tapped.
        waitUntil(() -> log().contains("bookDetail?bookId=9999&") && CategoryTest.quiet());
        a.findViewById(R.id.tv_bookRead).performClick();
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
        // The screen stays up: the toast is the only result and no other screen is started.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Only log lines written after this point are searched, so requests for 1302 made by
        // earlier tests cannot satisfy the wait.
        int from = log().length();
        // The screen is created and destroyed at once, so the detail answer arrives after the page
        // has gone.
        Robolectric.buildActivity(XSBookDetailActivity.class, new Intent(app, XSBookDetailActivity.class)
                .putExtra("bookId", "1302").putExtra("type", "13")).create().destroy();
        waitUntil(() -> log().substring(from).contains("bookDirectories?bookId=1302&")); // the detail came and was read
    }

    /** The older detail screen: details tab, shelf, download for a logged-in user, then reading offline. */
    @Test
    public void olderDetailDownloadsAndReadsAPdf() {
        tables();
        notOnDevice("1102");
        network(app, ConnectivityManager.TYPE_WIFI);
        Intent extras = new Intent().putExtra("bookId", "1102").putExtra("type", "11");
        ActivityController<BookDetailActivity> screen = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(app, BookDetailActivity.class).putExtras(extras)).setup();
        BookDetailActivity a = screen.get();
        // The summary sits in the details tab, which is built after the answer arrives, so its
        // view can be missing at first; both the name and the summary are awaited.
        waitUntil(() -> text(a, R.id.tv_goods_detail_book_name).length() > 0
                && a.findViewById(R.id.gd_tv_summary) != null && text(a, R.id.gd_tv_summary).length() > 0);
        assertEquals("丝路商旅史话", text(a, R.id.tv_title));
        assertEquals("郑远", text(a, R.id.tv_goods_detail_book_author));
        TabLayout tabs = a.findViewById(R.id.stl_goods_detail_book);
        assertEquals("详情", tabs.getTabAt(0).getText());
        assertEquals("出版社：青史出版社", text(a, R.id.gd_tv_publisher));
        assertEquals("从驼铃到海船，讲述千年商路上的人与货。", text(a, R.id.gd_tv_summary));

        a.findViewById(R.id.btn_goods_detail_book_action_add_shelf).performClick();
        waitUntil(() -> ShenJiDataManager.getPublicationIsExist(a, "1102") == 2);

        // Not logged in yet: the left button opens the login screen instead of downloading.
        View left = a.findViewById(R.id.btn_goods_detail_book_action_left);
        left.performClick();
        assertEquals(LoginSecondActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The number is "139" plus the last 8 digits of the clock, zero-padded, so each run
        // registers a new account; e.g. 1234567890123 ms gives 67890123 and the phone 13967890123.
        String phone = "139" + String.format("%08d", System.currentTimeMillis() % 100000000);
        register(phone, "pw1102");
        login(phone, "pw1102");
        screen.pause().resume(); // back on the detail: it reads the user again
        left.performClick();
        // The download runs in the background, so the test waits until a start is recorded before
        // taking it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(PDFReadActivity.class.getName(), read.getComponent().getClassName());
        String pdf = AppConfig.getInstance().PATH_APP_BOOK + "/1102/1102.pdf";
        // The reader receives the path of the file saved under the book's own folder, and that
        // file must exist.
        assertEquals(pdf, read.getStringExtra("filePath"));
        assertTrue(new File(pdf).isFile());
        assertEquals("阅读", text(a, R.id.btn_goods_detail_book_action_left));
        // After the download the shelf check returns 1, no longer the 2 seen after adding to the
        // shelf.
        assertEquals(1, ShenJiDataManager.getPublicationIsExist(a, "1102"));
        waitUntil(() -> log().contains("addBookReader?userId="));

        // opened again without a network, the downloaded book is read
        network(app, -1);
        // A new instance with the same extras, now with no network, must still open the downloaded
        // PDF.
        BookDetailActivity again = start(BookDetailActivity.class, extras);
        waitUntil(() -> text(again, R.id.tv_goods_detail_book_name).length() > 0);
        again.findViewById(R.id.btn_goods_detail_book_action_left).performClick();
        // idle() runs the main-thread work queued by the click, so the started reader is recorded
        // before it is read.
        idle();
        assertEquals(PDFReadActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** A book put on the shelf earlier loads from the older detail, once however often its button is tapped. */
    @Test
    public void olderDetailLoadsAShelfBookOnce() {
        tables();
        notOnDevice("1101");
        network(app, ConnectivityManager.TYPE_WIFI);
        // A fixed account, so the download path is taken instead of the login screen.
        login("13800000001", "654321");
        Intent extras = new Intent().putExtra("bookId", "1101").putExtra("type", "11");
        BookDetailActivity shelf = start(BookDetailActivity.class, extras);
        waitUntil(() -> text(shelf, R.id.tv_goods_detail_book_name).length() > 0);
        shelf.findViewById(R.id.btn_goods_detail_book_action_add_shelf).performClick();
        waitUntil(() -> ShenJiDataManager.getPublicationIsExist(shelf, "1101") == 2);

        // A second instance is opened on the same book; the first one only served to put the book
        // on the shelf.
        BookDetailActivity a = start(BookDetailActivity.class, extras);
        waitUntil(() -> text(a, R.id.tv_goods_detail_book_name).length() > 0);
        View load = a.findViewById(R.id.btn_goods_detail_book_action_left);
        load.performClick();
        load.performClick(); // again while it loads
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(PDFReadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ShenJiDataManager.getPublicationIsExist(a, "1101"));
        // each download the screen starts is announced with type 100004
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getIntExtra("type", 0) == 100004).count());
    }

    /** Signs up through the sign-up screen with the SMS code the server sent. */
    void register(String phone, String password) {
        // No extras: the sign-up screen needs none.
        RegisterActivity r = start(RegisterActivity.class, null);
        ((EditText) r.findViewById(R.id.et_loginPhoneNum)).setText(phone);
        r.findViewById(R.id.tv_getCode).performClick();
        // The code is only known once the server has logged it, so the wait must come before
        // smsCode reads it.
        waitUntil(() -> log().contains("SMS code for " + phone));
        ((EditText) r.findViewById(R.id.et_loginCode)).setText(smsCode(phone));
        ((EditText) r.findViewById(R.id.et_input_pw)).setText(password);
        ((EditText) r.findViewById(R.id.et_sure_pw)).setText(password);
        r.findViewById(R.id.tv_sureRegister).performClick();
        // The sign-up screen finishes itself on success, and that is the signal that the account
        // exists.
        waitUntil(r::isFinishing);
    }
}
