/*
 * Holds one shared SQLiteDatabase handle, opened lazily and reopened whenever it is closed or the
 * configured name points elsewhere. Every query and statement goes through db(), so callers never
 * open the database themselves.
 */
package com.renvavel.fzsw.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvavel.fzsw.config.AppConfig;

/**
 * The app's one local database (shelf, reading history, downloads).
 */
public class DataUtils {
    /**
     * Shared by all callers; db() replaces it whenever it is null, closed or on another path.
     */
    public static SQLiteDatabase moueeDb;

    /**
     * Synchronized so two threads cannot both find no handle and open two.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        String path = context.getDatabasePath(AppConfig.getInstance().DBName).getPath();
        if (moueeDb == null || !moueeDb.isOpen() || !path.equals(moueeDb.getPath())) {
            // The application context keeps the handle from holding on to an Activity.
            moueeDb = context.getApplicationContext().openOrCreateDatabase(
                    AppConfig.getInstance().DBName, Context.MODE_PRIVATE, null);
        }
        return moueeDb;
    }

    public static boolean checkTableExists(Context context, String table) {
        // The table name is passed as a bound argument, not spliced into the SQL.
        Cursor c = rawQuery(context, "select count(*) from sqlite_master where type='table' and name=?", table);
        try {
            // The finally block closes the cursor even when reading it throws.
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    public static void execSQL(Context context, String sql, Object... args) {
        db(context).execSQL(sql, args);
    }

    public static Cursor rawQuery(Context context, String sql, String... args) {
        // The caller owns the returned cursor and must close it.
        return db(context).rawQuery(sql, args);
    }
}
