/*
 * Robolectric tests follow a book from its detail screen's read button, or from ReadBookUtil.read,
 * to the screen that opens it for each book type: a novel read chapter by chapter with its
 * progress reaching the shelf, a pdf downloaded, unzipped and paged, an epub handed to KooReader,
 * failed and half-finished downloads completed, and a missing file answered with a delete dialog.
 * Most tests start through detail(), which readies the tables, the network and the detail screen.
 * The pdf test swaps PdfRenderer and its Page for two shadows: the renderer shadow parses page
 * sizes when it is built, and each page shadow looks its size up in that list, so pages can only
 * be opened from a built renderer.
 */
package com.renvavel.fzsw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.ConnectivityManager;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.koolearn.android.kooreader.KooReader;
import com.renvavel.fzsw.activity.PlayCourseActivity;
import com.renvavel.fzsw.activity.book.XSBookDetailActivity;
import com.renvavel.fzsw.activity.main.MainActivity;
import com.renvavel.fzsw.activity.radio.RadioPlayActivity;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.pdf.PDFReadActivity;
import com.renvavel.fzsw.util.FileUtils;
import com.renvavel.fzsw.util.ReadBookUtil;
import com.renvavel.reader.model.bean.CollBookBean;
import com.renvavel.reader.ui.activity.ReadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J10: reading by book type, the book download and unzip, the reading progress. */
public class ReadingTest extends AppTestCase {

    /**
     * Opens the detail screen for one id and type, with the book marked as not on the device and
     * the network set to wifi, and returns only once the title text is non-empty, so a caller's
     * click on the read button acts on loaded details.
     */
    private XSBookDetailActivity detail(String id, String type) {
        BookDetailTest.tables();
        BookDetailTest.notOnDevice(id);
        BookDetailTest.network(app, ConnectivityManager.TYPE_WIFI);
        XSBookDetailActivity a = start(XSBookDetailActivity.class, new Intent().putExtra("bookId", id).putExtra("type", type));
        waitUntil(() -> text(a, R.id.tv_bookTitle).length() > 0);
        return a;
    }

    @Test
    public void novelIsReadChapterByChapterAndTheShelfGetsTheProgress() {
        BookDetailTest.tables();
        // MainActivity is started first, on index 0, so its shelf list is alive to receive the
        // reading progress checked at the end of this test.
        Activity main = start(MainActivity.class, new Intent().putExtra("index", 0));
        XSBookDetailActivity a = detail("1301", "13");
        a.findViewById(R.id.tv_bookRead).performClick();
        // The novel's read leaves stored state 2, where the pdf test ends at 1 and a failed
        // download stays at 0; the started intent is only peeked, which leaves it queued for
        // startNext.
        waitUntil(() -> ShenJiDataManager.getPublicationIsExist(a, "1301") == 2);
        Intent next = shadowOf(a).peekNextStartedActivity();
        assertEquals("1301", ((CollBookBean) next.getSerializableExtra("extra_coll_book")).get_id());
        Activity r = startNext(a);
        // Chapter text arrives asynchronously, so the test waits for the book's title mark in the
        // content before checking the title, chapter label and the 30-entry category list.
        waitUntil(() -> text(r, R.id.read_tv_content).contains("《青云剑歌》"));
        assertEquals("青云剑歌", text(r, R.id.read_tv_title));
        assertEquals("第1章", text(r, R.id.read_tv_chapter));
        assertEquals(30, ((ListView) r.findViewById(R.id.read_lv_category)).getAdapter().getCount());
        String first = text(r, R.id.read_tv_content);

        r.findViewById(R.id.read_tv_next_chapter).performClick();
        waitUntil(() -> text(r, R.id.read_tv_content).contains("《青云剑歌》"));
        assertEquals("第2章", text(r, R.id.read_tv_chapter));
        assertNotEquals(first, text(r, R.id.read_tv_content));
        r.findViewById(R.id.read_tv_pre_chapter).performClick();
        // Going back must give exactly the first chapter's text again, not the second chapter's or
        // a blank page.
        waitUntil(() -> text(r, R.id.read_tv_content).equals(first));

        // the shelf got the progress of the chapters read
        RecyclerView shelf = main.findViewById(R.id.swipe_target);
        // 3.33% is 1 out of the 30 chapters listed, rounded to two places; the wait also requires
        // exactly one book on the shelf.
        waitUntil(() -> shelf.getChildCount() == 1 && text(shelf.getChildAt(0), R.id.tv_bs_book_price).equals("已读：3.33%"));
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfPage.class})
    public void pdfIsDownloadedUnzippedAndOpened() {
        XSBookDetailActivity a = detail("1101", "11");
        List<Intent> progress = new ArrayList<>();
        // The receiver is registered before the click so every "action_progress" broadcast of the
        // download is captured in order.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent);
            }
        }, new IntentFilter("action_progress"));
        a.findViewById(R.id.tv_bookRead).performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The list must hold at least two broadcasts or these reads throw; the last one carries
        // type 100002 and a rate of exactly 1.0, and the one before it type 100001.
        Intent last = progress.get(progress.size() - 1);
        assertEquals(100002, last.getIntExtra("type", 0));
        assertEquals(1.0, last.getDoubleExtra("currentRate", 0), 0);
        assertEquals(100001, progress.get(progress.size() - 2).getIntExtra("type", 0));
        assertEquals(1, ShenJiDataManager.getPublicationIsExist(a, "1101"));
        String dir = AppConfig.getInstance().PATH_APP_BOOK + "/1101/";
        // The archive is kept as book.zip in the book's own folder, beside the unpacked 1101.pdf
        // handed to the reader.
        assertTrue(new File(dir + "book.zip").isFile());

        PDFReadActivity pdf = (PDFReadActivity) startNext(a);
        assertEquals(dir + "1101.pdf", pdf.getIntent().getStringExtra("filePath"));
        assertEquals("古城旧事", text(pdf, R.id.pdf_tv_title));
        assertEquals("1/2", text(pdf, R.id.pdf_tv_page));
        Bitmap page = ((BitmapDrawable) ((ImageView) pdf.findViewById(R.id.pdf_iv_page)).getDrawable()).getBitmap();
        // The shadow reports each page's MediaBox size, so a bitmap scaled from it keeps that
        // ratio; with integer division a width of 600 must give a height of 800.
        assertEquals(4 * page.getWidth() / 3, page.getHeight());
        pdf.findViewById(R.id.pdf_tv_next).performClick();
        assertEquals("2/2", text(pdf, R.id.pdf_tv_page));
        // A second next on the last page leaves the counter at 2/2 instead of running past the
        // page count.
        pdf.findViewById(R.id.pdf_tv_next).performClick();
        assertEquals("2/2", text(pdf, R.id.pdf_tv_page));
        pdf.findViewById(R.id.pdf_tv_pre).performClick();
        assertEquals("1/2", text(pdf, R.id.pdf_tv_page));
    }

    @Test
    public void epubIsDownloadedAndHandedToTheEpubReader() {
        XSBookDetailActivity a = detail("1201", "12");
        a.findViewById(R.id.tv_bookRead).performClick();
        // The epub reader is started from the application context, so the test polls the app's
        // started activities rather than the detail screen's, peeking while it waits and taking
        // the intent afterwards.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        String path = AppConfig.getInstance().PATH_APP_BOOK + "/1201/1201.epub";
        assertEquals(KooReader.class.getName(), open.getComponent().getClassName());
        assertEquals(path, open.getStringExtra(KooReader.EXTRA_PATH));
        assertEquals("1201", KooReader.bookID);
        assertTrue(new File(path).isFile());
        // The reader is built from that very intent, and the first view of its content must show
        // text beginning with the epub's file name.
        Activity reader = Robolectric.buildActivity(KooReader.class, open).setup().get();
        ViewGroup content = reader.findViewById(android.R.id.content);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("1201.epub"));
    }

    /** A download that fails can be tried again from the same button. */
    @Test
    public void failedDownloadCanBeRetried() throws IOException {
        XSBookDetailActivity a = detail("1202", "12");
        File books = new File(AppConfig.getInstance().PATH_APP_BOOK);
        // The books folder is deleted and a plain file created at its path, so the book's folder
        // cannot be made and the download fails; the finally removes that file even if the wait
        // times out, which lets the retry below create the folder.
        FileUtils.delFolder(books.getPath());
        try {
            assertTrue(books.createNewFile()); // no room for the book's folder
            a.findViewById(R.id.tv_bookRead).performClick();
            waitUntil(() -> text(a, R.id.tv_bookRead).equals("重新加载"));
        } finally {
            books.delete();
        }
        assertTrue(a.findViewById(R.id.tv_bookRead).isClickable());
        // After the failure the stored state stays 0, so the same button starts a new download
        // that reaches KooReader.
        assertEquals(0, ShenJiDataManager.getPublicationIsExist(a, "1202"));
        a.findViewById(R.id.tv_bookRead).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(KooReader.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A book left half downloaded, from a server that sends it whole, chunked and with no length, whatever the range. */
    @Test
    public void halfDownloadedBookFromAStreamingServerIsDownloadedWhole() throws Exception {
        XSBookDetailActivity a = detail("1202", "12");
        GoodsBean begun = book("1202", "12");
        // State 0 with a file URL is stored as a begun download, so the read button resumes it
        // instead of starting from nothing.
        begun.state = 0; // kept as a download that was begun
        begun.setFileUrl("http://files.example/book/1202.zip");
        ShenJiDataManager.createNewPublication(a, begun);
        waitUntil(() -> ShenJiDataManager.getBookByID("1202") != null);
        byte[] whole;
        try (InputStream in = new URL("http://files.example/book/1202.zip").openStream()) {
            whole = in.readAllBytes();
        }
        File zip = new File(AppConfig.getInstance().PATH_APP_BOOK + "/1202/book.zip");
        zip.getParentFile().mkdirs();
        // A 300-byte prefix stands for the half download; since the server sends the whole file
        // whatever range is asked, appending its answer to these bytes would leave 300 extra
        // bytes, so the byte-for-byte check shows the file was written whole.
        Files.write(zip.toPath(), Arrays.copyOf(whole, 300));
        a.findViewById(R.id.tv_bookRead).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(KooReader.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertArrayEquals(whole, Files.readAllBytes(zip.toPath()));
    }

    /** ReadBookUtil by bookType: the screen each type opens, and the reading record each read leaves. */
    @Test
    public void eachBookTypeOpensItsScreen() throws IOException {
        BookDetailTest.tables();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row is id, book type and the expected screen; type 13 opens the reader without a
        // "parentId" extra, so that check is skipped for it, while every case must leave a reading
        // record.
        String[][] cases = {{"1302", "13", ReadActivity.class.getName()}, {"1402", "14", PlayCourseActivity.class.getName()},
                {"1502", "15", RadioPlayActivity.class.getName()}, {"1701", "17", RadioPlayActivity.class.getName()}};
        for (String[] c : cases) {
            ReadBookUtil.read(from, book(c[0], c[1]));
            Intent next = shadowOf(from).getNextStartedActivity();
            assertEquals(c[2], next.getComponent().getClassName());
            if (!"13".equals(c[1])) {
                assertEquals(c[0], next.getStringExtra("parentId"));
            }
            assertTrue(ShenJiDataManager.getYuedu(from, c[0]));
        }
        // The epub path uses the id as both folder and file name; the file is created empty if
        // absent so read finds it and opens KooReader from the application context.
        File epub = new File(AppConfig.getInstance().PATH_APP_BOOK + "/12/12.epub"); // an id of two characters
        epub.getParentFile().mkdirs();
        assertTrue(epub.isFile() || epub.createNewFile());
        ReadBookUtil.read(from, book("12", "12"));
        assertEquals(KooReader.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A pdf or epub whose file is missing: the code's own dialog, which deletes the book to be downloaded anew. */
    @Test
    public void missingFileShowsTheDialog() {
        BookDetailTest.tables();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GoodsBean pdf = book("9011", "11");
        pdf.setName("残卷");
        File left = new File(AppConfig.getInstance().PATH_APP_BOOK + "/9011/book.zip"); // as a failed unzip leaves it
        left.getParentFile().mkdirs();
        // book.zip is made as a directory, not a file, so the pdf cannot be opened and read must
        // show the dialog instead of starting a screen.
        assertTrue(left.mkdir());
        ReadBookUtil.read(from, pdf);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message includes the name set on the book above; the epub case below has no name and
        // gets the shorter text.
        assertEquals("打开残卷出错，请删除后重新下载", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(from).getNextStartedActivity());
        // The negative button deletes the whole book folder, the parent of book.zip; idle lets
        // that posted work run before the check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(left.getParentFile().exists());

        ReadBookUtil.read(from, book("9012", "12"));
        assertEquals("打开出错，请删除后重新下载", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Builds a bare book with id, type and state 1 and no name, file URL or other fields.
     */
    private static GoodsBean book(String id, String type) {
        GoodsBean b = new GoodsBean();
        b.setId(id);
        b.setBookType(type);
        b.state = 1;
        return b;
    }

    /**
     * Robolectric has no PDF engine (PdfRenderer's native pdfium returns nothing there, so no file
     * opens): this one reads the pages and their MediaBox from the file and paints each page white.
     */
    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        /**
         * The shadowed renderer itself, passed to each page so the page can reach this shadow
         * through Shadow.extract.
         */
        @RealObject PdfRenderer real;
        /**
         * One {width, height} pair per page, in the order the page objects appear in the file.
         */
        final List<int[]> pages = new ArrayList<>();

        @Implementation
        protected void __constructor__(ParcelFileDescriptor fd) throws IOException {
            // ISO_8859_1 maps each byte to one char, so the pattern can run over the raw file
            // bytes.
            String pdf = new String(new FileInputStream(fd.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
            // Matches a "/Type /Page" object but not "/Pages", then the nearest MediaBox of four
            // integers before a '>'; a box [0 0 595 842] gives a 595 by 842 page.
            Matcher m = Pattern.compile("/Type\\s*/Page(?!s)[^>]*?/MediaBox\\s*\\[\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)").matcher(pdf);
            // Without the "%PDF" header the loop never runs, pages stays empty and the constructor
            // throws as for a file that is not a pdf.
            while (pdf.startsWith("%PDF") && m.find()) {
                pages.add(new int[]{Integer.parseInt(m.group(3)) - Integer.parseInt(m.group(1)),
                        Integer.parseInt(m.group(4)) - Integer.parseInt(m.group(2))});
            }
            if (pages.isEmpty()) {
                throw new IOException("not a PDF");
            }
        }

        @Implementation
        protected int getPageCount() {
            return pages.size();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Builds the page through its (PdfRenderer, int) constructor so ShadowPdfPage's
            // constructor runs with this renderer; an index past the page count fails in pages.get
            // there.
            return Shadow.newInstance(PdfRenderer.Page.class, new Class<?>[]{PdfRenderer.class, int.class}, new Object[]{real, index});
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPdfPage {
        int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            // Looks the size up in the renderer shadow's list, so the page's width and height are
            // exactly the MediaBox numbers parsed for that index.
            size = ((ShadowPdfRenderer) Shadow.extract(renderer)).pages.get(index);
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
            // Clip, transform and mode are ignored; the whole bitmap is painted white, which is
            // enough for the size and paging checks.
            bitmap.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
