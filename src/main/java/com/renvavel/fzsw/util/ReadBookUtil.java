/*
 * Opens a GoodsBean in the viewer that matches its book type string and records that it was
 * opened. read first reports user and item to a remote reading list when both ids are non-empty,
 * then branches: course and radio types start their player activities, type 13 opens ReadActivity,
 * type 11 opens a local PDF and type 12 hands a local EPUB path to KooReader through EventBus.
 * Each branch then creates or refreshes a local entry via ShenJiDataManager, unless a PDF or EPUB
 * file is missing and the method returns early.
 */
package com.renvavel.fzsw.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.renvavel.fzsw.activity.PlayCourseActivity;
import com.renvavel.fzsw.activity.radio.RadioPlayActivity;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.pdf.PDFReadActivity;
import com.renvavel.reader.model.bean.CollBookBean;
import com.renvavel.reader.ui.activity.ReadActivity;
import com.koolearn.android.kooreader.KooReader;
import com.koolearn.android.kooreader.events.OpenBookEvent;

import java.io.File;
import java.util.Vector;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class ReadBookUtil {

    static ProgressDialog mydialog;
    static Vector<String> list;

    public static void read(final Activity context, final GoodsBean book) {
        if (book == null) return;
        String bookType = book.getBookType();
        // VipUserCache supplies the user id; an empty one skips the remote report but still opens
        // the book.
        final String userId = new VipUserCache(context).getUserId();
        final String id = book.getId();
        //开始阅读记录
        if (!TextUtils.isEmpty(userId)) {
            if (!TextUtils.isEmpty(id)) {
                //阅读课程登记
                addReadList(userId, id);
            }
        }

        //判断是否是视频课程
        if ("14".equals(bookType)) {
            if (!ShenJiDataManager.getYuedu(context, book.getId())) {
                // getYuedu reports whether a local entry exists for this id; createYuedu adds one
                // and updateReadTime refreshes it, both given System.currentTimeMillis() as a
                // decimal string. The same check repeats in each branch.
                ShenJiDataManager.createYuedu(context, book, "" + System.currentTimeMillis());
            } else {
                ShenJiDataManager.updateReadTime(context, book.getId(), "" + System.currentTimeMillis());
            }
            Intent intent = new Intent(context, PlayCourseActivity.class);
            intent.putExtra("parentId", book.getId());
            context.startActivity(intent);
        }
        //收音机
        else if ("15".equals(bookType) || "17".equals(bookType)) {
            if (!ShenJiDataManager.getYuedu(context, book.getId())) {
                ShenJiDataManager.createYuedu(context, book, "" + System.currentTimeMillis());
            } else {
                ShenJiDataManager.updateReadTime(context, book.getId(), "" + System.currentTimeMillis());
            }
            Intent intent = new Intent(context, RadioPlayActivity.class);
            intent.putExtra("parentId", book.getId());
            // Unlike the course player, the radio player also receives the title and cover URL as
            // extras.
            intent.putExtra("title", book.getName());
            intent.putExtra("coverUrl", book.getCoverImg());
            context.startActivity(intent);
        } else {
            String bookTypeLocal = book.getBookType();

            if ("13".equals(bookTypeLocal)) {
                // Only id, cover, author and title are copied, and ReadActivity receives
                // extra_is_collected=false alongside the bean.
                CollBookBean collBookBean = new CollBookBean();
                collBookBean.set_id(book.getId());
                collBookBean.setCover(book.getCoverImg());
                collBookBean.setAuthor(book.getAuthor());
                collBookBean.setTitle(book.getName());

                context.startActivity(new Intent(context, ReadActivity.class)
                        .putExtra("extra_is_collected", false)
                        .putExtra("extra_coll_book", collBookBean));

            } else if ("11".equals(bookTypeLocal)) {
                // The file is expected at PATH_APP_BOOK/<id>/<id>.pdf; for id "42" that is
                // PATH_APP_BOOK/42/42.pdf.
                String readPath = AppConfig.getInstance().PATH_APP_BOOK + "/" + book.getId()
                        + "/" + book.getId() + ".pdf";
                String title = book.getName();

                File file = new File(readPath);
                if (!file.exists()) {
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setIcon(android.R.drawable.ic_menu_more)
                            .setMessage("打开" + book.getName() + "出错，请删除后重新下载")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming the dialog calls deletePublication for this book;
                                    // the early return below means no local entry is created or
                                    // updated when the file is missing.
                                    ShenJiDataManager.deletePublication(context, book);
                                    dialog.dismiss();
                                }
                            }).show();
                    return;
                }

                Intent intent = new Intent(context, PDFReadActivity.class);
                intent.putExtra("filePath", readPath);
                intent.putExtra("bookTitle", title);
                intent.putExtra("goodsId", id);
                intent.putExtra("progress", book.getProgress());
                context.startActivity(intent);

            } else if ("12".equals(bookTypeLocal)) {
                String readPath = AppConfig.getInstance().PATH_APP_BOOK + "/" + book.getId()
                        + "/" + book.getId() + ".epub";
                File file = new File(readPath);
                // The EPUB must exist and be a regular file, so a directory at that path also
                // brings up the error dialog.
                if (!file.exists() || !file.isFile()) {
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setIcon(android.R.drawable.ic_menu_more)
                            .setMessage("打开出错，请删除后重新下载")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ShenJiDataManager.deletePublication(context, book);
                                    dialog.dismiss();
                                }
                            }).show();
                    return;
                }

                // Each character is appended as its decimal char code with no separator; an empty
                // id leaves sb empty, and parsing the empty prefix below then throws
                // NumberFormatException, so the book is not opened.
                char[] chars = book.getId().toCharArray();
                StringBuilder sb = new StringBuilder();
                for (char aChar : chars) {
                    sb.append((int) aChar);
                }
                Log.i("info", "sb=====" + sb.toString());
                // At most the first five digits feed Long.parseLong, and its result is discarded.
                // For example, "ab" gives "9798" and parses 9798, while "abc" gives "979899" and
                // parses 97989.
                Long.parseLong(sb.toString().substring(0, Math.min(5, sb.length())));

                // The static user and book ids are set before the event is posted, so they already
                // hold this book's values when a subscriber handles OpenBookEvent.
                KooReader.userId = userId;
                KooReader.bookID = book.getId();
                EventBus.getDefault().post(new OpenBookEvent(readPath));
            }

            // Types other than 11, 12 and 13 launch nothing here but still reach this entry
            // update.
            if (!ShenJiDataManager.getYuedu(context, book.getId())) {
                ShenJiDataManager.createYuedu(context, book, "" + System.currentTimeMillis());
            } else {
                ShenJiDataManager.updateReadTime(context, book.getId(), "" + System.currentTimeMillis());
            }
        }

    }


    private static void addReadList(String userId, final String bookId) {
        String url = String.format("http://books.example/api/listFont/addBookReader?userId=%s&bookId=%s", userId, bookId);
        // The request runs asynchronously; failures are ignored and the response is only logged,
        // so read neither waits for it nor depends on its result.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("info", "AddReadListURL=" + response);
            }
        });
    }


    //开始阅读时间记录
    private static void startReadTime(String userId, final String bookId) {
        // The query is filled bookId first, then userId, matching the format order; both callbacks
        // do nothing with the result.
        String url = String.format("http://books.example/api/reader/addBookReader?bookId=%s&userId=%s", bookId, userId);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
            }
        });
    }
}
