/*
 * Keeps chapter lists and the last-read chapter index of each book in a two-table SQLite database.
 * There is one repository per application object. Every database method is synchronized on the
 * instance, and saveBookChaptersWithAsync hands its work to a single writer thread, so queued
 * saves run one at a time in submission order.
 */
package com.renvavel.reader.model.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvavel.fzsw.app.App;
import com.renvavel.reader.model.bean.BookChapterBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the novels' chapter lists and reading records on the device, in the reader's own SQLite
 * database.
 */
public class BookRepository {
    private static BookRepository sInstance;
    private final Context mContext;
    private final SQLiteOpenHelper mHelper;
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();

    private BookRepository(Context context) {
        mContext = context;
        // Version 1 with an empty onUpgrade: the tables are made only when the database file is
        // first created.
        mHelper = new SQLiteOpenHelper(context, "reader.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // book_chapter has no key; idx keeps each chapter's position so reads can restore
                // the saved order.
                db.execSQL("CREATE TABLE book_chapter (bookId TEXT, id TEXT, title TEXT, link TEXT, idx INTEGER)");
                // With bookId as the primary key, replace keeps exactly one record per book.
                db.execSQL("CREATE TABLE book_record (bookId TEXT PRIMARY KEY, chapter INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The repository of the running application (made anew if the application is). */
    public static synchronized BookRepository getInstance() {
        // A new repository is built when the application object differs from the one the current
        // repository was made with; otherwise the same one is returned.
        if (sInstance == null || sInstance.mContext != App.getInstance()) {
            sInstance = new BookRepository(App.getInstance());
        }
        return sInstance;
    }

    /** Replaces the stored chapters of the list's book, on a background thread. */
    public void saveBookChaptersWithAsync(List<BookChapterBean> chapters) {
        // The snapshot is taken on the caller's thread, so later changes to the caller's list
        // don't reach the queued write.
        final List<BookChapterBean> copy = new ArrayList<>(chapters);
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                saveBookChapters(copy);
            }
        });
    }

    public synchronized void saveBookChapters(List<BookChapterBean> chapters) {
        // An empty list writes nothing, and it has no first element to name the book by.
        if (chapters.isEmpty()) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The book is taken from the first chapter alone. Its old rows are deleted and the new
            // ones inserted in one transaction, so a failure part-way leaves the previous list in
            // place.
            db.delete("book_chapter", "bookId=?", new String[]{chapters.get(0).getBookId()});
            for (int i = 0; i < chapters.size(); i++) {
                BookChapterBean c = chapters.get(i);
                ContentValues v = new ContentValues();
                v.put("bookId", c.getBookId());
                v.put("id", c.getId());
                v.put("title", c.getTitle());
                v.put("link", c.getLink());
                // idx is the list position; the third chapter gets 2.
                v.put("idx", i);
                db.insert("book_chapter", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<BookChapterBean> getBookChapters(String bookId) {
        List<BookChapterBean> list = new ArrayList<>();
        // Rows come back ordered by idx, the order they were saved in; an unknown book yields an
        // empty list.
        try (Cursor c = mHelper.getReadableDatabase().query("book_chapter", new String[]{"id", "title", "link"},
                "bookId=?", new String[]{bookId}, null, null, "idx")) {
            while (c.moveToNext()) {
                BookChapterBean bean = new BookChapterBean();
                bean.setBookId(bookId);
                bean.setId(c.getString(0));
                bean.setTitle(c.getString(1));
                bean.setLink(c.getString(2));
                list.add(bean);
            }
        }
        return list;
    }

    /** Remembers the chapter being read. */
    public synchronized void saveBookRecord(String bookId, int chapter) {
        ContentValues v = new ContentValues();
        v.put("bookId", bookId);
        v.put("chapter", chapter);
        // replace removes the row with the same bookId and inserts the new one.
        mHelper.getWritableDatabase().replace("book_record", null, v);
    }

    /** The chapter last read, or 0. */
    public synchronized int getBookRecord(String bookId) {
        try (Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT chapter FROM book_record WHERE bookId=?",
                new String[]{bookId})) {
            // With no row the result is 0, the first chapter.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** Forgets the book's chapters. */
    public synchronized void deleteBook(String bookId) {
        // Only the chapters go; the reading record stays until deleteBookRecord.
        mHelper.getWritableDatabase().delete("book_chapter", "bookId=?", new String[]{bookId});
    }

    public synchronized void deleteBookRecord(String bookId) {
        mHelper.getWritableDatabase().delete("book_record", "bookId=?", new String[]{bookId});
    }
}
