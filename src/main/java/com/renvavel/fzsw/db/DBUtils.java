/*
 * Wraps one shared writable database for the Score table of names and points. getInstance opens it
 * through DBHelper on first use, and the two-argument insert writes through that shared handle.
 * update, delete and both queries work on whichever handle the caller passes in. Each write runs
 * in its own transaction, which a finally block always ends.
 */
package com.renvavel.fzsw.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvavel.fzsw.app.App;

public class DBUtils {
    /**
     * Shared by every DBUtils instance; stays null until getInstance runs.
     */
    private static SQLiteDatabase db;

    /**
     * Opens the database lazily on the first call and returns the same handle afterwards.
     */
    public SQLiteDatabase getInstance() {
        if (db == null) {
            db = new DBHelper(App.getInstance()).getWritableDatabase();
        }
        return db;
    }


    public void insert(String name) {
    }

    /**
     * 增加
     *
     * @param name
     * @param point
     * @return
     */
    public long insert(String name, Integer point) {
        // Uses the static handle, so getInstance must have run before this; -1 is returned when
        // SQLite rejects the row.
        long c = -1;
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("point", point);
            c = db.insert("Score", null, values);
            // Commits only when SQLite returned a row id; otherwise endTransaction rolls the
            // insert back.
            if (c != -1) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        return c;
    }

    /**
     * 修改
     *
     * @param name
     * @param point
     * @return
     */
    public int update(SQLiteDatabase db, String name, Integer point) {
        int c = 0;
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("point", point);
            // Matches every row with this name and returns how many rows changed; the name itself
            // is written back unchanged.
            c = db.update("Score", values, "name = ?", new String[]{name});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return c;
    }


    /**
     * 删除
     *
     * @param name
     * @return
     */
    public long delete(SQLiteDatabase db, String name) {
        int c = 0;
        try {
            db.beginTransaction();
            c = db.delete("Score", "name = ?", new String[]{name});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return c;
    }

    /**
     * 查询
     *
     * @param point
     * @return
     */
    public Cursor query(SQLiteDatabase db, Integer point) {
        // Groups rows by name and keeps names whose point total is at least point, sorted by name,
        // at most 10 rows from offset 0; rows (a,5),(a,7),(b,3) with point 10 give only a with 12.
        return db.query("Score", new String[]{"name", "sum(point) as points"}, null, null, "name", "sum(point)>=" + point, "name asc", "0,10");
    }

    /**
     * 执行原始查询
     *
     * @param sql
     * @param selectionArgs
     * @return
     */
    public Cursor query(SQLiteDatabase db, String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }


}
