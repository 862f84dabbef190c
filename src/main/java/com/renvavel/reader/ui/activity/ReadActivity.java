/*
 * onCreate takes the book from the intent, closing the screen if it is absent, then wires the
 * buttons and the chapter list and requests the directory. Each directory result goes through
 * showChapters, which refills mChapters and the category adapter and opens the remembered chapter.
 * openChapter is the only place that sets mCurrent; it also saves the record, broadcasts progress
 * and fetches the text. The text callbacks compare their index with mCurrent, so a late answer for
 * a chapter the user has left is dropped.
 */
package com.renvavel.reader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.reader.model.bean.BookChapterBean;
import com.renvavel.reader.model.bean.CollBookBean;
import com.renvavel.reader.model.local.BookRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Reads an online novel chapter by chapter. The chapters come from the server, else (offline) from
 * the book itself or the device; each chapter's text is loaded from its link. The chapter being
 * read is remembered, and the progress is broadcast as "BOOKPROGRESS".
 */
public class ReadActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_COLL_BOOK = "extra_coll_book";

    /**
     * Non-null once onCreate gets past its check; every later method reads it.
     */
    private CollBookBean mCollBook;
    /**
     * Refilled whole by showChapters. Its indices match the category list's row positions, because
     * the adapter is filled in the same order.
     */
    private final List<BookChapterBean> mChapters = new ArrayList<>();
    /**
     * Stays -1 until a chapter is opened; prev, next and the category selection all test against
     * it.
     */
    private int mCurrent = -1;
    private TextView tvChapter, tvContent;
    private ScrollView svContent;
    private ListView lvCategory;
    private ArrayAdapter<String> mCategoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        // A missing extra gives null, and the screen closes before any view is looked up.
        mCollBook = (CollBookBean) getIntent().getSerializableExtra(EXTRA_COLL_BOOK);
        if (mCollBook == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.read_tv_title)).setText(mCollBook.getTitle());
        tvChapter = (TextView) findViewById(R.id.read_tv_chapter);
        tvContent = (TextView) findViewById(R.id.read_tv_content);
        svContent = (ScrollView) findViewById(R.id.read_sv_content);
        lvCategory = (ListView) findViewById(R.id.read_lv_category);
        findViewById(R.id.read_iv_back).setOnClickListener(this);
        findViewById(R.id.read_tv_pre_chapter).setOnClickListener(this);
        findViewById(R.id.read_tv_next_chapter).setOnClickListener(this);
        findViewById(R.id.read_tv_category).setOnClickListener(this);
        mCategoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvCategory.setAdapter(mCategoryAdapter);
        // A row's position is the chapter's index in mChapters, so a tap opens that chapter.
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lvCategory.setVisibility(View.GONE);
                openChapter(position);
            }
        });

        // Called last, after the adapter exists, since its callbacks fill the adapter.
        loadChapters();
    }

    /** The chapters the book came with, else those kept on the device (for reading offline). */
    private List<BookChapterBean> keptChapters() {
        // Chapters carried by the book come first; the device is asked only when the book came
        // with none.
        List<BookChapterBean> chapters = mCollBook.getBookChapters();
        if (chapters == null || chapters.isEmpty()) {
            // This database read runs synchronously on the calling thread.
            chapters = BookRepository.getInstance().getBookChapters(mCollBook.get_id());
        }
        return chapters;
    }

    /** The whole directory from the server: the detail screen keeps only its first page. */
    private void loadChapters() {
        // Stays until a callback replaces it with the chapter list, its first text or a message.
        tvContent.setText("加载中…");
        OkHttpUtils.get()
                .url(String.format("http://reader.example/api/listFont/bookDirectories?bookId=%s&type=0&start=0&pageSize=1000",
                        mCollBook.get_id()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure the kept chapters are used; the failure text
                        // appears only when there are none.
                        List<BookChapterBean> kept = keptChapters();
                        if (kept.isEmpty()) {
                            tvContent.setText("目录加载失败");
                        } else {
                            showChapters(kept);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        List<BookChapterBean> chapters = new ArrayList<>();
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONArray data = root.optJSONArray("data");
                            // Any answer other than code 200 with a data array leaves the list
                            // empty, which is handled below like a book with no chapters.
                            if (root.optInt("code") == 200 && data != null) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    BookChapterBean chapter = new BookChapterBean();
                                    chapter.setBookId(mCollBook.get_id());
                                    chapter.setId(item.optString("resourceId"));
                                    chapter.setTitle(item.optString("resourceName"));
                                    // optString gives an empty string for a missing key, so a
                                    // chapter without a link shows the no-content text when
                                    // opened.
                                    chapter.setLink(item.optString("resourceUrl"));
                                    chapters.add(chapter);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (chapters.isEmpty()) {
                            tvContent.setText("暂无章节");
                            return;
                        }
                        // Saved in the background for offline reading, replacing the book's stored
                        // list; showing the chapters does not wait for the save.
                        BookRepository.getInstance().saveBookChaptersWithAsync(chapters);
                        showChapters(chapters);
                    }
                });
    }

    private void showChapters(List<BookChapterBean> chapters) {
        mChapters.clear();
        mChapters.addAll(chapters);
        mCategoryAdapter.clear();
        for (BookChapterBean chapter : mChapters) {
            mCategoryAdapter.add(chapter.getTitle());
        }
        int record = BookRepository.getInstance().getBookRecord(mCollBook.get_id());
        // A record past the end of the list, such as 12 when only 10 chapters came, falls back to
        // the first chapter.
        openChapter(record < mChapters.size() ? record : 0);
    }

    private void openChapter(final int index) {
        // Out-of-range indices, including any index into an empty list, do nothing and leave
        // mCurrent as it was.
        if (index < 0 || index >= mChapters.size()) {
            return;
        }
        mCurrent = index;
        BookChapterBean chapter = mChapters.get(index);
        tvChapter.setText(chapter.getTitle());
        svContent.scrollTo(0, 0);
        // The record and the progress are written before the text loads, so they follow the
        // chapter opened even if its text fails.
        BookRepository.getInstance().saveBookRecord(mCollBook.get_id(), index);
        sendProgress();
        if (TextUtils.isEmpty(chapter.getLink())) {
            tvContent.setText("本章暂无内容");
            return;
        }
        tvContent.setText("加载中…");
        OkHttpUtils.get().url(chapter.getLink()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only the chapter still open may change the text: if chapter 3 and then 4 are
                // opened quickly, chapter 3's late answer is ignored.
                if (index == mCurrent) {
                    tvContent.setText("加载失败");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (index == mCurrent) {
                    // The response body is shown as it comes, as plain text.
                    tvContent.setText(response);
                }
            }
        });
    }

    private void sendProgress() {
        NumberFormat percent = NumberFormat.getPercentInstance();
        percent.setMinimumFractionDigits(2);
        Intent intent = new Intent("BOOKPROGRESS");
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        // The fraction of chapters read through the current one: at index 4 of 10 chapters it is
        // 5/10, shown with at least two fraction digits, such as 50.00% in locales that write it
        // that way. The size is never 0 here, since openChapter has already checked the index.
        intent.putExtra("PROGRESS", percent.format((mCurrent + 1) / (double) mChapters.size()));
        intent.putExtra("bookId", mCollBook.get_id());
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.read_iv_back) {
            finish();
        } else if (id == R.id.read_tv_pre_chapter) {
            // At the first chapter, or before any is open (mCurrent -1), a toast is shown instead.
            if (mCurrent > 0) {
                openChapter(mCurrent - 1);
            } else {
                Toast.makeText(this, "已是第一章", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.read_tv_next_chapter) {
            // Before the chapters load, the list is empty and this test fails, so the last-chapter
            // toast is shown.
            if (mCurrent + 1 < mChapters.size()) {
                openChapter(mCurrent + 1);
            } else {
                Toast.makeText(this, "已是最后一章", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.read_tv_category) {
            // Toggles the directory and scrolls it to the open chapter, if there is one.
            lvCategory.setVisibility(lvCategory.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (mCurrent >= 0) {
                lvCategory.setSelection(mCurrent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // lvCategory is still null when onCreate closed early for a missing book, so back still
        // works then.
        if (lvCategory != null && lvCategory.getVisibility() == View.VISIBLE) {
            lvCategory.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
