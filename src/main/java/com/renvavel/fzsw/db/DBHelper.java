/*
 * Opens the app's SQLite database, named by AppConfig, at version 1 and creates the Score table
 * when the file is first created.
 */
package com.renvavel.fzsw.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvavel.fzsw.config.AppConfig;

public class DBHelper extends SQLiteOpenHelper {

    DBHelper(Context context) {
        super(context, AppConfig.getInstance().DBName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
