/*
 * Reads and writes the local shelf table and the per-user reading list, and keeps an in-memory
 * shelf list beside them. Writes go through DataUtils.execSQL with bound parameters. Reads run
 * DataUtils.rawQuery and copy columns into GoodsBean objects by position, so the table column
 * order fixes every index used here. Adding a book first calls the shelf service, and only a
 * response with code 200 changes the list and the table. Deleting a book clears its shelf row, the
 * user's reading entry, the memory entry and its files.
 */
package com.renvavel.fzsw.db;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;

import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.config.AppConfig;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.util.DataUtils;
import com.renvavel.fzsw.util.FileUtils;
import com.renvavel.fzsw.util.StringUtils;
import com.renvavel.fzsw.util.VipUserCache;
import com.renvavel.fzsw.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ShenJiDataManager {
    /**
     * In-memory shelf returned by getBookList and searched by getBookByID; deletePublication and
     * createNewPublication lock on it, and addShelve's callback appends to it after a successful
     * server add.
     */
    private static ArrayList<GoodsBean> books = new ArrayList<GoodsBean>();

    /**
     * Placeholders follow the shelf table's column order, and addShelve builds its parameter array
     * in that same order.
     */
    public static String NReader_Insert_SQL = "insert into "
            + ShenJiDataBase.TABLE_Book_Name
            + "(bookId ,bookName,introduce,publisher,coverUrl, "
            + "state ,buy , type , bookType , readTime , progress , isAddShelf , other1 , "
            + "playOrder , other3 , other4 , other5) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static String NReader_Delete_SQL = " delete from "
            + ShenJiDataBase.TABLE_Book_Name + " where bookId=?";

    private static String NReader_Update_Book_State_SQL = " update "
            + ShenJiDataBase.TABLE_Book_Name + " set state=? where bookId=?";

    // 更新购买状态
    private static String NReader_Update_Book_Buy = " update "
            + ShenJiDataBase.TABLE_Book_Name + " set buy=? where bookId=?";

    private static String NReader_Exist_SQL = " select * from "
            + ShenJiDataBase.TABLE_Book_Name + " where bookId=?";

    /**
     * Needs an exact type and matches bookName as a LIKE pattern, newest readTime first.
     */
    private static String NReader_Search_SQL = " select distinct * from "
            + ShenJiDataBase.TABLE_Book_Name
            + " where type=? and bookName like ? order by readTime desc";

    private static String NReader_Cata_BookList_SQL = " select distinct * from "
            + ShenJiDataBase.TABLE_Book_Name;

    /**
     * Rows of one type, newest readTime first.
     */
    private static String NReader_Cata_BookListByCate_SQL = " select distinct * from "
            + ShenJiDataBase.TABLE_Book_Name
            + " where type=? order by readTime desc";

    public static String YUEDU_Insert_SQL = "insert into "
            + ShenJiDataBase.TABLE_Read_Name
            + "(userId , bookId ,bookName,introduce,publisher,coverUrl ,"
            + "state , type , readTime , bookType) values(?,?,?,?,?,?,?,?,?,?)";

    /**
     * One user's entry for one book; getYuedu counts these rows to decide whether the entry
     * exists.
     */
    private static String GET_SQL = " select distinct * from "
            + ShenJiDataBase.TABLE_Read_Name
            + " where userId=? and bookId=?";
    /**
     * All of one user's entries, most recent readTime first.
     */
    private static String GET_ALL_SQL = " select distinct * from "
            + ShenJiDataBase.TABLE_Read_Name
            + " where userId=? order by readTime desc";
    private static String YUEDU_Delete_SQL = " delete from "
            + ShenJiDataBase.TABLE_Read_Name
            + " where userId=? and bookId=?";
    // 更新时间
    private static String UpDate_History_SQL = "update "
            + ShenJiDataBase.TABLE_Read_Name
            + " set readTime=? where userId=? and bookId=?";
    /** 个人书架 */
    private static String UpDate_History_SQL2 = "update "
            + ShenJiDataBase.TABLE_Book_Name
            + " set readTime=? where bookId=?";
    private static String UpDate_ReadProgress_SQL = "update "
            + ShenJiDataBase.TABLE_Book_Name
            + " set progress=? where bookId=?";

    /**
     * Download progress is kept in the generic other1 column, read back at index 12.
     */
    private static String Update_Book_DownloadProgress_SQL = " update "
            + ShenJiDataBase.TABLE_Book_Name
            + " set other1=? where bookId=?";

    private static String Get_BookPlayOrder_SQL = "select * from "
            + ShenJiDataBase.TABLE_Book_Name + " where bookId=?";

    private static String Update_BookPlayOrder_SQL = "update "
            + ShenJiDataBase.TABLE_Book_Name + " set playOrder=? where bookId=?";

    private static String Update_IsAddShelf_SQL = "update "
            + ShenJiDataBase.TABLE_Book_Name
            + " set isAddShelf=? where bookId=?";

    /**
     * The chapter count from upDateParentCount is kept in other3, which readers load as the
     * download number at index 14.
     */
    private static String Update_DownLoadNum_SQL = "update "
            + ShenJiDataBase.TABLE_Book_Name
            + " set other3=? where bookId=?";

    private static String BookIsExist_SQL = "select * from "
            + ShenJiDataBase.TABLE_Book_Name + " where bookId=?";

    /**
     * Inserts the current user's reading entry only when getYuedu finds none, so repeated calls
     * for the same book keep a single row. The user id from VipUserCache comes first, matching the
     * reading table's column order.
     */
    public static void createYuedu(Activity activity, GoodsBean bean,
                                   String currentTime) {
        if (getYuedu(activity, bean.getId())) {
            return;
        }
        Object[] params = {new VipUserCache(activity).getUserId(), bean.getId(),
                bean.getName(), bean.getSummary(), bean.getAuthor(),
                bean.getCoverImg(), bean.state,bean.getType(), currentTime,
                bean.getBookType()};
        DataUtils.execSQL(activity, YUEDU_Insert_SQL, params);
    }

    /**
     * The reading-list update is limited to the current user, while the shelf table has no user
     * column and matches on bookId alone.
     */
    public static void updateReadTime(Activity activity, String bookId,
                                      String currentTime) {
        Object[] params = {currentTime, new VipUserCache(activity).getUserId(),
                bookId};
        DataUtils.execSQL(activity, UpDate_History_SQL, params);

        Object[] params2 = {currentTime, bookId};
        DataUtils.execSQL(activity, UpDate_History_SQL2, params2);
    }

    // 更新阅读进度
    public static void updateReadProgress(Activity activity, String bookId,
                                          String readProgress) {
        Object[] params2 = {readProgress, bookId};
        DataUtils.execSQL(activity, UpDate_ReadProgress_SQL, params2);
    }

    public static void deleteYuedu(Activity activity, String bookId) {

        // Removes only the current user's entry; other users' entries for the same book stay.
        DataUtils.execSQL(activity, YUEDU_Delete_SQL, new VipUserCache(
                activity).getUserId(), bookId);
    }

    /**
     * Columns start at index 1 because index 0 holds userId. A null cursor makes moveToNext throw
     * inside the try, so the catch yields an empty list.
     */
    public static List<GoodsBean> getAllYuedu(Activity activity) {
        List<GoodsBean> temp = new ArrayList<GoodsBean>();
        Cursor cursor = DataUtils.rawQuery(activity, GET_ALL_SQL,
                new VipUserCache(activity).getUserId());

        try {
            while (cursor.moveToNext() && cursor != null) {

                GoodsBean bean = new GoodsBean();
                bean.setId(cursor.getString(1));
                bean.setName(cursor.getString(2));
                bean.setSummary(cursor.getString(3));
                bean.setAuthor(cursor.getString(4));
                bean.setCoverImg(cursor.getString(5));
                bean.state = (cursor.getInt(6));
                bean.setType(cursor.getString(7));

                String readTime = cursor.getString(8);
                bean.setBookType(cursor.getString(9));

                // Empty readTime leaves the bean's default value. A non-numeric value makes
                // Long.parseLong throw, and the catch ends the loop, so the rows read before it
                // are still returned.
                if (!StringUtils.isEmpty(readTime)) {
                    bean.setReadTime(Long.parseLong(cursor.getString(8)));
                }

                temp.add(bean);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return temp;

    }

    public static boolean getYuedu(Activity activity, String bookId) {
        boolean bo = false;
        Cursor cursor = DataUtils.rawQuery(activity, GET_SQL,
                new VipUserCache(activity).getUserId(), bookId);
        try {
            // True only when exactly one row matches; zero rows, a null cursor or a query failure
            // give false.
            if (cursor != null && cursor.getCount() == 1)
                bo = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bo;
    }

    /**
     * 删除书籍
     */
    public static void deletePublication(final Activity activity, GoodsBean bean) {
        // The database deletes, the memory removal and the folder delete all run under the books
        // lock.
        synchronized (books) {
            Object[] params = {bean.getId()};
            DataUtils.execSQL(activity, NReader_Delete_SQL, params);

            // 阅读榜中的数据也要删除
            deleteYuedu(activity, bean.getId());

            // ArrayList.remove matches by equals, so what is removed depends on GoodsBean's
            // equality.
            getBookList().remove(bean);
            String filePath = AppConfig.getInstance().PATH_APP_VIDEO + "/"
                    + bean.getId();
            // Files default to the video directory; book types 11, 12 and 13 use the book
            // directory, e.g. type "12" with id "a1" gives PATH_APP_BOOK + "/a1".
            if ("11".equals(bean.getBookType())
                    || "12".equals(bean.getBookType())
                    || "13".equals(bean.getBookType())) {
                filePath = AppConfig.getInstance().PATH_APP_BOOK + "/"
                        + bean.getId();
            }

            FileUtils.delFolder(filePath);
        }
    }

    public static ArrayList<GoodsBean> getBookList() {
        return books;
    }

    /**
     * 更新书籍的状态
     *
     * @param activity
     * @param pubId    书籍的ID
     * @param state
     */
    public static void updatePublicationState(Activity activity, String pubId,
                                              int state) {
        Object[] params = {state, pubId};
        DataUtils.execSQL(activity, NReader_Update_Book_State_SQL, params);
    }

    /**
     * 更新购买的状态
     *
     * @param activity
     * @param pubId    书籍的ID
     * @param sfgm
     */
    public static void updateBuyState(Activity activity, String pubId, int sfgm) {
        Object[] params = {sfgm, pubId};
        DataUtils.execSQL(activity, NReader_Update_Book_Buy, params);
    }

    /**
     * Fills only id, name, cover, state, type and the buy column into sfgm; bookType, readTime and
     * progress stay unset. The query has no ORDER BY, so rows come in no set order.
     */
    public static ArrayList<GoodsBean> initCataBookList(Activity activity) {
        ArrayList<GoodsBean> data = new ArrayList<GoodsBean>();
        Cursor cursor = DataUtils.rawQuery(activity, NReader_Cata_BookList_SQL);

        try {
            while (cursor.moveToNext() && cursor != null) {

                GoodsBean bean = new GoodsBean();
                bean.setId(cursor.getString(0));
                bean.setName(cursor.getString(1));
                bean.setCoverImg(cursor.getString(4));
                bean.state = cursor.getInt(5);
                bean.setSfgm(cursor.getInt(6));
                bean.setType(cursor.getString(7));
                data.add(bean);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return data;
    }

    //根据图书分类，将本地图书单独分类查询
    public static ArrayList<GoodsBean> initCataBookListByCate(Activity activity,
                                                              String bookCate) {
        // Full mapping of a shelf row: index 6 (buy) goes to sfgm, and 9 to 14 are readTime,
        // progress, isAddShelf, other1, playOrder and other3.
        ArrayList<GoodsBean> data = new ArrayList<GoodsBean>();
        Cursor cursor = DataUtils.rawQuery(activity,
                NReader_Cata_BookListByCate_SQL, bookCate);

        try {
            while (cursor.moveToNext() && cursor != null) {

                GoodsBean bean = new GoodsBean();
                bean.setId(cursor.getString(0));
                bean.setName(cursor.getString(1));
                bean.setCoverImg(cursor.getString(4));
                bean.state = cursor.getInt(5);
                bean.setSfgm(cursor.getInt(6));
                bean.setType(cursor.getString(7));
                bean.setBookType(cursor.getString(8));

                String readTime = cursor.getString(9);

                // A non-numeric readTime throws, and the catch returns only the rows read before
                // it.
                if (!StringUtils.isEmpty(readTime)) {
                    bean.setReadTime(Long.parseLong(readTime));
                }

                bean.setProgress(cursor.getString(10));
                bean.setIsAddShelf(cursor.getString(11));
                bean.setmDownloadProgress(cursor.getString(12));
                bean.setPlayOrder(cursor.getString(13));
                bean.setDownLoadNum(cursor.getInt(14));

                data.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return data;
    }

    /**
     * Returns the state column of the last matching row, or 0 when the book has no shelf row, so a
     * stored state of 0 reads the same as a missing book.
     */
    public static int getPublicationIsExist(Activity activity, String pubId) {
        int flag = 0;
        Cursor cursor = DataUtils.rawQuery(activity, NReader_Exist_SQL, pubId);
        try {
            while (cursor.moveToNext() && cursor != null) {
                flag = cursor.getInt(5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return flag;
    }

    /**
     * Returns the isAddShelf text of the first matching row, or "false" when none matches; a NULL
     * column comes back as null from getString.
     */
    public static String getPublicationIsAddShelf(Activity activity, String pubId) {
        String flag = "false";
        Cursor cursor = DataUtils.rawQuery(activity, NReader_Exist_SQL, pubId);
        try {
            while (cursor.moveToNext() && cursor != null) {
                flag = cursor.getString(11);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return flag;
    }

    public static void createNewPublication(final Activity activity,
                                            final GoodsBean book) {
        // The memory list and the table change only inside the request callback that addShelve
        // registers.
        synchronized (books) {
            Log.d("mouee", "add new book=" + book.toString());
            // 将书籍添加到书城
            addShelve(activity,book);
        }
    }

    public static void addShelve(Activity activity, final GoodsBean book) {
        // The device IMEI from SystemUtils and the book id go into the query string of the shelf
        // request.
        String mac = SystemUtils.getIMEI(activity);
        OkHttpUtils.get().url(String.format("http://shelf-api.example/bookcase/bookAdd?macId=%s&bookId=%s",mac,book.getId())).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("info","id=="+e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    // optInt gives 0 when code is missing or not numeric, which counts like any
                    // other code that isn't 200; onError only logs, so a failed request changes
                    // neither the list nor the table.
                    int code = object.optInt("code");
                    // 服务端添加成功后再写入本地书架
                    if (code==200){
                        books.add(book);

                        // introduce and publisher get fixed text. The type column comes from
                        // bookType: "14" gives "502", "15" or "17" gives "503", anything else
                        // including null "500". readTime is the current epoch milliseconds, which
                        // the readers parse back with Long.parseLong.
                        Object[] params = {book.getId(), book.getName(), "图书简介",
                                "图书作者", book.getCoverImg(), book.state,
                                book.getSfgm(), "14".equals(book.getBookType())? "502":"15".equals(book.getBookType())||"17".equals(book.getBookType())?"503":"500", book.getBookType(),
                                System.currentTimeMillis(), book.getProgress(),
                                book.getIsAddShelf(), book.getmDownloadProgress(),
                                book.getPlayOrder(), book.getDownLoadNum()};
                        DataUtils.execSQL(activity, NReader_Insert_SQL, params);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Searches only the in-memory list, not the table. Returns the first bean with this id whose
     * state is not -1, or null for an empty id or no match.
     */
    public static GoodsBean getBookByID(String id) {
        GoodsBean bean = null;
        if (StringUtils.isEmpty(id)) {
            return bean;
        }

        for (GoodsBean book : getBookList()) {
            if (book != null && book.getId() != null && book.getId().equals(id) && book.state != -1) {
                bean = book;
                break;
            }
        }

        return bean;
    }

    public static ArrayList<GoodsBean> getSearchLocalContent(Activity activity, String bookType, String key) {
        ArrayList<GoodsBean> data = new ArrayList<GoodsBean>();
        // The key is wrapped as "%key%", so key "abc" matches any name containing abc.
        Cursor cursor = DataUtils
                .rawQuery(activity, NReader_Search_SQL, bookType, "%" + key + "%");

        try {
            while (cursor.moveToNext() && cursor != null) {
                GoodsBean bean = new GoodsBean();
                bean.setId(cursor.getString(0));
                bean.setCoverImg(cursor.getString(4));
                bean.state = cursor.getInt(5);

                bean.setId(cursor.getString(0));
                bean.setName(cursor.getString(1));
                bean.setCoverImg(cursor.getString(4));
                bean.state = cursor.getInt(5);
                bean.setSfgm(cursor.getInt(6));

                bean.setType(cursor.getString(7));
                bean.setBookType(cursor.getString(8));

                String readTime = cursor.getString(9);

                if (!StringUtils.isEmpty(readTime)) {
                    bean.setReadTime(Long.parseLong(readTime));
                }

                bean.setProgress(cursor.getString(10));
                bean.setIsAddShelf(cursor.getString(11));
                bean.setmDownloadProgress(cursor.getString(12));
                bean.setPlayOrder(cursor.getString(13));
                bean.setDownLoadNum(cursor.getInt(14));

                data.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return data;
    }

    /**
     * 更新下载的进度
     *
     * @param pubId
     */
    public static void updatePublicationDownloadProgress(Activity activity,
                                                         String pubId, String progress) {
        Object[] params2 = {progress, pubId};
        DataUtils.execSQL(activity, Update_Book_DownloadProgress_SQL, params2);
    }

    /**
     * 更新播放的进度
     *
     * @param activity
     * @param pubId
     * @param order
     */
    public static void updateBookPlayOrder(Activity activity, String pubId,
                                           String order) {

        Log.i("info", "ppppppppp=" + order);

        Object[] params2 = {order, pubId};
        DataUtils.execSQL(activity, Update_BookPlayOrder_SQL, params2);
    }

    public static GoodsBean getGoodBean(Activity activity, String pubId) {

        GoodsBean bean = null;
        Cursor cursor = DataUtils
                .rawQuery(activity, BookIsExist_SQL, pubId);

        try {
            // Maps only the first matching row, with the same positions as initCataBookListByCate;
            // the result stays null when no row matches.
            if (cursor.moveToNext()) {
                bean = new GoodsBean();
                bean.setId(cursor.getString(0));
                bean.setCoverImg(cursor.getString(4));
                bean.state = cursor.getInt(5);

                bean.setId(cursor.getString(0));
                bean.setName(cursor.getString(1));
                bean.setCoverImg(cursor.getString(4));
                bean.state = cursor.getInt(5);
                bean.setSfgm(cursor.getInt(6));

                bean.setType(cursor.getString(7));
                bean.setBookType(cursor.getString(8));

                String readTime = cursor.getString(9);

                if (!StringUtils.isEmpty(readTime)) {
                    bean.setReadTime(Long.parseLong(readTime));
                }

                bean.setProgress(cursor.getString(10));
                bean.setIsAddShelf(cursor.getString(11));
                bean.setmDownloadProgress(cursor.getString(12));
                bean.setPlayOrder(cursor.getString(13));
                bean.setDownLoadNum(cursor.getInt(14));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return bean;
    }

    /**
     * 获取本地的播放进度
     *
     * @param activity
     * @param pubId
     */
    public static String getPlayOrder(Activity activity, String pubId) {
        // Returns the playOrder text at index 13 from the first matching row, or "0" when there is
        // none.
        String flag = "0";
        Cursor cursor = DataUtils
                .rawQuery(activity, Get_BookPlayOrder_SQL, pubId);
        try {
            while (cursor.moveToNext() && cursor != null) {
                flag = cursor.getString(13);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return flag;

    }

    public static void updateIsAddShelf(Activity activity, String pubId,
                                        String flag) {
        Object[] params2 = {flag, pubId};
        DataUtils.execSQL(activity, Update_IsAddShelf_SQL, params2);
    }

    // 更新章节数目
    public static void upDateParentCount(Activity activity, String bookId,
                                         int count) {

        // The count is written to other3, which the readers map to downLoadNum.
        Object[] params2 = {count, bookId};
        DataUtils.execSQL(activity, Update_DownLoadNum_SQL, params2);

    }
}
