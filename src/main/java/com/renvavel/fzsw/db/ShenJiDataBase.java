/*
 * Creates the three local tables that ShenJiDataManager reads and writes: the personal shelf, the
 * per-user reading list and video records. detectAndCreateBookTable asks DataUtils whether each
 * table exists and creates only the missing ones. initDataBase then raises the stored version of
 * DataUtils.moueeDb to 3. An existing table is never altered, so a change to a column list here
 * only takes effect where that table does not yet exist.
 */
package com.renvavel.fzsw.db;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.renvavel.fzsw.util.DataUtils;

public class ShenJiDataBase {

    /**
     * Rows are read back by position, so this column order fixes the indexes used elsewhere:
     * bookId 0, bookName 1, coverUrl 4, state 5, buy 6, type 7, bookType 8, readTime 9, progress
     * 10, isAddShelf 11, other1 12, playOrder 13, other3 14.
     */
    public static final String TABLE_Book_Name = "table_book";// 个人书架

    // 在数据库中建个Table以储图书信息
    private static final String Create_Book_SQL = "create table "
            + TABLE_Book_Name
            + "(bookId String,bookName String ,introduce String,publisher String,coverUrl String, "
            + "state INTEGER, buy INTEGER , type String , bookType String , readTime String , progress String , isAddShelf String , other1 String ,"
            + " playOrder String , other3 String , "
            + "other4 String , other5 String" + ")";

    /**
     * Reading-list column positions: userId 0, bookId 1, bookName 2, introduce 3, publisher 4,
     * coverUrl 5, state 6, type 7, readTime 8, bookType 9.
     */
    public static final String TABLE_Read_Name = "table_yuedu_book";// 阅读榜的书

    // 在数据库中建个Table以储图书信息
    private static final String Create_YUEDU_Book_SQL = "create table "
            + TABLE_Read_Name
            + "(userId String ,bookId String,bookName String ,introduce String,publisher String,coverUrl String, "
            + "state INTEGER , type String , readTime String , bookType String"
            + ")";

    private static final String Video_Table_Name = "table_video";// 视频信息

    // 在数据库中建个Table以储视频信息
    private static final String Video_Tab_Create_SQL = "create table "
            + Video_Table_Name
            + "(mOrder INTEGER , courseId TEXT , parentId TEXT , courseName TEXT , videoFileSize TEXT , videoDownSize TEXT , videoPath TEXT "
            + ",videoUrl TEXT , videoStatus TEXT , videoDownProgress Text , bookType TEXT)";

    /**
     * 创建表
     *
     * @param activity
     */
    public static void initDataBase(Activity activity) {
        detectAndCreateBookTable(activity);

        // A null moueeDb leaves the version untouched, and a version of 3 or above is never
        // lowered.
        SQLiteDatabase db = DataUtils.moueeDb;
        if (db != null) {
            if (db.getVersion() < 3)
                db.setVersion(3);
        }
    }

    /**
     * Each table is checked and created separately, so a failure creating one is only printed and
     * the next table is still tried.
     */
    public static synchronized void detectAndCreateBookTable(Activity activity) {
        if (!DataUtils.checkTableExists(activity, TABLE_Book_Name)) {
            try {
                DataUtils.execSQL(activity, Create_Book_SQL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!DataUtils.checkTableExists(activity, TABLE_Read_Name)) {
            try {
                DataUtils.execSQL(activity, Create_YUEDU_Book_SQL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!DataUtils.checkTableExists(activity, Video_Table_Name)) {
            try {
                DataUtils.execSQL(activity, Video_Tab_Create_SQL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
